/*
 * What the SDK backend answers to the init request: the request urls (user, billing, statistics,
 * heartbeat), the privacy protocol url and version, the log switch and the exit-game notice.
 * Before that answer, the urls of the local config are set here by solnetia_Entry.
 */
package solnetia.android.info;

public class NetInitData {
	private String user_url;
	private String user_url2;
	private String billing_Url;
	private String billing_Url2;
	private String statistics_url;
	private String heartbeat_url;
	private String protocolUrl;
	private String protocolVer;
	private String logSwitch;
	private boolean tipExitGame;
	private String tipExitGameText;

	public String getUser_url() {
		return user_url;
	}

	public void setUser_url(String user_url) {
		this.user_url = user_url;
	}

	public String getUser_url2() {
		return user_url2;
	}

	public void setUser_url2(String user_url2) {
		this.user_url2 = user_url2;
	}

	/** Without a second user url, a retry goes to the first one again. */
	public void setUserDefaultLoginUrl2() {
		this.user_url2 = user_url;
	}

	public String getBilling_Url() {
		return billing_Url;
	}

	public void setBilling_Url(String billing_Url) {
		this.billing_Url = billing_Url;
	}

	public String getBilling_Url2() {
		return billing_Url2;
	}

	public void setBilling_Url2(String billing_Url2) {
		this.billing_Url2 = billing_Url2;
	}

	public String getStatistics_url() {
		return statistics_url;
	}

	public void setStatistics_url(String statistics_url) {
		this.statistics_url = statistics_url;
	}

	public String getHeartbeat_url() {
		return heartbeat_url;
	}

	public void setHeartbeat_url(String heartbeat_url) {
		this.heartbeat_url = heartbeat_url;
	}

	public String getProtocolUrl() {
		return protocolUrl;
	}

	public void setProtocolUrl(String protocolUrl) {
		this.protocolUrl = protocolUrl;
	}

	public String getProtocolVer() {
		return protocolVer;
	}

	public void setProtocolVer(String protocolVer) {
		this.protocolVer = protocolVer;
	}

	public String getLogSwitch() {
		return logSwitch;
	}

	public void setLogSwitch(String logSwitch) {
		this.logSwitch = logSwitch;
	}

	public boolean getTipExitGame() {
		return tipExitGame;
	}

	public void setTipExitGame(boolean tipExitGame) {
		this.tipExitGame = tipExitGame;
	}

	public String getTipExitGameText() {
		return tipExitGameText;
	}

	public void setTipExitGameText(String tipExitGameText) {
		this.tipExitGameText = tipExitGameText;
	}
}
