/*
 * Forwards analytics events to the Facebook App Events SDK. Init must run first: it initializes
 * the SDK, activates the app and creates the logger that SendAnalyticsInfoLog needs, reading the
 * activity from solnetia_Entry_Model.mActivity, which therefore has to be set beforehand.
 * SendAnalyticsInfoLog copies a map of values into a Bundle through param_instance and sends it
 * either as a purchase or as a named event; the lifecycle callbacks only write log lines.
 */
package solnetia.android.channels.Analytics.fb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Objects;

import solnetia.android.channels.Analytics.Base.solnetia_Analytics_Base;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.tools.android.logs.Logs;

public class solnetia_Analytics_FB extends solnetia_Analytics_Base {
    private final String        LogTag              = "solnetia_Analytics_FB >>";
    /**
     * Stays null until Init reaches newLogger; while it is null, SendAnalyticsInfoLog sends
     * nothing.
     */
    private AppEventsLogger     mAppEventsLogger    = null;

    private Context             mContext;

    public solnetia_Analytics_FB() {
        super();
    }

    @Override
    public void Init(Context context) {
        Logs.i("info", LogTag + " Init ");
        mContext = context;
        try {
            ApplicationInfo appInfo = null;
            try {
                // The meta-data is read from the entry activity's package, not from the context
                // passed to Init.
                appInfo = solnetia_Entry_Model.mActivity.getPackageManager().getApplicationInfo(
                        solnetia_Entry_Model.mActivity.getPackageName(),
                        PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e1) {
                // If this lookup fails, appInfo stays null; the SDK setup below still runs, but
                // reading metaData then throws and the outer catch logs it, so the debug switch is
                // skipped.
                e1.printStackTrace();
            }

            FacebookSdk.sdkInitialize(solnetia_Entry_Model.mActivity.getApplicationContext());
            AppEventsLogger.activateApp(solnetia_Entry_Model.mActivity.getApplication());
            mAppEventsLogger = AppEventsLogger.newLogger(mContext);
            // The "our_fb_debug" application meta-data flag defaults to false; when true, the
            // SDK's debug mode and app-event logging are turned on.
            boolean fbAppEvent_debug = appInfo.metaData.getBoolean("our_fb_debug", false);
            Logs.i("info", LogTag + " fbAppEvent_debug = " + fbAppEvent_debug);
            if (fbAppEvent_debug) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

        }catch (Exception e) {
            // Any setup failure is only logged; Init returns normally and mAppEventsLogger keeps
            // whatever value it had reached.
            Logs.i("info", LogTag + " Init  e " + e.getMessage());
        }
    }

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

    @Override
    public void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data) {
        Logs.i("info", LogTag + " onActivityResultqjvxwemkPay requestCode =" + requestCode
                +",resultCode = " + resultCode +",data = " + data);
    }

    @Override
    public void SendAnalyticsInfoLog(Context context, String logKey, String solnetiaKey, HashMap<String,Object> logValue) {
        mContext = context;
        Logs.i("info", LogTag + " SendAnalyticsInfoLog logKey =" + logKey
                +",solnetiaKey = " + solnetiaKey +",logValue = " + logValue);
        Bundle params = new Bundle();
        // logValue must not be null: this loop runs outside the try block, so a null map throws to
        // the caller.
        for(String key : logValue.keySet()){
            param_instance(params,key,logValue.get(key));
        }

        try {
            if (mAppEventsLogger != null) {
                // solnetiaKey picks the branch, and logKey is not used for purchases. For example
                // price 9.99 as a Double and currency "USD" log a 9.99 USD purchase; the price
                // must arrive as a Double, since an Integer 10 is stored with putInt and getDouble
                // then returns 0.0. A missing or unknown currency code makes Currency.getInstance
                // throw, which the catch below logs.
                if (solnetiaKey.equals("purchase")) {
                    mAppEventsLogger.logPurchase(BigDecimal.valueOf(params.getDouble("price")), Currency.getInstance(params.getString("currency")));
                }
                else {
                    Logs.i("info", LogTag + " SendAnalyticsInfoLog  logEvent start ");
                    mAppEventsLogger.logEvent(logKey, params);
                    Logs.i("info", LogTag + " SendAnalyticsInfoLog  logEvent  end ");
                }
            }
        }catch (Exception e) {
            Logs.i("info", LogTag + " SendAnalyticsInfoLog  e " + e.getMessage());
        }
    }

    /**
     * Picks the typed Bundle put that matches the boxed runtime type of value, so numbers and
     * booleans keep their type in the event parameters.
     */
    private void param_instance(Bundle params,String key,Object value){
        if (value instanceof Integer) {
            params.putInt(key,(int)value);
        }
        else if (value instanceof String){
            params.putString(key,(String)value);
        }
        else if (value instanceof Double){
            params.putDouble(key,(double)value);
        }
        else if (value instanceof Float){
            params.putFloat(key,(float)value);
        }
        else if (value instanceof Long){
            params.putLong(key,(long)value);
        }
        else if (value instanceof Boolean){
            params.putBoolean(key,(boolean)value);
        }
        else {
            params.putString(key,Objects.toString(value, null));
        }
    }

}
