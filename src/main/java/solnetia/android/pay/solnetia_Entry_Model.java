/*
 * Shared model of the SDK session: the game's activity, the user and game info, the local config
 * (localInitData) and the backend's init answer (netInitData), and the request body that the
 * init and update requests send.
 */
package solnetia.android.pay;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.info.GameInfo;
import solnetia.android.info.NetInitData;
import solnetia.android.info.solnetia_UserInfo;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.secret.DK_CreateSecret;

public class solnetia_Entry_Model {
	public static Activity mActivity;
	private static solnetia_Entry_Model instance;

	public solnetia_UserInfo userInfo;
	public GameInfo mGameInfo;
	public NetInitData netInitData;
	public LocalInitData localInitData;

	/** The ids and urls of the local config; each url field may hold "url1|url2". */
	public static class LocalInitData {
		public String serviceId;
		public String channelId;
		public String deviceGroupId;
		public String localeId;
		public String userUrl;
		public String billingUrl;
		public String userHeartbeatUrl;
	}

	public static synchronized solnetia_Entry_Model getInstance() {
		if (instance == null) {
			instance = new solnetia_Entry_Model();
		}
		return instance;
	}

	/** 解析本地配置 */
	public void parseLocalData() {
		localInitData = new LocalInitData();
		localInitData.serviceId = solnetia_Statics.get_cfg_value("serviceId");
		localInitData.channelId = solnetia_Statics.get_cfg_value("channelId");
		localInitData.deviceGroupId = solnetia_Statics.get_cfg_value("deviceGroupId");
		localInitData.localeId = solnetia_Statics.get_cfg_value("localeId");
		localInitData.userUrl = solnetia_Statics.get_cfg_value("userUrl");
		localInitData.billingUrl = solnetia_Statics.get_cfg_value("billingUrl");
		localInitData.userHeartbeatUrl = solnetia_Statics.get_cfg_value("userHeartbeatUrl");
	}

	/**
	 * Request body of the user-url requests: {common, options} DES-encrypted with the secret key,
	 * as jsonStr=<hex>&dk=<key id>. requestType 0 is the init request, 1 the update check.
	 */
	public String getRequestParams(int requestType, JSONObject options) {
		JSONObject json = new JSONObject();
		try {
			JSONObject common = new JSONObject();
			common.put("requestType", requestType);
			common.put("serviceId", solnetia_Statics.getHeaderValue(localInitData.serviceId));
			common.put("channelId", solnetia_Statics.getHeaderValue(localInitData.channelId));
			common.put("deviceGroupId", solnetia_Statics.getHeaderValue(localInitData.deviceGroupId));
			common.put("localeId", solnetia_Statics.getHeaderValue(localInitData.localeId));
			common.put("gameVersion", solnetia_Statics.getHeaderValue(mGameInfo.getGameVersion()));
			common.put("sdkVersion", solnetia_Statics.getHeaderValue(solnetia_Statics.SDKVER));
			common.put("newUdid", solnetia_Statics.getHeaderValue(solnetia_Statics.getNewUdId()));
			json.put("common", common);
			json.put("options", options == null ? new JSONObject() : options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("msg", "getRequestParams = " + json);
		return "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(json.toString(), solnetia_Statics.SecretKey)
				+ "&dk=" + solnetia_Statics.SecretDK;
	}
}
