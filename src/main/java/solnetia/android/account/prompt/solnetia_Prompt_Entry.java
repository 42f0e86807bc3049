/*
 * Provides a single entry point that shows the privacy prompt dialog, at most one at a time, and
 * stores the user's answer. openPrivacyProtocol logs a privacy_start event and builds and shows a
 * dialog only when none is cached. closeqjvxwemkPromptDialog dismisses the dialog and clears the
 * cache so the prompt can open again. A flag and a protocol version are kept in the default
 * SharedPreferences of solnetia_Entry_Model.mActivity. checkPrivacyProtocolFlag compares them with
 * the server init data to decide whether the prompt is needed.
 */
package solnetia.android.account.prompt;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.logs.Logs;

/**
 * 第一次打开弹框
 * 存储弹出标志位
 *
 */
public class solnetia_Prompt_Entry {
	/**
	 * Preference keys for the stored prompt flag and for the protocol version saved after the user
	 * agrees.
	 */
	private static final String Our_Prompt_Flag = "Our_Overseas_PromptFlag";
	private static final String Our_PromptUpdate_Ver = "Our_Overseas_PromptUpdateVer";

    /**
     * Static cache of the prompt dialog; non-null from openPrivacyProtocol until
     * closeqjvxwemkPromptDialog runs.
     */
    private static solnetia_Prompt_Open mqjvxwemk_Prompt_Open = null;
	
	private static solnetia_Prompt_Entry mqjvxwemk_Prompt_Entry = null;
	
	private solnetia_Prompt_Entry() {
		
	}
	
	/**
	 * Lazily creates the singleton on the first call and resets the cached dialog only at that
	 * moment.
	 */
	public static solnetia_Prompt_Entry getInstance() {
		if (mqjvxwemk_Prompt_Entry == null) {
			mqjvxwemk_Prompt_Entry = new solnetia_Prompt_Entry();
			mqjvxwemk_Prompt_Open = null;
        }
        return mqjvxwemk_Prompt_Entry;
	}

	public interface Prompt_Open_callback {
        void OpenSuccess(int result);
        void OpenFail(int errorcode);
    }
	
	/**
	 * The game's own request: the server's protocol url (the config's when empty); the dialog
	 * itself keeps the answer, so the callback has nothing more to do.
	 */
	public void openPrivacyProtocol() {
		openPrivacyProtocol(solnetia_Entry_Model.getInstance().netInitData.getProtocolUrl(), "1", new Prompt_Open_callback() {
			public void OpenSuccess(int result) {
			}

			public void OpenFail(int errorcode) {
			}
		});
	}

    /**
     * @param privacyProtocolUrl 为空时读取配置中的 url
     */
    public void openPrivacyProtocol(String privacyProtocolUrl, String openFlag,
                                    Prompt_Open_callback prompt_Open_callback){
        // The start event is sent on every call, even when a dialog is already cached and nothing
        // new is shown.
        sendOpenPrivacyProtocolLogs();
		// While a dialog is cached, further calls are ignored along with their URL, flag and
		// callback, so only the first caller receives a result.
		if (mqjvxwemk_Prompt_Open == null) {
			mqjvxwemk_Prompt_Open = new solnetia_Prompt_Open(solnetia_Entry_Model.mActivity,
	                privacyProtocolUrl,openFlag,prompt_Open_callback);
			mqjvxwemk_Prompt_Open.show();
		}
    }
    
    public void closeqjvxwemkPromptDialog(){
    	// Called from agree in the prompt dialog and from quit in the confirmation. It expects a
    	// cached dialog, then clears the field so a new prompt can be shown.
    	mqjvxwemk_Prompt_Open.dismiss();
    	mqjvxwemk_Prompt_Open=null;
    }

    private void sendOpenPrivacyProtocolLogs(){
        try{
            final JSONObject jsonObj = new JSONObject();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("eventKey", "privacy_start");
            map.put("eventParams", jsonObj.toString());
            Logs.i("info","sdk-act logValue =" + map.toString());
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", map);
        }catch (Exception e) {}
    }
    
    /**
     * 检测是否需要调用协议
     * @return 
     * true 需要调用
     * false 不需要调用
     */
    private boolean checkPrivacyProtocolFlag(){
    	final String storedFlag = solnetia_Prompt_Entry.getInstance().ReadPromptlFlag();
		final String storedVer= solnetia_Prompt_Entry.getInstance().ReadPromptUpdateVer();
		
		Log.i("solnetia_msg","PrivacyProtocol flag = " +storedFlag+", ver= "+storedVer );
		
    	// The prompt is needed only when the init data carries a protocol URL; otherwise the
    	// result is false whatever the stored flag. Example: flag "1", stored "2.0", server "2.0"
    	// gives false; server "2.1" gives true; flag "0" gives true.
    	if(solnetia_Entry_Model.getInstance().netInitData != null && 
    			!solnetia_Statics.IsNull(solnetia_Entry_Model.getInstance().netInitData
    			.getProtocolUrl())){
    		Logs.i("info","solnetia_Prompt_Entry ProtocolUrl =" + 
    			solnetia_Entry_Model.getInstance().netInitData.getProtocolUrl());
    		
    		// A null server version stays empty and is compared as such with the stored version.
    		String serverVer="";
    		if(solnetia_Entry_Model.getInstance().netInitData.getProtocolVer() != null){
    			serverVer = solnetia_Entry_Model.getInstance().netInitData.getProtocolVer();
    		}
    	
    		if("0".equals(storedFlag)){
    			return true;
    		}else if(storedVer.equals(serverVer)){
    			return false;
    		}else{
    			return true;
    		}
    	}
    	return false;
    }

	public String ReadPromptlFlag(){
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(solnetia_Entry_Model.mActivity);

		// The default "0" equals OUR_PROMPT_AGREE in solnetia_Prompt_Open, so nothing stored means
		// checkPrivacyProtocolFlag asks for the prompt. Any value that IsNull rejects also maps to
		// "0".
		String flag = prefs.getString(Our_Prompt_Flag, "0");
		if(!solnetia_Statics.IsNull(flag)){
			return flag;
		}else{
			return "0";
		}
	}

	public void SavePromptlFlag(String flag) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(solnetia_Entry_Model.mActivity);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Our_Prompt_Flag, flag);
		// commit writes synchronously, so the flag is stored before the caller continues.
		editor.commit();
	}
	
	public String ReadPromptUpdateVer() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(solnetia_Entry_Model.mActivity);
		String updateVer = prefs.getString(Our_PromptUpdate_Ver, "");
		if(!solnetia_Statics.IsNull(updateVer)){
			return updateVer;
		}else{
			// A missing stored version reads as "1.0", so it matches a server version only if that
			// is exactly "1.0".
			return "1.0";
		}
	}

	public void SavePromptUpdateVer() {
		String protocolVer = "";
		// Prefers the server version and falls back to the protocolVersionCode config value only
		// when there is no init data at all. Init data without a version leaves protocolVer empty.
		if(solnetia_Entry_Model.getInstance().netInitData != null){
			if(solnetia_Entry_Model.getInstance().netInitData.getProtocolVer() != null){
				protocolVer = solnetia_Entry_Model.getInstance().netInitData.getProtocolVer();
			}
		}else{
			protocolVer = solnetia_Statics.get_cfg_value("protocolVersionCode");
		}

		// A value rejected by IsNull is not written, so the previously stored version is kept.
		if(!solnetia_Statics.IsNull(protocolVer)){
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(solnetia_Entry_Model.mActivity);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Our_PromptUpdate_Ver, protocolVer);
			editor.commit();
		}
	}
	
}
