/*
 * Defines the contract for analytics implementations that solnetia_Analytics_Channels_Manage
 * builds by reflection, which requires an accessible no-argument constructor. Every member is
 * abstract except Channel_Spreads.
 */
package solnetia.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import solnetia.tools.android.logs.Logs;

public abstract class solnetia_Base_Analytics {
    protected static final String Log_Tag = "Analytics_Base_Charging";

  //java版SDK的行为统计
  public abstract void SendAnalyticsInfoLog(String takeLogKey,String eventKey, HashMap<String, Object> eventdata);
  
  public abstract void Init();

  public abstract void Destroyed();

  public abstract void onConfigurationChanged(Configuration newConfig);

  public abstract void onCreate(Bundle savedInstanceState);

  public abstract void onStart();

  public abstract void onResume();

  public abstract void onPause();

  public abstract void onStop();

  public abstract void onRestart();

  public abstract void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data);

  public abstract void onNewIntent(Intent intent);

  /**
   * The default logs the array reference rather than its contents and returns null, so the manager
   * returns null unless a subclass overrides it.
   */
  public String Channel_Spreads(String... data) {
    Logs.i("info",Log_Tag + " Channel_Spreads data =" + data);
    return null;
  }


}
