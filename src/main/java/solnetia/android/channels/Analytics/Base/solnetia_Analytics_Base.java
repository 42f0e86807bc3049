/*
 * Defines the contract every analytics channel implements: one-time setup and teardown, sending a
 * keyed event with a map of values, and receiving the host activity's lifecycle, configuration,
 * new-intent and activity-result callbacks.
 */
package solnetia.android.channels.Analytics.Base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

public abstract class solnetia_Analytics_Base {
    protected static final String Log_Tag = "Analytics_Base_Charging";

    public abstract void Init(Context context);

    public abstract void Destroyed();

    /**
     * Takes both an event name and a separate key; the appsflyer implementation picks its path by
     * qjvxwemkkey and sends under logKey.
     */
    public abstract void SendAnalyticsInfoLog(Context context, String logKey, String qjvxwemkkey, HashMap<String, Object> logValue);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data);
}
