/*
 * Forwards analytics events and activity lifecycle callbacks to up to four reporting back ends,
 * each loaded by reflection from a fixed class name. Init runs only when the asset file exists: it
 * creates each back end, initializes it with the shared application object, then calls ParserData
 * to build one channel config per top-level JSON key. Every lifecycle method forwards to the
 * non-null back ends in the same order: facebook, google, adjust, appsflyer. SendAnalyticsInfoLog
 * builds each back end's parameter map through SendAnalyticsInfoLog_Distribute, records which back
 * ends were sent to, and then always posts a summary log with code "115".
 */
package solnetia.android.channels.Analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.analytics.solnetia_Base_Analytics;
import solnetia.android.channels.Analytics.Base.solnetia_Analytics_Base;
import solnetia.android.channels.Analytics.data.solnetia_Analytics_Channels;
import solnetia.android.channels.Analytics.data.solnetia_Analytics_EventParas;
import solnetia.android.channels.Analytics.data.solnetia_Analytics_Events;
import solnetia.android.channels.analyticsInfo.solnetia_Analytics_Application;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.logs.Logs;

/**
 * Description : 统计
 */
public class solnetia_Analytics extends solnetia_Base_Analytics {

    /** 统计类 */
    private solnetia_Analytics_Base mqjvxwemk_Base_Analytics_fb;
    /**
     * A back end stays null when its class cannot be loaded or Init never ran. Every forwarding
     * method checks for null, so a missing back end is skipped silently.
     */
    private solnetia_Analytics_Base mqjvxwemk_Base_Analytics_google;
    private solnetia_Analytics_Base mqjvxwemk_Base_Analytics_adjust;
    private solnetia_Analytics_Base mqjvxwemk_Base_Analytics_appsflyer;

    /**
     * These fully qualified names are passed to Class.forName in init_BaseClass. Renaming or
     * moving a back-end class without updating its string leaves that back end null.
     */
    private final String Class_Name_Google = "solnetia.android.channels.Analytics.google.solnetia_Analytics_Google";
    private final String Class_Name_FB = "solnetia.android.channels.Analytics.fb.solnetia_Analytics_FB";
    private final String Class_Name_Adjust = "solnetia.android.channels.Analytics.adjust.solnetia_Analytics_adjust";
    private final String Class_Name_Appsflyer = "solnetia.android.channels.Analytics.appsFlyer.solnetia_Analytics_appsflyer";

    /** Json 数据 */
    private JSONObject mStatisticsData;
    /**
     * The presence of this asset gates both Init and ParserData. It is parsed as one JSON object
     * whose keys "facebook", "google", "adjust" and "appsflyer" each hold one channel's event
     * configuration.
     */
    private final String File_Name_analytics = "statlog.json";

    /** 渠道号 key */
    private solnetia_Analytics_Channels mAnalytics_Data_FB;
    /**
     * Null when the matching JSON key is absent, which makes SendAnalyticsInfoLog_Distribute
     * return false for that channel. The facebook config is also used for appsflyer "purchase"
     * events.
     */
    private solnetia_Analytics_Channels mAnalytics_Data_Google;
    private solnetia_Analytics_Channels mAnalytics_Data_Adjust;
    private solnetia_Analytics_Channels mAnalytics_Data_Appsflyer;

    @Override
    public void Init() {
        // 初始化
        if (solnetia_Statics.FileIsExist_Assets(File_Name_analytics)) {
            // Each back end is created independently, so one that fails to load does not stop the
            // others.
            mqjvxwemk_Base_Analytics_fb = (solnetia_Analytics_Base) init_BaseClass(Class_Name_FB);
            mqjvxwemk_Base_Analytics_google = (solnetia_Analytics_Base) init_BaseClass(Class_Name_Google);
            mqjvxwemk_Base_Analytics_adjust = (solnetia_Analytics_Base) init_BaseClass(Class_Name_Adjust);
            mqjvxwemk_Base_Analytics_appsflyer = (solnetia_Analytics_Base) init_BaseClass(Class_Name_Appsflyer);

            // Back ends are initialized before ParserData runs, so their Init does not depend on
            // the parsed channel configs.
            if (mqjvxwemk_Base_Analytics_fb != null)
                mqjvxwemk_Base_Analytics_fb.Init(solnetia_Analytics_Application.mqjvxwemk_Channels_Application);
            if (mqjvxwemk_Base_Analytics_google != null)
                mqjvxwemk_Base_Analytics_google.Init(solnetia_Analytics_Application.mqjvxwemk_Channels_Application);
            if (mqjvxwemk_Base_Analytics_adjust != null)
                mqjvxwemk_Base_Analytics_adjust.Init(solnetia_Analytics_Application.mqjvxwemk_Channels_Application);
            if (mqjvxwemk_Base_Analytics_appsflyer != null)
                mqjvxwemk_Base_Analytics_appsflyer.Init(solnetia_Analytics_Application.mqjvxwemk_Channels_Application);

            // ParserData checks for the file again and reads it; any channel configs are only
            // available after this call.
            ParserData();
        }
    }

