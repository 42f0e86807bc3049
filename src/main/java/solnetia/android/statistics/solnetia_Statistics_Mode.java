/*
 * Sends one statistics log: a form post of logid, eventKey, serviceId and the URL-encoded log
 * JSON, accepted when the backend answers code 200. The heartbeat goes to netInitData's
 * heartbeat url the same way.
 */
package solnetia.android.statistics;

import java.net.URLEncoder;

import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.http.solnetia_Go_Http;
import solnetia.tools.android.logs.Logs;

public class solnetia_Statistics_Mode {

	/** The backend's answer when it accepted the log, otherwise null. */
	JSONObject sendLog(String url, String logId, String eventKey, String logStr) {
		if (solnetia_Statics.IsNull(url)) {
			return null;
		}
		try {
			String req = "logid=" + logId + "&eventKey=" + eventKey
					+ "&serviceId=" + solnetia_Entry_Model.getInstance().localInitData.serviceId
					+ "&logStr=" + URLEncoder.encode(logStr, "UTF-8");
			String response = new solnetia_Go_Http(solnetia_Entry_Model.mActivity).Get_HttpString(url, req, false, true, solnetia_Statics.getHeader(), 0);
			Logs.i("logs", "statistics " + logId + " response = <" + response + ">");
			if (response != null) {
				JSONObject answer = new JSONObject(response);
				if (answer.optInt("code") == 200) {
					return answer;
				}
			}
		} catch (Exception e) {
			Logs.e("logs", "statistics send e = " + e);
		}
		return null;
	}

	public void sendHeartBeatLog() {
		JSONObject log = new JSONObject();
		try {
			log.put("logtime", solnetia_Statics.getTimeDate());
			log.put("launchUUID", solnetia_Statics.getHeaderValue(solnetia_Statics.launchUUID));
			log.put("newUdid", solnetia_Statics.getHeaderValue(solnetia_Statics.getNewUdId()));
			log.put("roleId", solnetia_Statics.getHeaderValue(solnetia_Entry_Model.getInstance().mGameInfo.getRoleId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendLog(solnetia_Entry_Model.getInstance().netInitData.getHeartbeat_url(), "heartbeat", "heartbeat", log.toString());
	}
}
