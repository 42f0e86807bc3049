/*
 * Shared state and helpers of the SDK session: the flags, ids and listeners solnetia_Entry sets,
 * the local config asset (solnetia_config.json), the secret key of the request bodies, the
 * request headers, the kept device id and the spreads listeners found by their
 * solnetia_Spreads_Handler keys.
 */
package solnetia.android.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.account.prompt.solnetia_Prompt_Entry;
import solnetia.android.callback.solnetia_CallBackListener;
import solnetia.android.callback.solnetia_SpreadsCallBack;
import solnetia.android.callback.solnetia_SpreadsListener;
import solnetia.android.callback.solnetia_Spreads_Handler;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.secret.DK_CreateMD5;

public class solnetia_Statics {
	/** Local config asset: one JSON object of string values (ids, urls, protocol settings). */
	private static final String Local_Config_Name = "solnetia_config.json";
	private static final String NewUdId_Prefs = "solnetia_newudid";
	private static final String PhoneInfo_Prefs = "solnetia_phoneinfo";

	public static boolean UseDebug = false;
	public static boolean IsExecute = false;
	public static boolean solnetia_IsUpdate = false;
	public static boolean solnetia_IsUpdate_Login = false;
	public static int GameRoleLoginType = 0;

	public static String SDKVER = "";
	public static String solnetia_kkey;
	public static String SecretKey;
	public static String SecretDK;
	public static String launchUUID;
	public static String loginUUID;
	public static String payUUID;

	public static solnetia_CallBackListener mCallBackListener;
	public static solnetia_SpreadsCallBack mSpreadsCallBack;
	public static HashMap<String, String> mMapPhoneInfo = new HashMap<>();

	private static JSONObject mLocalConfig;
	private static final HashMap<String, solnetia_SpreadsListener> mSpreadsListeners = new HashMap<>();

	public static boolean IsNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** A config value, or "" when the asset or the key is missing. */
	public static String get_cfg_value(String key) {
		if (mLocalConfig == null) {
			try {
				mLocalConfig = new JSONObject(getFile_Assets(Local_Config_Name));
			} catch (Exception e) {
				Logs.e("info", "get_cfg_value, no local config: " + e);
				return "";
			}
		}
		return mLocalConfig.optString(key, "");
	}

