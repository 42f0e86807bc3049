// Stand-in for the AppsFlyer SDK in this build: keeps what it is given; the real measurement service is not rebuilt.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public boolean debugLog;
    public boolean started;
    public String androidId;
    public String appInviteOneLink;
    public String uid;
    public AppsFlyerConversionListener conversionListener;
    public DeepLinkListener deepLinkListener;
    /** Logged events, in order; the value map at the same index belongs to the name. */
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * Marks the SDK started and reports success. Conversion data (organic, since no attribution
     * source is known here) and a not-found deep-link result go out later on the main thread to
     * whichever listeners are registered by then.
     */
    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        final boolean firstLaunch = !started;
        devKey = key;
        started = true;
        if (listener != null) {
            listener.onSuccess();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (conversionListener != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", firstLaunch);
                conversionListener.onConversionDataSuccess(data);
            }
            if (deepLinkListener != null) {
                deepLinkListener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null));
            }
        });
    }

    public void onPause(Context context) {
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        eventNames.add(eventName);
        this.eventValues.add(eventValues == null ? null : new HashMap<>(eventValues));
    }

    /** Makes the UID once, keeps it in the context's preferences, and returns the same value afterwards. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            SharedPreferences prefs = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
            uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
                prefs.edit().putString("uid", uid).commit();
            }
        }
        return uid;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        appInviteOneLink = oneLinkId;
    }
}
