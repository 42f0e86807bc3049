/*
 * Hosts the Unity player and ties an SDK entry object to it. Every lifecycle, new-intent,
 * configuration and activity-result callback first runs the Unity base handler where one is
 * called, then passes the same arguments to solnetia_Entry.getInstance(this). Initialisation happens
 * once per onCreate, after the Unity player is set up. It reads the installed version name and
 * passes it to solnetia_Entry.solnetia_Init together with a listener. Screen orientation is pinned to portrait
 * whatever callers request.
 */
package com.zenlaza.gplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import solnetia.android.callback.solnetia_CallBackListener;
import solnetia.android.pay.solnetia_Entry;

public class CustomUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the activity is fully created before the SDK receives it.
        startSDK();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls see this intent rather than the
        // one that first launched the activity.
        setIntent(intent);
        solnetia_Entry.getInstance(this).solnetia_onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        solnetia_Entry.getInstance(this).solnetia_onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        solnetia_Entry.getInstance(this).solnetia_onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        solnetia_Entry.getInstance(this).solnetia_onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        solnetia_Entry.getInstance(this).solnetia_onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        solnetia_Entry.getInstance(this).solnetia_onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        solnetia_Entry.getInstance(this).solnetia_onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        solnetia_Entry.getInstance(this).solnetia_onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        solnetia_Entry.getInstance(this).solnetia_onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Always force portrait, whatever is requested
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    private void startSDK(){
        String curVersion = "1.0.0";
        try {
            // Falls back to "1.0.0" when the package lookup throws; the exception is swallowed, so
            // initialisation always goes ahead.
            curVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        initSdk(curVersion);
    }

    public void initSdk(String curVersion){
        // Every listener callback has an empty body, so init, payment, exit and query results
        // reach no code in this class.
        solnetia_Entry.getInstance(CustomUnityActivity.this).solnetia_Init("2", curVersion, "", new solnetia_CallBackListener() {
            @Override
            public void solnetia_InitSuccess() {
            }

            @Override
            public void solnetia_InitFail(int code) {
            }

            @Override
            public void solnetia_ExitGame() {

            }

            @Override
            public void paySuccess(int code, String billingIndex, String orderID, String signData) {

            }

            @Override
            public void payFail(int code, String orderID) {

            }

            @Override
            public void PayRepeatClick(int code, String billingIndex, String orderID) {

            }

            @Override
            public void querySuccess(String billingIndex, String orderID, String signData) {

            }
        });
    }
}