	public static boolean FileIsExist_Assets(String fileName) {
		try {
			solnetia_Entry_Model.mActivity.getAssets().open(fileName).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getFile_Assets(String fileName) {
		try {
			InputStream in = solnetia_Entry_Model.mActivity.getAssets().open(fileName);
			byte[] data = new byte[in.available()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Logs.e("info", "getFile_Assets " + fileName + " e = " + e);
			return null;
		}
	}

	/** The key of the request bodies comes from the native library; dk names it to the backend. */
	public static void UpdateSecretKey() {
		SecretKey = solnetia_kkey;
		SecretDK = DK_CreateMD5.Create_MD5(solnetia_kkey);
	}

	/** Headers sent with every backend request. */
	public static HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<>();
		header.put("serviceId", getHeaderValue(get_cfg_value("serviceId")));
		header.put("channelId", getHeaderValue(get_cfg_value("channelId")));
		header.put("sdkVersion", getHeaderValue(SDKVER));
		header.put("launchUUID", getHeaderValue(launchUUID));
		return header;
	}

	public static String getHeaderValue(String value) {
		return value == null ? "" : value;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The device id made once by setNewUdId and kept across launches. */
	public static String getNewUdId() {
		return solnetia_Entry_Model.mActivity.getSharedPreferences(NewUdId_Prefs, Context.MODE_PRIVATE).getString("newUdId", "");
	}

	public static void setNewUdId() {
		solnetia_Entry_Model.mActivity.getSharedPreferences(NewUdId_Prefs, Context.MODE_PRIVATE).edit()
				.putString("newUdId", UUID.randomUUID().toString()).commit();
	}

	/**
	 * "1" while the privacy protocol is switched on and not yet agreed to, so the sensitive
	 * device info waits for consent; "0" otherwise.
	 */
	public static String CheckPromptFlag() {
		if ("1".equals(get_cfg_value("protocolSwitch")) && "0".equals(solnetia_Prompt_Entry.getInstance().ReadPromptlFlag())) {
			return "1";
		}
		return "0";
	}

	/** Keeps the device info gathered after consent in the app's preferences. */
	public static void RestoreSharedPreferences() {
		SharedPreferences.Editor editor = solnetia_Entry_Model.mActivity.getSharedPreferences(PhoneInfo_Prefs, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : mMapPhoneInfo.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static void exitGame() {
		solnetia_Entry_Model.mActivity.finish();
		Process.killProcess(Process.myPid());
	}

	public static String GetEnableInterface(boolean Pay, boolean QQ, boolean Weixin) {
		JSONObject json = new JSONObject();
		try {
			json.put("Pay", Pay);
			json.put("QQ", QQ);
			json.put("Weixin", Weixin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String getTimeDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Registers listener under every key of its solnetia_Spreads_Handler methods. */
	public static void SetSpreadsListener(solnetia_SpreadsListener listener) {
		for (Method method : listener.getClass().getMethods()) {
			for (solnetia_Spreads_Handler handler : method.getAnnotationsByType(solnetia_Spreads_Handler.class)) {
				mSpreadsListeners.put(handler.value(), listener);
			}
		}
	}

	public static solnetia_SpreadsListener GetSpreadsListener(String key) {
		return mSpreadsListeners.get(key);
	}

	/** Stops the warning dialog Android P shows for reflective calls into hidden APIs. */
	public static void closeAndroidPDialog() {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			Object currentThread = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
			Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
			shown.setAccessible(true);
			shown.setBoolean(currentThread, true);
		} catch (Exception e) {
			Logs.i("info", "closeAndroidPDialog e = " + e);
		}
	}

	/** Whether the AppsFlyer analytics channel is part of this build. */
	public static boolean CheckAppsflyer() {
		try {
			Class.forName("solnetia.android.channels.Analytics.appsFlyer.solnetia_Analytics_appsflyer");
			return true;
		} catch (ClassNotFoundException e) {
			Logs.i("info", "CheckAppsflyer: no appsflyer channel");
			return false;
		}
	}

	/** The UID the AppsFlyer channel keeps in its "appsFlyerUID" preferences. */
	public static String getAppsFLyerId() {
		return solnetia_Entry_Model.mActivity.getSharedPreferences("appsFlyerUID", Context.MODE_PRIVATE).getString("appsFlyerUID", "");
	}

	public static boolean Checkhuawei() {
		try {
			Class.forName("solnetia.android.channels.HuaWeiGame.solnetia_HuaWeiGame_Charging");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/*
	 * Optional channels (Firebase, Adjust, ThinkingData) are looked up by class name; absent from
	 * this build, they give "" and do nothing.
	 */
	public static String getFirebaseAppInstanceId() {
		return optionalChannelValue("solnetia.android.channels.Analytics.google.solnetia_Analytics_Google", "getAppInstanceId");
	}

	public static String getAdjustAdid() {
		return optionalChannelValue("solnetia.android.channels.Analytics.adjust.solnetia_Analytics_adjust", "getAdid");
	}

	public static String thinkinganalytics_getDistinctId() {
		return optionalChannelValue("solnetia.android.channels.Analytics.thinking.solnetia_Analytics_Thinking", "getDistinctId");
	}

	public static void thinkinganalytics_init(Context context) {
		try {
			Class.forName("solnetia.android.channels.Analytics.thinking.solnetia_Analytics_Thinking")
					.getMethod("init", Context.class).invoke(null, context);
		} catch (Exception e) {
			Logs.i("info", "thinkinganalytics_init: no thinking channel");
		}
	}

	private static String optionalChannelValue(String className, String methodName) {
		try {
			return String.valueOf(Class.forName(className).getMethod(methodName).invoke(null));
		} catch (Exception e) {
			return "";
		}
	}
}
