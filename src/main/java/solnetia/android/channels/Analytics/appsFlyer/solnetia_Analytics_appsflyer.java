/*
 * Connects the AppsFlyer SDK to the program's analytics channel contract. Init reads the SDK key
 * from manifest meta-data, passes the device's ANDROID_ID to the SDK and starts it, stores and
 * reports the AppsFlyer UID, then attaches the deep-link and conversion listeners. Every result
 * goes out through the shared static solnetia_Statics.mSpreadsCallBack under a fixed key, and only
 * when that callback is non-null. SendAnalyticsInfoLog adds device, account and role fields to
 * each event and turns the purchase key into the SDK's standard purchase event. A static helper
 * builds invite links and reports the generated URL the same way.
 */
package solnetia.android.channels.Analytics.appsFlyer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import solnetia.android.channels.Analytics.Base.solnetia_Analytics_Base;
import solnetia.android.info.solnetia_UserInfo;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.logs.Logs;

/**
 * Init must run first, because it sets mContext, which onPause and SendAnalyticsInfoLog pass to
 * the SDK.
 */
public class solnetia_Analytics_appsflyer extends solnetia_Analytics_Base {

    private static final String LogTag = "solnetia_appsflyer";
    /**
     * Comes from solnetia_Entry_Model.mActivity in Init, not from the Context argument, and is
     * null until Init runs.
     */
    private Context mContext;
    /**
     * Registered at the end of Init; the SDK calls it with conversion data and attribution
     * results.
     */
    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> map) {
            // Copies every attribute into one JSON object so the whole map can be forwarded as a
            // single string. A put that throws sends an empty payload under the same key, and the
            // loop goes on, so listeners may get "" first and the full JSON afterwards.
            JSONObject json_res_object = new JSONObject();
            for (String attrName : map.keySet()) {
                try {
                    json_res_object.put(attrName, map.get(attrName));
                } catch (Throwable throwable) {
                    if (solnetia_Statics.mSpreadsCallBack != null) {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyer_onConversionDataSuccess", "");
                    }
                }
            }
            Log.i("info", "solnetia_appsflyer: onConversionDataSuccess");
            Log.i("info", "solnetia_appsflyer: " + json_res_object.toString());
            if (solnetia_Statics.mSpreadsCallBack != null) {
                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyer_onConversionDataSuccess", json_res_object.toString());
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.i(LogTag, "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            // Only logs; nothing from this map reaches the callback. A map without is_first_launch
            // is logged as not being a deferred deep link.
            Log.i(LogTag, "onAppOpenAttribution: This is fake call.");
            if (!map.containsKey("is_first_launch")) {
                Log.i(LogTag, "onAppOpenAttribution: This is NOT deferred deep linking");
            }
            for (String attr : map.keySet()) {
                String attribute = attr + " = " + map.get(attr);
                Log.i(LogTag, "Deeplink attribute: " + attribute);
            }
            Log.i(LogTag, "onAppOpenAttribution: Deep linking into " + map.get("deep_link_value"));
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d(LogTag, "error onAttributionFailure : " + errorMessage);
        }
    };

    @Override
    public void Init(Context context) {
        // The context argument is still used below for the UID lookup and the preferences, so the
        // two contexts can differ.
        mContext = solnetia_Entry_Model.mActivity;
        String appsKey = null;

        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The SDK key is the manifest meta-data entry appsflyer_key of this application.
        appsKey = appInfo.metaData.getString("appsflyer_key");

        try {

            // A failure to read or set ANDROID_ID is printed and does not stop the SDK start that
            // follows.
            String uniDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.i("info", LogTag + "init  uniDeviceId = " + uniDeviceId);

            AppsFlyerLib.getInstance().setAndroidIdData(uniDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener only logs whether the launch was sent; the UID handling below does not wait
        // for it.
        AppsFlyerLib.getInstance().start(mContext, appsKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.i(LogTag, "onSuccess");
            }

            @Override
            public void onError(int errorCode, String errorDescription) {
                Log.i("info", LogTag + "Launch failed to be sent:\n" +
                        "Error code: " + errorCode + "\n"
                        + "Error description: " + errorDescription);
            }
        });


        // If the SDK already has a UID, it is stored and reported at once. If it is null or empty,
        // getAppsFlyerUID retries on a background thread.
        final String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        Logs.i("info", LogTag + " Init appsFlyerUID = " + appsFlyerUID);
        if (!TextUtils.isEmpty(appsFlyerUID)) {
            // The preferences file and the key are both named appsFlyerUID; commit writes
            // synchronously on the calling thread.
            SharedPreferences preferences = context.getSharedPreferences("appsFlyerUID", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("appsFlyerUID", appsFlyerUID);
            editor.commit();

            if (solnetia_Statics.mSpreadsCallBack != null) {
                // The same UID is reported under two keys, appsFlyerUID and getAppsFlyerID, so
                // listeners of either key get it.
                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyerUID", appsFlyerUID);
                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("getAppsFlyerID", appsFlyerUID);
            }
        } else {
            getAppsFlyerUID(context);

        }

        // Both the deep-link subscription and the conversion listener are attached after start has
        // been called.
        DeepLink();
        AppsFlyerLib.getInstance().registerConversionListener(context, conversionListener);
    }

    /**
     * Subscribes one listener for deep-link results; only a FOUND result can reach the callback
     * under appsFlyer_onDeepLinking.
     */
    public void DeepLink() {
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {

            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                Log.i("info", "solnetia_appsflyer: onDeepLinking");
                // Adding he status check
                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                // NOT_FOUND and every other status, treated as an error, return early, so the
                // callback is not called for them.
                if (dlStatus == DeepLinkResult.Status.FOUND) {
                    Log.i(LogTag, "Deep link found");
                } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                    Log.i(LogTag, "Deep link not found");
                    return;
                } else {
                    // Deep link error
                    DeepLinkResult.Error dlError = deepLinkResult.getError();
                    Log.i(LogTag, "There was an error getting Deep Link data: " + dlError.toString());
                    return;
                }
                DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                // If building the string throws, for example when getDeepLink returned null, an
                // empty payload is sent and the method returns before the deferred check.
                try {
                    Log.i(LogTag, "The DeepLink data is: " + deepLinkObj.toString());

                    if (solnetia_Statics.mSpreadsCallBack != null) {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyer_onDeepLinking", deepLinkObj.toString());
                    }
                } catch (Exception e) {
                    Log.i(LogTag, "DeepLink data came back null");
                    if (solnetia_Statics.mSpreadsCallBack != null) {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyer_onDeepLinking", "");
                    }
                    return;
                }

                // An example for using is_deferred:
                if (deepLinkObj.isDeferred()) {
                    Log.i(LogTag, "This is a deferred deep link");
                } else {
                    Log.i(LogTag, "This is a direct deep link");
                }
            }
        });
    }


    /**
     * Every lifecycle method here except onPause only writes a log line through Logs.
     */
    @Override
    public void Destroyed() {
        Logs.i("info", LogTag + " Destroyed ");
    }

    @Override
    public void onStart() {
        Logs.i("info", LogTag + " onStart ");
    }

    @Override
    public void onResume() {
        Logs.i("info", LogTag + " onResume ");
    }

    @Override
    public void onPause() {
        Logs.i("info", LogTag + " onPause ");
        // The only lifecycle call that reaches the SDK; it passes mContext, which is set only by
        // Init.
        AppsFlyerLib.getInstance().onPause(mContext);
    }

    @Override
    public void onStop() {
        Logs.i("info", LogTag + " onStop ");
    }

    @Override
    public void onRestart() {
        Logs.i("info", LogTag + " onRestart ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logs.i("info", LogTag + " onConfigurationChanged ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logs.i("info", LogTag + " onCreate ");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logs.i("info", LogTag + " onNewIntent ");
    }

    /**
     * Only logs the request code, result code and intent; nothing is forwarded.
     */
    @Override
    public void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data) {
        Logs.i("info", LogTag + " onActivityResultqjvxwemkPay requestCode =" + requestCode + ",resultCode = " + resultCode + ",data = " + data);
    }

    /**
     * Adds fields to logValue in place, so the caller's map keeps them after the call, then sends
     * the event through the SDK.
     */
    @Override
    public void SendAnalyticsInfoLog(Context context, String logKey, String qjvxwemkkey, HashMap<String, Object> logValue) {
        Logs.i("info", LogTag + " SendAnalyticsInfoLog logKey =" + logKey + ",qjvxwemkkey = " + qjvxwemkkey + ",logValue = " + logValue);

        //添加登录角色信息
        String accountId = "", roleId = "";
        // accountId and roleId become empty strings when the user or game info is missing or its
        // id is null.
        solnetia_UserInfo userInfo = solnetia_Entry_Model.getInstance().userInfo;
        accountId = userInfo != null ? solnetia_Analytics_appsflyer.isStringNull(userInfo.getUserID()) : "";
        roleId = solnetia_Entry_Model.getInstance().mGameInfo != null ? solnetia_Analytics_appsflyer.isStringNull(solnetia_Entry_Model.getInstance().mGameInfo.getRoleId()) : "";

        if (logValue != null && logValue.size() > 0) {
            // Looks for an existing uni_deviceId key. If it is there, none of the three uni_
            // fields is added. For example, {level=5} gains uni_deviceId, uni_accountId and
            // uni_roleId, while {uni_deviceId=x, level=5} is sent as it is, with no account or
            // role.
            boolean isMissingUDID = true;
            Set<String> keys = logValue.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equals("uni_deviceId")) {
                    isMissingUDID = false;
                    break;
                }
            }
            if (isMissingUDID) {
                logValue.put("uni_deviceId", solnetia_Analytics_appsflyer.isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_udid")));
                logValue.put("uni_accountId", accountId);
                logValue.put("uni_roleId", roleId);
            }
        } else {
            // An empty or missing map gets the same three fields as a map without uni_deviceId.
            if (logValue == null) {
                logValue = new HashMap<>();
            }
            logValue.put("uni_deviceId", solnetia_Analytics_appsflyer.isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_udid")));
            logValue.put("uni_accountId", accountId);
            logValue.put("uni_roleId", roleId);
        }

        // The purchase key replaces the payload. Only currency and price are kept, read back from
        // a Bundle and sent as af_purchase with af_currency and af_revenue, so the uni_ fields and
        // any other values are not in that event.
        if (qjvxwemkkey.equals("purchase")) {
            Bundle params = new Bundle();
            Set<String> keys = logValue.keySet();
            for (String key : keys) {
                param_instance(params, key, logValue.get(key));
            }
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_currency", params.getString("currency"));
            // price must be a Double in logValue, because Bundle.getDouble gives 0.0 for a missing
            // key or another type. For example, an Integer 3 is stored with putInt and reads back
            // as 0.0. Likewise, getString gives null unless currency is a String.
            eventValue.put("af_revenue", params.getDouble("price"));
            AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventValue);

        } else {
            // Any other key sends the enriched map under logKey.
            AppsFlyerLib.getInstance().logEvent(mContext, logKey, logValue);
        }

    }

    /**
     * On a new thread, waits one second, reads the UID, and stores and reports it the same way
     * Init does, then leaves the loop. Another try, up to 20 in total at one-second intervals,
     * happens when the SDK has no UID yet or that step throws.
     */
    private void getAppsFlyerUID(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 20; i++) {
                    try {
                        Thread.sleep(1000);
                        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                        if (TextUtils.isEmpty(appsFlyerUID)) {
                            continue;
                        }

                        SharedPreferences preferences = context.getSharedPreferences("appsFlyerUID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("appsFlyerUID", appsFlyerUID);
                        editor.commit();

                        if (solnetia_Statics.mSpreadsCallBack != null) {
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyerUID", appsFlyerUID);
                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("getAppsFlyerID", appsFlyerUID);
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Copies one value into the Bundle by its runtime type. Integer, String, Double, Float, Long
     * and Boolean keep their types; anything else is stored as its string form.
     */
    private void param_instance(Bundle params, String key, Object value) {

        if (value instanceof Integer) {
            params.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            params.putString(key, (String) value);
        } else if (value instanceof Double) {
            params.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            params.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            params.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            params.putBoolean(key, (Boolean) value);
        } else {
            params.putString(key, Objects.toString(value, null));
        }

    }

    /**
     * Static, so it uses the SDK singleton and not mContext. The map keys it reads are listed
     * below. The generated URL comes back later as appsFlyer_LinkUrl, and an empty string is sent
     * on error.
     */
    public static void appsflyer_Link_url(Context context, HashMap<String, String> hashMap) {
        String inviteOneLink = hashMap.get("inviteOneLink");
        String deep_link_value = hashMap.get("deep_link_value");
        String deep_link_sub1 = hashMap.get("deep_link_sub1");
        String deep_link_sub2 = hashMap.get("deep_link_sub2");
        String af_sub1 = hashMap.get("af_sub1");
        // The campaign and channel values come from the map keys summer_sale and mobile_share, not
        // from keys named campaign or channel.
        String campaign = hashMap.get("summer_sale");
        String channel = hashMap.get("mobile_share");
        String brandDomain = hashMap.get("brandDomain");//自定义域名
        String referrerCustomerId = hashMap.get("customerId");

        // Set on the shared SDK instance before the generator is created from the application
        // context.
        AppsFlyerLib.getInstance().setAppInviteOneLink(inviteOneLink);

        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context.getApplicationContext());

        // Each optional value is applied only when it is non-null and non-empty; otherwise the
        // generator is left as ShareInviteHelper created it.
        if (!TextUtils.isEmpty(deep_link_value)) {
            linkGenerator.addParameter("deep_link_value", deep_link_value);
        }
        if (!TextUtils.isEmpty(deep_link_sub1)) {
            linkGenerator.addParameter("deep_link_sub1", deep_link_sub1);
        }
        if (!TextUtils.isEmpty(deep_link_sub2)) {
            linkGenerator.addParameter("deep_link_sub2", deep_link_sub2);
        }
        if (!TextUtils.isEmpty(af_sub1)) {
            linkGenerator.addParameter("af_sub1", af_sub1);
        }
        if (!TextUtils.isEmpty(campaign)) {
            linkGenerator.setCampaign(campaign);
        }
        if (!TextUtils.isEmpty(channel)) {
            linkGenerator.setChannel(channel);
        }
        if (!TextUtils.isEmpty(brandDomain)) {
            linkGenerator.setBrandDomain(brandDomain);
        }
        if (!TextUtils.isEmpty(referrerCustomerId)) {
            linkGenerator.setReferrerCustomerId(referrerCustomerId);
        }
        CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {

            @Override
            public void onResponse(String link) {
                Log.i("info", LogTag + " : Share invite link: " + link);
                if (solnetia_Statics.mSpreadsCallBack != null) {
                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyer_LinkUrl", link);
                }
            }

            @Override
            public void onResponseError(String error) {
                Log.i("info", LogTag + " : onResponseError called");

                if (solnetia_Statics.mSpreadsCallBack != null) {
                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("appsFlyer_LinkUrl", "");
                }
            }
        };
        // Returns right away; one of the listener methods is called later with the result.
        linkGenerator.generateLink(context.getApplicationContext(), listener);
    }

    private boolean Checkhuawei() {
        boolean hasHuawei;
        try {
            Class.forName("solnetia.android.channels.HuaWeiGame.solnetia_HuaWeiGame_Charging");
            hasHuawei = true;
        } catch (ClassNotFoundException e) {
            hasHuawei = false;
        }
        return hasHuawei;
    }

    /**
     * Turns null into an empty string and returns any other value, including an empty one,
     * unchanged.
     */
    private static String isStringNull(String result) {
        if (result == null) {
            result = "";
        }
        return result;
    }
}
