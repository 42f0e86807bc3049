/*
 * The SDK's init request: posts the request body of solnetia_Entry_Model to the user url (the
 * second user url when the first gives no answer), fills netInitData from the backend's answer
 * and reports the step that asked for it on the main thread.
 */
package solnetia.android.pay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import solnetia.android.info.NetInitData;
import solnetia.tools.android.http.solnetia_Go_Http;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.secret.DK_CreateSecret;

/**
 * Runs the SDK init request off the main thread: start clears the answered flag of
 * solnetia_Init_Data, tries the first user url and, when that gives no answer, the second, then
 * sets the flag so a pending countdown logs nothing. A status of "0" counts as success and copies
 * the answer's fields into the shared netInitData, keeping the old user, billing and heartbeat
 * urls when the answer lacks them. The result reaches the callback on the main looper, tagged with
 * the step passed to start.
 */
public class solnetia_Init_Net {
	/**
	 * Step values go into the request as options.step and come back to the callback unchanged.
	 */
	public static final int INIT_NET_INIT = 0;
	public static final int INIT_NET_LOGIN = 1;
	public static final int INIT_NET_LOGIN_USERINFO = 2;
	public static final int INIT_NET_PAY = 3;
	public static final int INIT_NET_SwittchLogin = 4;
	public static final int INIT_NET_PrivacyProtocol = 5;

	private static final String Init_Path = "/uMember/sdkInit.do";

	private final Init_Net_callback mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public solnetia_Init_Net(Init_Net_callback callback) {
		mCallback = callback;
	}

	public void start(final int step) {
		// Cleared before the thread starts, so a run cannot count as answered before its own
		// request ends.
		solnetia_Init_Data.getInstance().mInitAnswered = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final NetInitData netInitData = solnetia_Entry_Model.getInstance().netInitData;
				JSONObject answer = request(netInitData.getUser_url(), step);
				if (answer == null) {
					// An empty second url makes request return null at once, so the init fails
					// without another call.
					answer = request(netInitData.getUser_url2(), step);
				}
				solnetia_Init_Data.getInstance().mInitAnswered = true;
				// Any other status, such as "1" or a missing field (optString gives ""), counts as
				// failure.
				final boolean success = answer != null && "0".equals(answer.optString("status"));
				if (success) {
					netInitData.setUser_url(answer.optString("userUrl", netInitData.getUser_url()));
					netInitData.setBilling_Url(answer.optString("billingUrl", netInitData.getBilling_Url()));
					// These fields have no fallback: a missing key sets them to "", and
					// tipExitGame to false.
					netInitData.setStatistics_url(answer.optString("statisticsUrl"));
					netInitData.setHeartbeat_url(answer.optString("heartbeatUrl", netInitData.getHeartbeat_url()));
					netInitData.setProtocolUrl(answer.optString("protocolUrl"));
					netInitData.setProtocolVer(answer.optString("protocolVer"));
					netInitData.setLogSwitch(answer.optString("logSwitch"));
					netInitData.setTipExitGame(answer.optBoolean("tipExitGame"));
					netInitData.setTipExitGameText(answer.optString("tipExitGameText"));
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							mCallback.InitSuccess(step);
						} else {
							mCallback.InitFail(step);
						}
					}
				});
			}
		}).start();
	}

	/** The decrypted answer of url, or null when there is none. */
	private JSONObject request(String url, int step) {
		if (solnetia_Statics.IsNull(url)) {
			return null;
		}
		try {
			JSONObject options = new JSONObject();
			options.put("step", step);
			// The request type is INIT_NET_INIT (0) for every step; only options carries the step.
			String sendData = solnetia_Entry_Model.getInstance().getRequestParams(INIT_NET_INIT, options);
			String desResponse = new solnetia_Go_Http(solnetia_Entry_Model.mActivity).Get_HttpString(url + Init_Path, sendData, false, true, solnetia_Statics.getHeader(), 0);
			// No answer here makes start try the second url.
			if (desResponse == null) {
				return null;
			}
			String response = DK_CreateSecret.DecryptByDESFromStringKey(desResponse, solnetia_Statics.SecretKey);
			Logs.i("info", "solnetia_Init_Net response = " + response);
			return new JSONObject(response);
		} catch (Exception e) {
			Logs.e("info", "solnetia_Init_Net e = " + e);
			return null;
		}
	}

	public interface Init_Net_callback {
		void InitSuccess(int step);

		void InitFail(int step);
	}
}
