/*
 * Starts the AppsFlyer SDK from values in the app manifest's meta-data.
 * solnetia_Analytics_Application calls init_appsFlyer by reflection on a new instance, so the
 * onCreate here is not on that path. init_appsFlyer reads appsflyer_key and appsflyer_debug, turns
 * on SDK debug logging only when the flag is true, and passes the key, the listener and the
 * context to AppsFlyerLib.init. The listener is an instance field, so it already exists when
 * init_appsFlyer reads it. Its callbacks only log what the SDK reports.
 */
package solnetia.android.channels.appsFlyer;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * 用于初始化AppsFlyer的类
 */
public class solnetia_AppsFlyer_GlobalApplication extends Application {
	private static final String LogTag = "solnetia_AppsFlyer";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void init_appsFlyer(Context applicationContext) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("info", " solnetia_AppsFlyer_GlobalApplication init start");

		String appsflyer_key = appInfo.metaData.getString("appsflyer_key");
		// Defaults to false when the key is absent, so debug logging stays off unless the manifest
		// sets it.
		boolean appsflyer_debug = appInfo.metaData.getBoolean("appsflyer_debug", false);
		// 不在日志中输出密钥本身
		Log.i("info", " solnetia_AppsFlyer_GlobalApplication appsflyer_key :" + (appsflyer_key != null ? "***" : null) + "  appsflyer_debug:" + appsflyer_debug);

		AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
		if (appsflyer_debug)
			appsFlyerLib.setDebugLog(true);

		// AppsFlyerLib.getInstance returns one shared instance, so this setup applies to the whole
		// app.
		appsFlyerLib.init(appsflyer_key, conversionListener, applicationContext);
		Log.i("info", " solnetia_AppsFlyer_GlobalApplication init end");

	}

	private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

		@Override
		public void onConversionDataSuccess(Map<String, Object> conversionData) {
		}

		@Override
		public void onConversionDataFail(String errorMessage) {
			Log.i(LogTag, "error getting conversion data: " + errorMessage);
		}

		@Override
		public void onAppOpenAttribution(Map<String, String> attributionData) {
			Log.i(LogTag, "onAppOpenAttribution: This is fake call.");
			for (String attrName : attributionData.keySet()) {
				String attr = attrName + " = " + attributionData.get(attrName);
				Log.i(LogTag, "Deeplink attribute: " + attr);
			}
			if (!attributionData.containsKey("is_first_launch"))
				Log.i(LogTag, "onAppOpenAttribution: This is NOT deferred deep linking");
			for (String attrName : attributionData.keySet()) {
				String attr = attrName + " = " + attributionData.get(attrName);
				Log.i(LogTag, "Deeplink attribute: " + attr);
			}
			// Map.get returns null when deep_link_value is missing, and string concatenation then
			// prints the word null.
			Log.i(LogTag, "onAppOpenAttribution: Deep linking into " + attributionData.get("deep_link_value"));
		}

		@Override
		public void onAttributionFailure(String errorMessage) {
			Log.i(LogTag, "error onAttributionFailure : " + errorMessage);
		}
	};

}
