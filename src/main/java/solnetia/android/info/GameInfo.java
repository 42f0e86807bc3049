/*
 * Holds the game's server, role and version details as plain string fields. It also holds a static
 * game type that all instances share. The game type starts as GameType_Online ("1"). Because the
 * field is public and not final, it can be set to GameType_Console ("2") or any other string.
 */
package solnetia.android.info;

/**游戏相关信息*/
public class GameInfo {

    //游戏类型
    public static String GameType = GameInfo.GameType_Online;
    /**
     * This is a compile-time constant, so GameType above already gets "1" even though it is
     * declared before this line.
     */
    public static final String GameType_Online = "1";
    public static final String GameType_Console = "2";
    //服信息
    private String gameServerName;
    private String gameServerId;
    //角色信息
    private String roleName;
    private String roleId;
    private String roleLv;
    private String roleVipLv;

    //游戏版本信息
    private String gameVersion;
    private String gameResVersion;

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLv() {
        return roleLv;
    }

    public void setRoleLv(String roleLv) {
        this.roleLv = roleLv;
    }

    public String getRoleVipLv() {
        return roleVipLv;
    }

    public void setRoleVipLv(String roleVipLv) {
        this.roleVipLv = roleVipLv;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getGameResVersion() {
        return gameResVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setGameResVersion(String gameResVersion) {
        this.gameResVersion = gameResVersion;
    }

    /**
     * Resets the server and role fields to empty strings, not null, so their getters return ""
     * afterwards. gameVersion, gameResVersion and the static GameType keep their values.
     */
    public void clean(){
        this.gameServerId = "";
        this.gameServerName = "";
        this.roleId = "";
        this.roleName = "";
        this.roleLv = "";
        this.roleVipLv = "";

    }
}