    /** 实例化对象 */
    private Object init_BaseClass(String Class_Name) {
        // A name that IsNull rejects returns null without attempting any reflection.
        if (solnetia_Statics.IsNull(Class_Name))
            return null;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure is only logged,
            // and null is returned, so the caller keeps a null field.
            return Class.forName(Class_Name).newInstance();
        } catch (InstantiationException e) {
            Logs.i("info", " solnetia_SendAnalyticsInfoLog init_BaseClass  InstantiationException e = " + e.toString());
        } catch (IllegalAccessException e) {
            Logs.i("info", " solnetia_SendAnalyticsInfoLog init_BaseClass IllegalAccessException e = " + e.toString());
        } catch (ClassNotFoundException e) {
            Logs.i("info", " solnetia_SendAnalyticsInfoLog init_BaseClass ClassNotFoundException e = " + e.toString());
        } catch (Exception e) {
            Logs.i("info", " solnetia_SendAnalyticsInfoLog init_BaseClass Exception e = " + e.toString());
        }
        return null;

    }

    /** Json 数据 */
    private void ParserData() {
        if (solnetia_Statics.FileIsExist_Assets(File_Name_analytics)) {
            try {
                // If parsing fails, the exception is logged and mStatisticsData keeps its previous
                // value, which is null on the first call, so no channel configs are built.
                mStatisticsData = new JSONObject(solnetia_Statics.getFile_Assets(File_Name_analytics));
            } catch (JSONException e) {
                Logs.i("info", " solnetia_SendAnalyticsInfoLog ParserData JSONException e = " + e.toString());
            }
        }

        if (mStatisticsData != null) {
            // Each channel config is built only when its key is present, so a file containing only
            // "google" leaves the other three config fields null.
            if (mStatisticsData.has("facebook")) {
                mAnalytics_Data_FB = new solnetia_Analytics_Channels(mStatisticsData.optJSONObject("facebook"));
            }
            if (mStatisticsData.has("google")) {
                mAnalytics_Data_Google = new solnetia_Analytics_Channels(mStatisticsData.optJSONObject("google"));
            }
            if (mStatisticsData.has("adjust")) {
                mAnalytics_Data_Adjust = new solnetia_Analytics_Channels(mStatisticsData
                        .optJSONObject("adjust"));
            }
            if (mStatisticsData.has("appsflyer")) {
                mAnalytics_Data_Appsflyer = new solnetia_Analytics_Channels(mStatisticsData
                        .optJSONObject("appsflyer"));
            }
        }

        Logs.i("info", " mStatisticsData = " + mStatisticsData);

    }

    @Override
    public void Destroyed() {
        // The fields are not cleared after Destroyed, so the back-end objects stay referenced and
        // later forwarding calls still reach them.
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.Destroyed();
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.Destroyed();
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.Destroyed();
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.Destroyed();

    }

    @Override
    public void onStart() {
        // The same fixed order, facebook, google, adjust, appsflyer, is used by every forwarding
        // method in this class.
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onStart();
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onStart();
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onStart();
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onStart();
    }

    @Override
    public void onResume() {
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onResume();
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onResume();
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onResume();
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onResume();
    }

    @Override
    public void onPause() {
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onPause();
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onPause();
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onPause();
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onPause();
    }

    @Override
    public void onStop() {
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onStop();
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onStop();
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onStop();
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onStop();
    }

    @Override
    public void onRestart() {
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onRestart();
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onRestart();
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onRestart();
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onConfigurationChanged(newConfig);
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onConfigurationChanged(newConfig);
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onConfigurationChanged(newConfig);
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onCreate(savedInstanceState);
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onCreate(savedInstanceState);
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onCreate(savedInstanceState);
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent( Intent intent) {
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onNewIntent(intent);
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onNewIntent(intent);
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onNewIntent(intent);
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onNewIntent(intent);
    }


    @Override
    public void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data) {
        // The activity result goes to every loaded back end; no back end is skipped based on
        // request code.
        if (mqjvxwemk_Base_Analytics_fb != null)
            mqjvxwemk_Base_Analytics_fb.onActivityResultqjvxwemkPay(requestCode,resultCode,data);
        if (mqjvxwemk_Base_Analytics_google != null)
            mqjvxwemk_Base_Analytics_google.onActivityResultqjvxwemkPay(requestCode,resultCode,data);
        if (mqjvxwemk_Base_Analytics_adjust != null)
            mqjvxwemk_Base_Analytics_adjust.onActivityResultqjvxwemkPay(requestCode,resultCode,data);
        if (mqjvxwemk_Base_Analytics_appsflyer != null)
            mqjvxwemk_Base_Analytics_appsflyer.onActivityResultqjvxwemkPay(requestCode,resultCode,data);
    }

    /** 上传数据  eventdata 自定义的数据 */
    @Override
    public void SendAnalyticsInfoLog(String codePoint, String eventKey, HashMap<String, Object> eventdata) {
        // Collects a comma-separated list of back ends that an event was dispatched to. For
        // example, if only google and appsflyer dispatch, the result is "google,appsflyer".
        StringBuffer mSendAnalyticsType = new StringBuffer("");
        if (mqjvxwemk_Base_Analytics_fb != null &&
                SendAnalyticsInfoLog_Distribute(mqjvxwemk_Base_Analytics_fb, mAnalytics_Data_FB, eventKey, eventdata)) {
            mSendAnalyticsType.append("facebook");
        }

        if (mqjvxwemk_Base_Analytics_google != null &&
                SendAnalyticsInfoLog_Distribute(mqjvxwemk_Base_Analytics_google, mAnalytics_Data_Google, eventKey, eventdata)) {
            // A comma is added only when a name is already present, so the list never starts with
            // a separator.
            if (!mSendAnalyticsType.toString().equals("")) {
                mSendAnalyticsType.append(",");
            }
            mSendAnalyticsType.append("google");
        }
        if (mqjvxwemk_Base_Analytics_adjust != null &&
                SendAnalyticsInfoLog_Distribute(mqjvxwemk_Base_Analytics_adjust, mAnalytics_Data_Adjust, eventKey, eventdata)) {
            if (!mSendAnalyticsType.toString().equals("")) {
                mSendAnalyticsType.append(",");
            }
            mSendAnalyticsType.append("adjust");
        }
        if (mqjvxwemk_Base_Analytics_appsflyer != null){

            // For "purchase", appsflyer is driven by the facebook channel's event definitions
            // rather than its own. For every other event it uses the appsflyer section.
            boolean isSuccess = false;
            // purchase 事件使用 facebook 的配置
            if (eventKey.equals("purchase"))
                isSuccess = SendAnalyticsInfoLog_Distribute(mqjvxwemk_Base_Analytics_appsflyer, mAnalytics_Data_FB, eventKey, eventdata);
            else
                isSuccess = SendAnalyticsInfoLog_Distribute(mqjvxwemk_Base_Analytics_appsflyer, mAnalytics_Data_Appsflyer, eventKey, eventdata);
            if (isSuccess){
                if (!mSendAnalyticsType.toString().equals("")) {
                    mSendAnalyticsType.append(",");
                }
                mSendAnalyticsType.append("appsflyer");

            }
        }


        // The summary log is sent even when no back end dispatched; in that case "advertiserTo" is
        // an empty string.
        HashMap<String,Object> extraMap = new HashMap<>();
        extraMap.put("eventKey", eventKey);
        // HashMapToJson returns null for an empty map, so "eventParas" can hold null.
        extraMap.put("eventParas", HashMapToJson(eventdata));
        extraMap.put("advertiserTo", mSendAnalyticsType.toString());

        // The log is sent through the Entry singleton using the model's activity, which must be
        // set before events are reported.
        solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("115", "sdk-three-party-access", extraMap);
        Logs.i("info"," solnetia_SendAnalyticsInfoLog Charging_Base == null  发送115 日志");
    }

  /** 分发  eventKey key */
    public boolean SendAnalyticsInfoLog_Distribute(solnetia_Analytics_Base analyticsBase, solnetia_Analytics_Channels channelData,
                                                    String eventKey, HashMap<String,Object> map) {

        /** 当前的事件key 对象 */
        solnetia_Analytics_Events mChannelsEvents = null;
        // Returns false without sending when the channel has no config or has no event defined for
        // this eventKey.
        if (channelData != null)
            mChannelsEvents = channelData.getEvents(eventKey);


        if (mChannelsEvents == null)
            return false;

        /** Map 数据 */
        HashMap<String, Object> mChannelsMap = new HashMap<String, Object>();

        // Parameters of type "0" or "1" take their fixed value from the config. Any other type
        // takes the caller's value whose key equals the parameter key, converted to the configured
        // value type.
        for (solnetia_Analytics_EventParas eventParas : mChannelsEvents.getEventParasList()) {
            // 固定值
            if (eventParas.getParasType().equals("0") || eventParas.getParasType().equals("1")) {
                param_instance(mChannelsMap, eventParas.getParasKey(), eventParas.getParasValue(),
                        eventParas.getParasValueType());
            } else { // 变动值
                if (map != null){
                    // This scans every caller key for each configured parameter, so the cost grows
                    // with the number of parameters times the number of caller keys.
                    Iterator<String> it = map.keySet().iterator();
                    while (it.hasNext()) {
                        String callerKey = it.next();
                        if (eventParas.getParasKey().equals(callerKey)) {
                            param_instance(mChannelsMap, callerKey, Objects.toString(map.get(callerKey), null),
                                    eventParas.getParasValueType());
                        }
                    }
                }
            }
        }

        // 额外的键值对
        if (map != null){
            // Second pass from the caller's side: for each caller key that maps to a type "2"
            // parameter, the converted value is put again under the parameter key, replacing any
            // entry from the first pass. Caller keys with no matching parameter are never sent.
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String callerKey = it.next();
                // 当前数据
                solnetia_Analytics_EventParas callerParas = mChannelsEvents.getEventParas(callerKey);

                if (callerParas != null && callerParas.getParasType().equals("2")) {
                    param_instance(mChannelsMap, callerParas.getParasKey(), Objects.toString(map.get(callerKey), null),
                            callerParas.getParasValueType());
                }
            }
        }

        Logs.i("info", " mChannelsMap = " + mChannelsMap);
        // The back end receives the channel-specific event key, the getqjvxwemkEventKey value and
        // the assembled map.
        analyticsBase.SendAnalyticsInfoLog(solnetia_Entry_Model.mActivity, mChannelsEvents.getEventKey(), mChannelsEvents.getqjvxwemkEventKey(), mChannelsMap);

        // True means an event definition was found and handed to the back end. It does not report
        // whether that back end delivered the event.
        return true;
    }

    /** 键值对 */
    private void param_instance(HashMap<String, Object> map, String key, String value, String valueType) {

        try {
            // Converts the string value to the configured type. Any conversion failure is
            // swallowed, and the key is left out of the map, not stored with a default.
            if (valueType.equals("Integer")) {
                int value_data = 0;
                // For Integer only, a null or empty value becomes 0; "42" becomes 42, while "4.2"
                // throws and the key is omitted.
                if (value != null && !TextUtils.isEmpty(value)) {
                    value_data = Integer.parseInt(value);
                }
                map.put(key, value_data);
            } else if (valueType.equals("String")) {
                map.put(key, value);
            } else if (valueType.equals("Double")) {
                // Double, Float and Long have no empty-value default, so a null or unparsable
                // value throws here and the key is skipped.
                double value_data = Double.valueOf(value);
                map.put(key, value_data);
            } else if (valueType.equals("Float")) {
                float value_data = Float.valueOf(value);
                map.put(key, value_data);
            } else if (valueType.equals("Long")) {
                long value_data = Long.valueOf(value);
                map.put(key, value_data);
            } else if (valueType.equals("Boolean")) {
                // Boolean.valueOf does not throw: only "true", in any letter case, gives true, and
                // every other value, including null, gives false.
                boolean value_data = Boolean.valueOf(value);
                map.put(key, value_data);
            } else {
                // An unrecognized value type stores the raw string, the same as "String".
                map.put(key, value);
            }
        } catch (Exception e) {
        }

    }


    /** Map集合转JsonObject */
    private JSONObject HashMapToJson(HashMap<String, Object> map) {
        try {
            // An empty map returns null rather than an empty JSON object.
            if (!map.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                for (String key : map.keySet()) {
                    Object value = map.get(key);
                    try {
                        // A value that JSONObject rejects, such as a NaN or infinite double, is
                        // skipped after printing the stack trace, and the remaining keys are still
                        // added.
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return jsonObject;
            }
        } catch (Exception e) {
        }

        return null;
    }





}
