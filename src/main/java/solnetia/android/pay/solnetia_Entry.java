/*
 * Acts as the single entry point a game calls into for the SDK, starting everything from one
 * solnetia_Init call and fanning later calls out to the channel, analytics and statistics
 * managers. Init records device and game data in shared statics, fires the network init through
 * solnetia_Init_Net and starts two timeout countdowns. The outcome then reaches
 * mInit_Net_callback. InitSuccess, InitFail and the protocol countdown each decide whether the
 * privacy protocol must be shown before third-party channels are initialised and consent is set.
 * They share mInitCallbackFlag so that this consent step runs once per init, whichever path gets
 * there first. solnetia_Init must run before the lifecycle, login and pay methods, since they
 * depend on objects it creates.
 */
package solnetia.android.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.account.prompt.solnetia_Prompt_Entry;
import solnetia.android.analytics.solnetia_Analytics_Channels_Manage;
import solnetia.android.callback.solnetia_CallBackListener;
import solnetia.android.callback.solnetia_DispatcherCallBack;
import solnetia.android.callback.solnetia_SpreadsCallBack;
import solnetia.android.callback.solnetia_SpreadsListener;
import solnetia.android.channels.Google.solnetia_Google_Charging;
import solnetia.android.channels.Google.solnetia_Google_Pay;
import solnetia.android.channels.solnetia_Channels_Manage;
import solnetia.android.info.GameInfo;
import solnetia.android.info.NetInitData;
import solnetia.android.info.solnetia_UserInfo;
import solnetia.android.sdkjni.solnetia_android_SdkJni;
import solnetia.android.statistics.solnetia_Statistics_Entry;
import solnetia.android.uitls.solnetia_LocaleUtils;
import sdk.android.update.UpdateManager;
import solnetia.android.view.solnetia_Exit;
import solnetia.android.view.solnetia_Loading;
import solnetia.android.view.solnetia_Tip;
import solnetia.android.view.solnetia_TipDialog;
import solnetia.android.view.solnetia_Toast;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.phoneinfo.DK_GetPhoneInfo;
import solnetia.tools.android.phoneinfo.solnetia_AdvertisingIdClient;

/**
 * qjvxwemk基本Sdk
 */
public class solnetia_Entry {
    /**
     * Login-route constants; LoginFlag holds one of them and starts at LOGINFLAG_solnetia until a
     * login attempt changes it.
     */
    public static final int LOGINFLAG_solnetia = 0;
    public static final int LOGINFLAG_OTHER = 1;
    public static int LoginFlag = LOGINFLAG_solnetia;
    private static solnetia_Entry instance;

    /**
     * Created fresh on every solnetia_Init with mInit_Net_callback as its listener, so the success
     * and failure results of each init request come back through that callback.
     */
    private solnetia_Init_Net mqjvxwemk_Init_Net;

    private String UserName;
    private String UserPwd;

    private UpdateManager mUpdateManager;
    private solnetia_Base_Spreads mqjvxwemk_Base_Spreads;


    /**
     * Timer built in startProtocolCountDown during solnetia_Init; both InitSuccess and InitFail
     * cancel it, so solnetia_Init must have run before any network result arrives or that cancel
     * has no object.
     */
    private solnetia_Init_ProtocolCountDown mProtocolCountDown;

    /**
     * Guards the consent step (sensitive phone info, third-party channel init, firebase consent,
     * protocol spreads): whichever of the countdown, InitSuccess or InitFail runs it first sets
     * this to true, and the others then skip it; it is reset to false on each solnetia_Init.
     */
    private boolean mInitCallbackFlag;
    /**
     * Wall-clock start of init in milliseconds, logged with the SdkOpen event and subtracted from
     * the current time in the init result logs to give initTime.
     */
    private long mInitStartTime;

    //动态库调用类
    public solnetia_android_SdkJni solnetia_jni;

    private static final String TAG = "info";
    private Init_NetFromPay_callback mInit_NetFromPay_callback;

    /**
     * Replaces the shared activity in solnetia_Entry_Model on every call, even when the singleton
     * already exists, so the most recent caller's activity is the one all later dialogs, toasts
     * and runOnUiThread calls use.
     */
    public static solnetia_Entry getInstance(Activity activity) {
        solnetia_Entry_Model.mActivity = activity;
        // Double-checked creation: the outer test avoids taking the class lock once the instance
        // exists, the inner test stops two threads that both passed the outer test from each
        // building one.
        if (instance == null) {
            synchronized (solnetia_Entry.class) {
                if (instance == null) {
                    instance = new solnetia_Entry();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the global debug switch; the toast is shown only when turning it on, and turning it off
     * is silent.
     */
    public void SetDebug(boolean flag) {
        solnetia_Statics.UseDebug = flag;
        if (flag) {
            solnetia_Toast.makeText(solnetia_Entry_Model.mActivity, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_pay_box"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Switches log output for the Logs helper globally; as with SetDebug, only enabling shows a
     * toast.
     */
    public void SetLogs(boolean flag) {
        Logs.isShowLog = flag;
        if (flag) {
            solnetia_Toast.makeText(solnetia_Entry_Model.mActivity, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_setlog_true"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Only stores the flag in solnetia_TipDialog.show; nothing is displayed here.
     */
    public void SetTipDialog(boolean flag) {
        solnetia_TipDialog.show = flag;
    }

    /**
     * Copies the role data into the shared GameInfo, sends a role log chosen by type, and always
     * ends by passing type, server id and role to the channel manager. Type 1 sends log 6
     * role-register; type 2 sends log 7 role-login, asks the channels for QueryInventoryPurchase
     * and may send log 1003; any other type sends no role log. Requires solnetia_Init first,
     * because mGameInfo is created there.
     */
    public void solnetia_SetGameInfo(int type, String gameserverName, String gameserverId, String rolename, String roleid, String rolelv, String roleviplv) {
        Logs.i("info", "solnetia_SetGameInfo, gameservername == " + gameserverName + ", gameserverid == " + gameserverId + ", rolename == " + rolename + ", roleid == " + roleid + ", rolelv == " + rolelv + ", roleviplv == " + roleviplv);
        solnetia_Statics.GameRoleLoginType = type;
        solnetia_Entry_Model.getInstance().mGameInfo.setGameServerName(gameserverName);
        solnetia_Entry_Model.getInstance().mGameInfo.setGameServerId(gameserverId);
        solnetia_Entry_Model.getInstance().mGameInfo.setRoleName(rolename);
        solnetia_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
        solnetia_Entry_Model.getInstance().mGameInfo.setRoleLv(rolelv);
        solnetia_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleviplv);
        // Level and VIP level go into every role log sent below; they are passed as given, with no
        // check for null or format.
        HashMap<String, Object> logValue = new HashMap<String, Object>();
        try {
            logValue.put("roleLevel", rolelv);
            logValue.put("roleVipLevel", roleviplv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == 1) {
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("6", "role-register", logValue);
        } else if (type == 2) {
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("7", "role-login", logValue);
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_Channel_Spreads("QueryInventoryPurchase");
            // The instance id is sent only when non-empty; with a value such as abc, log 1003
            // carries actId and actName track_firebase_app_instance_id and detail abc alongside
            // the role levels.
            String instanceId = solnetia_Statics.getFirebaseAppInstanceId();
            Log.i("solnetia_msg", "gameinfo appInstanceId =" + instanceId);
            if (!solnetia_Statics.IsNull(instanceId)) {
                HashMap<String, Object> instanceIdLogValue = new HashMap<>();
                instanceIdLogValue.put("roleLevel", rolelv);
                instanceIdLogValue.put("roleVipLevel", roleviplv);
                instanceIdLogValue.put("actId", "track_firebase_app_instance_id");
                instanceIdLogValue.put("actName", "track_firebase_app_instance_id");
                instanceIdLogValue.put("detail", instanceId);
                solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("1003", "role-act", instanceIdLogValue);
            }
        }
        // Runs for every type, including 0 and unknown values, after the statistics logs above.
        solnetia_Channels_Manage.getInstance().SendRoleInfo(type, gameserverId, rolename, roleid);
    }

    /**
     * Sets up all shared state for a session and starts the asynchronous network init; its result
     * arrives later in mInit_Net_callback. With a null listener it logs and returns before
     * touching anything, so no other state is reset in that case. Whether third-party channels
     * start now depends on the protocolSwitch config and the stored read flag, as traced below.
     */
    public void solnetia_Init(String gameType, String gameVersion, String gameResVersion, solnetia_CallBackListener callBackListener) {
        if (callBackListener == null) {
            Logs.e("info", "solnetia_Init  mCallBackListener == null");
            return;
        }
        // A new base spreads handler is registered as the default spreads listener each time init
        // runs, replacing any earlier one.
        mqjvxwemk_Base_Spreads = new solnetia_Base_Spreads();
        solnetia_Statics.SetSpreadsListener(mqjvxwemk_Base_Spreads);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            solnetia_Statics.closeAndroidPDialog();
        }
        // A random UUID tags this launch and is kept in solnetia_Statics.launchUUID for the rest
        // of the session.
        solnetia_Statics.launchUUID = UUID.randomUUID().toString();
        Log.i("msg", "launchUUID == " + solnetia_Statics.launchUUID);

        GameInfo.GameType = gameType;
        // Clears the role login type and the IsExecute busy flag left by any earlier session
        // before new work starts.
        solnetia_Statics.GameRoleLoginType = 0;
        solnetia_Statics.IsExecute = false;
        solnetia_Statics.mCallBackListener = callBackListener;
        // Fresh user and game info objects are built here; getLoginType returns null until this
        // line has run.
        solnetia_Entry_Model.getInstance().userInfo = new solnetia_UserInfo();
        solnetia_Entry_Model.getInstance().mGameInfo = new GameInfo();

        solnetia_Entry_Model.getInstance().mGameInfo.setGameResVersion(gameResVersion);
        // The version read from the installed app takes priority over the gameVersion argument:
        // with argument 1.0 and app version " 2.3.1 ", the trimmed 2.3.1 is stored; only when the
        // app version is empty is the argument kept.
        String appversion = solnetia_Statics.getAppVersion(solnetia_Entry_Model.mActivity);

        if (!solnetia_Statics.IsNull(appversion)) {
            appversion = appversion.trim();//去掉前后的空格
        }
        Logs.i("info", String.format("solnetia_Init getAppVersion==%s, gameVer=%s, gameResVer=%s", appversion, gameVersion, gameResVersion));
        if (!solnetia_Statics.IsNull(appversion)) {
            gameVersion = appversion;
        }
        solnetia_Entry_Model.getInstance().mGameInfo.setGameVersion(gameVersion);
        solnetia_Entry_Model.getInstance().netInitData = new NetInitData();
        // Creates the JNI bridge over the native library loaded by the static block; RunSign gets
        // the application context, and the public key it returns is stored before UpdateSecretKey
        // is called.
        solnetia_jni = new solnetia_android_SdkJni();
        solnetia_jni.RunSign(solnetia_Entry_Model.mActivity.getApplicationContext());
        solnetia_Statics.solnetia_kkey = solnetia_jni.getPublicKey();

        solnetia_Statics.UpdateSecretKey();
        // A new device id is generated only when none is stored yet, so an existing id is kept
        // across launches.
        if (solnetia_Statics.IsNull(solnetia_Statics.getNewUdId())) {
            solnetia_Statics.setNewUdId();
        }

        // Basic device fields are collected on every init; p_info_ua is filled from the same
        // getPhoneModel call as p_info_model.
        solnetia_Statics.mMapPhoneInfo = new HashMap<>();
        solnetia_Statics.mMapPhoneInfo.put("p_info_androidversion", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getAndroidVersion());
        solnetia_Statics.mMapPhoneInfo.put("p_info_devicetype", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getDeviceType());
        solnetia_Statics.mMapPhoneInfo.put("p_info_os", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getFirmwareOS());
        solnetia_Statics.mMapPhoneInfo.put("p_info_brand", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getPhoneBrand());
        solnetia_Statics.mMapPhoneInfo.put("p_info_model", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getPhoneModel());
        solnetia_Statics.mMapPhoneInfo.put("p_info_simtype", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getSimType());
        solnetia_Statics.mMapPhoneInfo.put("p_info_ua", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getPhoneModel());
        solnetia_Statics.mMapPhoneInfo.put("p_info_newUdid", solnetia_Statics.getNewUdId());

        Logs.i("info", "init CheckPromptFlag =" + solnetia_Statics.CheckPromptFlag());
        // Identifiers such as IMEI, MAC and the advertising id are gathered here only when
        // CheckPromptFlag returns 0; otherwise they wait for one of the consent paths that call
        // setSensitivePhoneInfo.
        if (solnetia_Statics.CheckPromptFlag().equals("0")) {
            setSensitivePhoneInfo();
        }


        // Local configuration is parsed before the update manager and statistics start, and before
        // the get_cfg_value lookups for protocolSwitch further down.
        solnetia_Entry_Model.getInstance().parseLocalData();//解析本地配置
        setDefaultRequestUrl();
        initUpdateManager();
        solnetia_Statistics_Entry.getInstance().initStatisticsLog(solnetia_Entry_Model.mActivity);//统计接口－初始化
        try {
            JSONObject js = new JSONObject();
            // The start time is saved in a field before logging, so later initTime values are
            // measured from this moment: start 1000 and success at 3500 gives initTime 2500 ms.
            mInitStartTime = System.currentTimeMillis();
            js.put("initStartTime", mInitStartTime);
            HashMap<String, Object> logValue = new HashMap<>();
            logValue.put("eventKey", "SdkOpen");
            logValue.put("eventParams", js.toString());
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
        } catch (Exception e) {

        }
        // The network init is started before mInitCallbackFlag is reset and before the two
        // countdowns begin, and the result comes back asynchronously through mInit_Net_callback.
        mqjvxwemk_Init_Net = new solnetia_Init_Net(mInit_Net_callback);
        mqjvxwemk_Init_Net.start(solnetia_Init_Net.INIT_NET_INIT);
        mInitCallbackFlag = false;
        //开启基础sdk初始化超时检测
        solnetia_Init_Data.getInstance().startInitCountDown();
        //开启统计sdk协议初始化5S超时检测
        startProtocolCountDown();
        //初始化第三方渠道
        String protocolSwitch = solnetia_Statics.get_cfg_value("protocolSwitch");
        // An empty or 0 protocolSwitch means no privacy protocol is used, so channels start at
        // once and the spreads callback gets status 4. With 1 and a read flag of 1 the channels
        // start with status 1 and both consent values true. With 1 and any other read flag nothing
        // starts here, and InitSuccess, InitFail or the countdown decides later.
        if (solnetia_Statics.IsNull(protocolSwitch) || protocolSwitch.equals("0")) {
            //不需要协议
            initThirdChannel();
            solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
            if (solnetia_Statics.mSpreadsCallBack != null) {
                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "4");
                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "4");
            }
        } else {
            //需要协议
            if (solnetia_Prompt_Entry.getInstance().ReadPromptlFlag().equals("1")) {
                //已读过协议
                setAppsflyerConsent(true, true);
                initThirdChannel();
                Logs.i("info", "init Channel_Spreads firebase_SetConsent");
                solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");

                if (solnetia_Statics.mSpreadsCallBack != null) {
                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "1");
                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "1");
                }
            }
        }
    }

    /**
     * Creates and starts the protocol countdown; its listener runs only when the timer ends
     * without being cancelled by InitSuccess or InitFail.
     */
    private void startProtocolCountDown() {
        mProtocolCountDown = new solnetia_Init_ProtocolCountDown(new solnetia_Init_ProtocolCountDown.OnCountDownCompleteListener() {
            @Override
            public void onComplete_Success() {
                // On timeout, when protocolSwitch is 1, the protocol was never read and no other
                // path has done the consent step yet, it goes ahead without showing the protocol:
                // sensitive info, channel init, firebase consent and spreads status 1. It then
                // always logs a SdkProtocolCDFinish event with the three values checked, whatever
                // the outcome.
                try {
                    String protocolSwitch = solnetia_Statics.get_cfg_value("protocolSwitch");
                    String promptlFlag = solnetia_Prompt_Entry.getInstance().ReadPromptlFlag();
                    if (!solnetia_Statics.IsNull(protocolSwitch) && protocolSwitch.equals("1")) {
                        if (promptlFlag.equals("0")) {
                            if (!mInitCallbackFlag) {
                                setSensitivePhoneInfo();
                                //需要协议
                                initThirdChannel();
                                solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
                                if (solnetia_Statics.mSpreadsCallBack != null) {
                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "1");
                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "1");
                                }
                                // Setting the flag here stops a later InitSuccess from opening the
                                // protocol dialog and stops InitFail from repeating the consent
                                // step.
                                mInitCallbackFlag = true;
                            }
                        }
                    }

                    Logs.i("info", "SdkProtocolCDFinish initFlag =" + mInitCallbackFlag
                            + ", protocolSwitch =" + protocolSwitch
                            + ", promptlFlag =" + promptlFlag
                    );
                    JSONObject js = new JSONObject();
                    js.put("initFlag", mInitCallbackFlag);
                    js.put("protocolSwitch", protocolSwitch);
                    js.put("promptlFlag", promptlFlag);
                    HashMap<String, Object> logValue = new HashMap<>();
                    logValue.put("eventKey", "SdkProtocolCDFinish");
                    logValue.put("eventParams", js.toString());
                    solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
                } catch (Exception e) {

                }
            }

        });
        mProtocolCountDown.startProtocolCountDown();
    }

    /**
     * Sends both consent booleans to the analytics channels as a JSON string under the
     * appsflyer_SetConsent key; a JSON error is swallowed, so nothing is sent in that case.
     */
    private void setAppsflyerConsent(boolean dataUsageConsent, boolean adsPersonalization) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hasConsentForDataUsage", dataUsageConsent);
            jsonObject.put("hasConsentForAdsPersonalization", adsPersonalization);
            solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("appsflyer_SetConsent", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    private void setSensitivePhoneInfo() {
        solnetia_Statics.thinkinganalytics_init(solnetia_Entry_Model.mActivity);
        solnetia_Statics.mMapPhoneInfo.put("p_info_imei", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getPhoneIMEI());
        solnetia_Statics.mMapPhoneInfo.put("p_info_imsi", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getPhoneIMSI());
        solnetia_Statics.mMapPhoneInfo.put("p_info_mac", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getPhoneMAC());
        solnetia_Statics.mMapPhoneInfo.put("p_info_number", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getPhoneNumber());
        solnetia_Statics.mMapPhoneInfo.put("p_info_udid", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getDeviceUdid());
        solnetia_Statics.mMapPhoneInfo.put("p_info_screensize", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getScreenSize());
        solnetia_Statics.mMapPhoneInfo.put("p_info_AndroidId", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getAndroidId());
        solnetia_Statics.mMapPhoneInfo.put("p_info_newmac", DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).getNewMac());
        solnetia_Statics.mMapPhoneInfo.put("p_info_DistinctId", solnetia_Statics.thinkinganalytics_getDistinctId());
        // The advertising id is fetched on a separate thread and arrives later; initSuccess polls
        // the map for p_info_UserAdvId for that reason. Any exception is only printed, leaving the
        // key absent.
        new Thread(new Runnable() {
            public void run() {
                try {
                    //获取gps广告id
                    String advId = solnetia_AdvertisingIdClient.getAdvertisingIdInfo(solnetia_Entry_Model.mActivity).getId();
                    Logs.i("info", "advertisingId" + advId);
                    solnetia_Statics.mMapPhoneInfo.put("p_info_UserAdvId", advId);
                    if (solnetia_Statics.mSpreadsCallBack != null) {
                        solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("getAdvertisingId", advId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Called after the map entries are filled and after the advertising-id thread is started,
        // without waiting for that thread.
        solnetia_Statics.RestoreSharedPreferences();
    }

    /**
     * Starts analytics channels, checks the appsflyer setup, then the main channel manager and
     * Google charging, in that order; an exception at any step is swallowed and the remaining
     * steps are skipped.
     */
    public void initThirdChannel() {
        Logs.i("info", "initThirdChannel");
        try {
            solnetia_Analytics_Channels_Manage.getInstance().init();
            solnetia_Statics.CheckAppsflyer();
            solnetia_Channels_Manage.getInstance().init();
            solnetia_Google_Charging.Init();
        } catch (Exception e) {

        }
    }

    /**
     * The update manager's only callback is exit, which goes to the game's solnetia_ExitGame when
     * a listener is set; the update check itself starts in initSuccess.
     */
    private void initUpdateManager() {
        mUpdateManager = new UpdateManager(solnetia_Entry_Model.mActivity, new UpdateManager.UpdateCallback() {
            public void exit() {
                if (solnetia_Statics.mCallBackListener != null)
                    solnetia_Statics.mCallBackListener.solnetia_ExitGame();
            }

        });
    }

    private void setDefaultRequestUrl() {
        String user_url = solnetia_Entry_Model.getInstance().localInitData.userUrl;
        String[] user_arr = user_url.split("\\|");
        int split_num = user_arr.length;
        for (int i = 0; i < split_num; i++) {
            if (i == 0) {
                solnetia_Entry_Model.getInstance().netInitData.setUser_url(user_arr[i]);
            } else if (i == 1) {
                solnetia_Entry_Model.getInstance().netInitData.setUser_url2(user_arr[i]);
            }
        }
        Logs.i("info", "setDefaultRequestUrl url2 =" + solnetia_Entry_Model.getInstance().netInitData.getUser_url2());
        if (solnetia_Statics.IsNull(solnetia_Entry_Model.getInstance().netInitData.getUser_url2())) {
            solnetia_Entry_Model.getInstance().netInitData.setUserDefaultLoginUrl2();
        }

        String billing_url = solnetia_Entry_Model.getInstance().localInitData.billingUrl;
        String[] billing_arr = billing_url.split("\\|");
        split_num = billing_arr.length;
        for (int i = 0; i < split_num; i++) {
            if (i == 0) {
                solnetia_Entry_Model.getInstance().netInitData.setBilling_Url(billing_arr[i]);
            } else if (i == 1) {
                solnetia_Entry_Model.getInstance().netInitData.setBilling_Url2(billing_arr[i]);
            }
        }

        solnetia_Entry_Model.getInstance().netInitData.setHeartbeat_url(solnetia_Entry_Model.getInstance().localInitData.userHeartbeatUrl);
    }

    /**
     * Receives the result of each solnetia_Init_Net request; step says which request it was, such
     * as the plain init, login, pay, account switch or privacy protocol.
     */
    private solnetia_Init_Net.Init_Net_callback mInit_Net_callback = new solnetia_Init_Net.Init_Net_callback() {

        @Override
        public void InitSuccess(final int step) {
            // Logs the elapsed init time, the step and the current mInitCallbackFlag before
            // deciding anything, so the logged flag shows whether the countdown had already done
            // the consent step.
            try {
                JSONObject js = new JSONObject();
                js.put("initTime", (System.currentTimeMillis() - mInitStartTime));
                js.put("initFlag", step);
                js.put("initCallbackFlag", mInitCallbackFlag);
                HashMap<String, Object> logValue = new HashMap<>();
                logValue.put("eventKey", "baseinit_succsess");
                logValue.put("eventParams", js.toString());
                Logs.i("info", "sdk-act logValue =" + logValue.toString());
                solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
            } catch (Exception e) {
            }
            // A network result arrived, so the protocol timeout is no longer needed.
            mProtocolCountDown.cancelTimer5S();//基础sdk初始化成功关闭统计SDK初始化超时检测
            // A prompt flag of 0 means no protocol dialog is needed, either because the switch is
            // off or because the stored version matches; then the game is told init succeeded
            // without further consent work here.
            String promptFlag = getPromptFlag();
            if (promptFlag.equals("0")) {
                initSuccess(step);
            } else {
                // True here means the countdown or an earlier result already did the consent step,
                // so the dialog is skipped and init completes.
                if (mInitCallbackFlag) {
                    //无隐私协议打开
                    initSuccess(step);
                } else {
                    // Set before posting to the UI thread, so a countdown that fires meanwhile
                    // sees true and does not run the consent step a second time.
                    mInitCallbackFlag = true;
                    solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No protocol URL from the server counts as no protocol: channels
                            // start, the game gets its init success, a privacy_initsuc_noshow
                            // event is logged and spreads receive status 1.
                            if (solnetia_Entry_Model.getInstance().netInitData == null || solnetia_Statics.IsNull(solnetia_Entry_Model.getInstance().netInitData.getProtocolUrl())) {
                                //对应接口配置没有协议 - 不需要协议
                                setSensitivePhoneInfo();
                                initThirdChannel();
                                initSuccess(step);//回调游戏init
                                solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");

                                try {
                                    JSONObject js = new JSONObject();
                                    js.put("protocolType", "1");
                                    HashMap<String, Object> logValue = new HashMap<>();
                                    logValue.put("eventKey", "privacy_initsuc_noshow");
                                    logValue.put("eventParams", js.toString());
                                    Logs.i("info", "sdk-act logValue =" + logValue.toString());
                                    solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
                                } catch (Exception e) {

                                }

                                if (solnetia_Statics.mSpreadsCallBack != null) {
                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "1");
                                    solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "1");
                                }
                            } else {
                                String url = solnetia_Entry_Model.getInstance().netInitData.getProtocolUrl();
                                Logs.i("info", "init success url = " + url);
                                // The dialog decides the outcome. OpenSuccess does the full
                                // consent step and reports status 0 for index 0 or 3 for any other
                                // index. OpenFail only reports init success with status 2, leaving
                                // sensitive info and third-party channels not started.
                                solnetia_Prompt_Entry.getInstance().openPrivacyProtocol(url, "0", new solnetia_Prompt_Entry.Prompt_Open_callback() {
                                    @Override
                                    public void OpenSuccess(int index) {
                                        setSensitivePhoneInfo();
                                        setAppsflyerConsent(true, true);
                                        initThirdChannel();
                                        initSuccess(step);//回调游戏init
                                        solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
                                        if (index == 0) {
                                            if (solnetia_Statics.mSpreadsCallBack != null) {
                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "0");
                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "0");
                                            }
                                        } else {
                                            if (solnetia_Statics.mSpreadsCallBack != null) {
                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "3");
                                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "3");
                                            }
                                        }
                                    }

                                    @Override
                                    public void OpenFail(int index) {
                                        // The game still gets its init success when the protocol
                                        // fails to open, so init never blocks on the dialog.
                                        initSuccess(step);//回调游戏init
                                        if (solnetia_Statics.mSpreadsCallBack != null) {
                                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "2");
                                            solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "2");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }


        @Override
        public void InitFail(int step) {
            // Handles a failed init request by step. Failures from login, login user info, account
            // switch and privacy protocol are only logged. A pay failure ends the busy state and
            // reports through the pay callback. Any other step is the plain init, which may still
            // do the consent step and sends the open event.
            Logs.e(TAG, "start netInitData  response == null  flag = " + step);
            try {
                JSONObject js = new JSONObject();
                js.put("initTime", (System.currentTimeMillis() - mInitStartTime));
                js.put("initFlag", step);
                js.put("initCallbackFlag", mInitCallbackFlag);
                HashMap<String, Object> logValue = new HashMap<>();
                logValue.put("eventKey", "baseinit_fail");
                logValue.put("eventParams", js.toString());
                Logs.i("info", "sdk-act logValue =" + logValue.toString());
                solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
            } catch (Exception e) {

            }
            // Cancelled on failure too, so the countdown cannot also run after this path has
            // decided.
            mProtocolCountDown.cancelTimer5S();//基础sdk初始化失败关闭统计SDK初始化超时检测

            if (step == solnetia_Init_Net.INIT_NET_LOGIN || step == solnetia_Init_Net.INIT_NET_LOGIN_USERINFO) {
                // 登录相关的初始化失败不做处理
            } else if (step == solnetia_Init_Net.INIT_NET_PAY) {
                // Clears the busy flag and loading view before the failure toast, so the user can
                // try paying again.
                solnetia_Statics.IsExecute = false;
                solnetia_Loading.stop_Loading();
                //提示充值失败
                solnetia_Toast.makeText(solnetia_Entry_Model.mActivity, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_gw_chargfail"), Toast.LENGTH_SHORT);
                if (mInit_NetFromPay_callback != null) {
                    mInit_NetFromPay_callback.Fail(0);
                }
            }
            //切换账号和隐私协议请求的初始化失败不做处理
            else if (step == solnetia_Init_Net.INIT_NET_SwittchLogin || step == solnetia_Init_Net.INIT_NET_PrivacyProtocol) {

            } else {
                // Plain init failure: when the protocol is on but was never read, the consent step
                // runs without showing the dialog, but only if mInitCallbackFlag shows nobody did
                // it yet. When the protocol was already read, or the switch is off, nothing more
                // is done here, as solnetia_Init already handled those cases.
                solnetia_Loading.stop_Loading();
                String protocolSwitch = solnetia_Statics.get_cfg_value("protocolSwitch");
                if (!solnetia_Statics.IsNull(protocolSwitch) && protocolSwitch.equals("1")) {
                    //默认无协议弹板
                    if (solnetia_Prompt_Entry.getInstance().ReadPromptlFlag().equals("0")) {
                        try {
                            JSONObject js = new JSONObject();
                            js.put("protocolType", "1");
                            HashMap<String, Object> logValue = new HashMap<>();
                            logValue.put("eventKey", "privacy_initfail_noshow");
                            logValue.put("eventParams", js.toString());
                            Logs.i("info", "sdk-act logValue =" + logValue.toString());
                            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
                        } catch (Exception e) {

                        }
                        if (!mInitCallbackFlag) {
                            setSensitivePhoneInfo();
                            initThirdChannel();
                            solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
                            if (solnetia_Statics.mSpreadsCallBack != null) {
                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("OpenPrivacyProtocol", "1");
                                solnetia_Statics.mSpreadsCallBack.solnetia_Spreads("ShowPrivacyProtocol", "1");
                            }
                            mInitCallbackFlag = true;
                        }

                    }
                }

                //发送open事件
                HashMap<String, Object> logValue = new HashMap<String, Object>();
                // An empty map is passed, so when no analytics charging base exists the 115 log
                // carries a null eventParas value, because HashMapToJson returns null for an empty
                // map.
                solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendAnalyticsInfoLog("open", logValue);
                // The pending-purchase query still starts after a failed init, as it does in
                // initSuccess.
                solnetia_Google_Pay.startQuery(solnetia_Entry_Model.mActivity);
            }
        }
    };

    private void startLogin() {
        solnetia_Statics.IsExecute = true;

        if (solnetia_Entry_Model.getInstance().netInitData.getTipExitGame()) {
            new solnetia_Tip(solnetia_Entry_Model.mActivity, true, solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_exitgame"), null,
                    solnetia_Entry_Model.getInstance().netInitData.getTipExitGameText(), new solnetia_Tip.OnTipClickListener() {

                @Override
                public void onClickConfirm() {
                    solnetia_Statics.exitGame();
                }

                @Override
                public void onClickCancel() {
                }

            }).show();
        } else {
            solnetia_Statics.loginUUID = UUID.randomUUID().toString();
            Log.i("msg", "loginUUID == " + solnetia_Statics.loginUUID);
            try {
                JSONObject js = new JSONObject();
                js.put("message", "base sdk login start");
                js.put("loginUUID", solnetia_Statics.loginUUID);
                HashMap<String, Object> logValue = new HashMap<>();
                logValue.put("eventKey", "BaseLoginStart");
                logValue.put("eventParams", js.toString());
                solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (solnetia_Channels_Manage.getInstance().Login()) {
                LoginFlag = LOGINFLAG_OTHER;
            } else {
                solnetia_Statics.IsExecute = false;
                LoginFlag = LOGINFLAG_solnetia;
            }
        }

    }

    /**
     * Uses the analytics channel manager when it has a charging base; otherwise the event falls
     * back to a 115 statistics log whose eventParas holds the map as JSON and whose advertiserTo
     * is empty.
     */
    public void solnetia_SendAnalyticsInfoLog(String event_key, HashMap<String, Object> map) {
        Logs.i("info", " solnetia_SendAnalyticsInfoLog start");
        if (solnetia_Analytics_Channels_Manage.getInstance().getCharging_Base() != null) {
            Logs.i("info", " solnetia_SendAnalyticsInfoLog Charging_Base != null");
            solnetia_Analytics_Channels_Manage.getInstance().solnetia_SendAnalyticsInfoLog("", event_key, map);
        } else {
            HashMap<String, Object> logValue = new HashMap<>();
            logValue.put("eventKey", event_key);
            logValue.put("eventParas", HashMapToJson(map));
            logValue.put("advertiserTo", "");
            solnetia_SendGameInfoLog("115", "sdk-three-party-access", logValue);
            Logs.i("info", " solnetia_SendAnalyticsInfoLog Charging_Base == null  发送115 日志");
        }
    }

    /**
     * Copies each entry into a new JSONObject; an empty map returns null rather than an empty
     * object, and a null map makes isEmpty throw, which the outer catch swallows, so null is
     * returned too. A value JSONObject rejects is printed and skipped while the other keys are
     * kept.
     */
    private JSONObject HashMapToJson(HashMap<String, Object> valueMap) {
        JSONObject json = null;
        try {
            if (!valueMap.isEmpty()) {
                json = new JSONObject();
                for (String key : valueMap.keySet()) {
                    Object value = valueMap.get(key);
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Starts the login; while an update is in progress it only records the request, by setting
     * solnetia_IsUpdate_Login, and the update manager calls it again when the update dialog goes.
     * It is also reached from initSuccess when the step is INIT_NET_LOGIN.
     */
    public void solnetia_Login() {
        if (solnetia_Statics.solnetia_IsUpdate) {
            Logs.i("info", "solnetia_Login solnetia_IsUpdate == true");
            solnetia_Statics.solnetia_IsUpdate_Login = true;
        } else {
            startLogin();
        }
    }

    /**
     * 网络诊断信息
     * page :页面或者方法名  reason:具体原因  info:网络信息
     */
    public void solnetia_NetworkDiagnosis(String page, String reason, String info) {
        solnetia_Channels_Manage.getInstance().AliyunSpreads("Aliyun_NetMonitor", page, reason, info);
    }

    /**
     * 游戏角色统计日志
     * logID :日志ID   eventKey:事件  map:日志内容
     */
    public void solnetia_SendGameInfoLog(String logID, String eventKey, HashMap<String, Object> map) {
        // Every statistics event in this class, such as the 118 sdk-act events, goes through this
        // one method.
        solnetia_Statistics_Entry.getInstance().sendGameInfoLog(logID, eventKey, map);
    }

    /**
     * 游戏统计特数属性设置
     * info :特殊属性map
     */
    public void solnetia_SetSpecAttr(HashMap<String, String> info) {
        solnetia_Statistics_Entry.getInstance().setSpecialAttributes(info);
    }

    /**
     * 游戏统计特数属性清空
     */
    public void solnetia_CleanSpecAttr() {
        solnetia_Statistics_Entry.getInstance().cleanSpecialAttributes();
    }

    /**
     * 显示悬浮窗
     */
    public void solnetia_OpenFrame() {
        solnetia_Channels_Manage.getInstance().ShowFloatFrame();
    }

    /**
     * 关闭悬浮窗
     */
    public void solnetia_CloseFrame() {
        solnetia_Channels_Manage.getInstance().CloseFloatFrame();
    }


    /**
     * The lifecycle methods below pass each activity event to the channel manager and then to the
     * analytics channel manager, in that order.
     */
    public void solnetia_onRestart() {
        Logs.i("info", "solnetia_Entry, solnetia_onRestart");
        solnetia_Channels_Manage.getInstance().onRestart();
        solnetia_Analytics_Channels_Manage.getInstance().onRestart();
    }

    public void solnetia_onResume() {
        Logs.i("info", "solnetia_Entry, solnetia_onResume");
        solnetia_Channels_Manage.getInstance().onResume();
        solnetia_Analytics_Channels_Manage.getInstance().onResume();
        // On resume the locale is also applied again to the current activity, after the managers
        // are notified.
        solnetia_LocaleUtils.updateEnterLocale(solnetia_Entry_Model.mActivity);
    }

    /**
     * Returns null until solnetia_Init has created the user info object.
     */
    public String getLoginType() {
        if (solnetia_Entry_Model.getInstance().userInfo != null) {
            return solnetia_Entry_Model.getInstance().userInfo.getUserLoginType();
        }
        return null;
    }

    /**
     * These getters read single keys from the parsed local configuration; they return whatever
     * get_cfg_value gives, including empty values.
     */
    public String getServiceId() {
        return solnetia_Statics.get_cfg_value("serviceId");
    }

    public String getChannelId() {
        return solnetia_Statics.get_cfg_value("channelId");
    }

    public String getChannelName() {
        return solnetia_Statics.get_cfg_value("channelName");
    }

    public String getDeviceGroupId() {
        return solnetia_Statics.get_cfg_value("deviceGroupId");
    }

    public String getLocaleId() {
        return solnetia_Statics.get_cfg_value("localeId");
    }

    public String getOpId() {
        return solnetia_Statics.get_cfg_value("opid");
    }

    public String getNewUdId() {
        return solnetia_Statics.getNewUdId();
    }

    public String getProtocolSwitch(){
        return solnetia_Statics.get_cfg_value("protocolSwitch");
    }

    /**
     * Returns 1 when the protocol dialog must be shown, otherwise 0. With an empty or 0 switch it
     * is 0. With the switch on and the protocol never read it is 1. When it was read, the stored
     * version is compared with the server's protocolVer, using an empty string if the server sent
     * none: stored 2 and server 3 gives 1, while equal versions give 0.
     */
    public String getPromptFlag(){
        String promptFlag = "0";
        String protocolSwitch = solnetia_Statics.get_cfg_value("protocolSwitch");
        if(solnetia_Statics.IsNull(protocolSwitch) || protocolSwitch.equals("0")){
            //默认不需要弹板
        }else{
            if(!"0".equals(solnetia_Prompt_Entry.getInstance().ReadPromptlFlag())){
                String protocolVer = "";
                if(solnetia_Entry_Model.getInstance().netInitData != null && solnetia_Entry_Model.getInstance().netInitData.getProtocolVer() != null){
                    protocolVer = solnetia_Entry_Model.getInstance().netInitData.getProtocolVer();
                }
                // A read protocol is shown again only when its version changes, so a new protocol
                // version from the server asks for consent again.
                String oldPrompt = solnetia_Prompt_Entry.getInstance().ReadPromptUpdateVer();
                //版本号不一样需要重新弹板
                if(!oldPrompt.equals(protocolVer)){
                    promptFlag = "1";
                }
            }else{
                promptFlag = "1";
            }
        }
        return promptFlag;
    }

    public String getPromptUrl(){
        return solnetia_Statics.get_cfg_value("prompturl");
    }

    public void solnetia_onStart() {
        Logs.i("info", "solnetia_Entry, solnetia_onStart");
        solnetia_Channels_Manage.getInstance().onStart();
        solnetia_Analytics_Channels_Manage.getInstance().onStart();
    }

    public void solnetia_onStop() {
        Logs.i("info", "solnetia_Entry, solnetia_onStop");
        solnetia_Channels_Manage.getInstance().onStop();
        solnetia_Analytics_Channels_Manage.getInstance().onStop();
    }

    public void solnetia_onPause() {
        Logs.i("info", "solnetia_Entry, solnetia_onPause");
        solnetia_Channels_Manage.getInstance().onPause();
        solnetia_Analytics_Channels_Manage.getInstance().onPause();
    }

    /**
     * Activity results go to both managers through their onActivityResultqjvxwemkPay methods,
     * whichever one started the request.
     */
    public void solnetia_onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.i("info", "solnetia_Entry, solnetia_onActivityResult");
        solnetia_Channels_Manage.getInstance().onActivityResultqjvxwemkPay(requestCode, resultCode, data);
        solnetia_Analytics_Channels_Manage.getInstance().onActivityResultqjvxwemkPay(requestCode, resultCode, data);
    }

    public void solnetia_onNewIntent(Intent intent) {
        Logs.i("info", "solnetia_Entry, solnetia_onNewIntent");
        solnetia_Channels_Manage.getInstance().onNewIntent(intent);
        solnetia_Analytics_Channels_Manage.getInstance().onNewIntent(intent);
    }

    /**
     * The update manager is destroyed only if init created it; the analytics and channel managers
     * follow, and statistics are torn down last.
     */
    public void solnetia_onDestroy() {
        Logs.i("info", "solnetia_Entry, solnetia_Destroyed");
        if (mUpdateManager != null) {
            mUpdateManager.onDestroy();
        }
        solnetia_Analytics_Channels_Manage.getInstance().Destroyed();
        solnetia_Channels_Manage.getInstance().Destroyed();
        solnetia_Statistics_Entry.getInstance().destroyStatistics();
    }

    /**
     * Managers get the new configuration before the locale helper is applied to the activity.
     */
    public void solnetia_onConfigurationChanged(Configuration newConfig) {
        Logs.i("info", "solnetia_Entry, solnetia_onConfigurationChanged");
        solnetia_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
        solnetia_Analytics_Channels_Manage.getInstance().ConfigurationChanged(newConfig);

        solnetia_LocaleUtils.OurplamonConfigurationChangedLocale(newConfig, solnetia_Entry_Model.mActivity);
    }

    /**
     * Always runs on the UI thread, since it may show a dialog. Custom logs are saved to the
     * database first so they are kept even if the app then exits. A channel that handles exit
     * itself returns true and nothing else happens. Otherwise showExitDialog true shows the SDK exit
     * dialog and false calls the game's ExitGame listener directly.
     */
    public void solnetia_ExitGame(final boolean showExitDialog) {
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                solnetia_Statistics_Entry.getInstance().saveCustomLogToDb();
                boolean handledByChannel = solnetia_Channels_Manage.getInstance().Exit();
                if (!handledByChannel) {
                    if (showExitDialog) {
                        new solnetia_Exit(solnetia_Entry_Model.mActivity, 0).show();
                    } else {
                        solnetia_Statics.mCallBackListener.solnetia_ExitGame();
                    }
                }
            }
        });
    }

    public void solnetia_PaymentRecord() {
    }

    public void solnetia_Logout() {
    }

    public void solnetia_GoCenter() {
    }

    public void solnetia_SwitchAccount() {
    }


    /**
     * Uses the channel's interface list when it has one; an empty result falls back to a list
     * built from three fixed booleans, the first two true and the third false.
     */
    public String solnetia_GetEnableInterface() {
        String result = solnetia_Channels_Manage.getInstance().GetEnableInterface();
        if (solnetia_Statics.IsNull(result)) {
            boolean Pay = true;
            boolean QQ = true;
            boolean Weixin = false;
            result = solnetia_Statics.GetEnableInterface(Pay, QQ, Weixin);
        }
        return result;
    }

    /**
     * Runs once the base init has succeeded and consent is resolved. It starts the update check,
     * the pending-purchase query, the init statistics on a background thread, and
     * replacement-order handling, then runs the follow-up for the request step, and finally starts
     * the Aliyun connection through the channel manager.
     */
    private void initSuccess(int step) {
        // The update check URL is the user URL from the server with the login path appended;
        // netInitData is read here without a null check.
        String updateUrl = solnetia_Entry_Model.getInstance().netInitData.getUser_url();
        updateUrl += "/uMember/userLoginMgr.do";
        mUpdateManager.checkUpdate(updateUrl);//启动更新流程

        Logs.i(TAG, "start netInitStatistics  flag = " + step);
        solnetia_Google_Pay.startQuery(solnetia_Entry_Model.mActivity);//查询待消耗
        // Outside the Checkhuawei case the init statistics wait for the advertising id: the map is
        // checked once a second for up to ten seconds and sent as soon as it is filled. If the id
        // arrives at 3.5 s, the fourth check at about 4 s sends it, and the loop stops.
        if (!solnetia_Statics.Checkhuawei()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        for (int i = 0; i < 10; i++) {
                            Thread.sleep(1 * 1000);
                            String advid = solnetia_Statics.mMapPhoneInfo.get("p_info_UserAdvId");
                            if (!solnetia_Statics.IsNull(advid)) {
                                solnetia_Statistics_Entry.getInstance().SendInitStatistics(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url());
                                break;
                            }
                        }
                        // After the loop, a still-empty id means nothing was sent yet, so the
                        // statistics go out without it; a found id skips this, so it is never sent
                        // twice.
                        String advid = solnetia_Statics.mMapPhoneInfo.get("p_info_UserAdvId");
                        if (solnetia_Statics.IsNull(advid)) {
                            solnetia_Statistics_Entry.getInstance().SendInitStatistics(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url());
                        }
                    } catch (Exception e) {
                        // An interruption or other error while waiting still sends the init
                        // statistics, so the request is never lost.
                        Logs.e(TAG, "test advid e =" + e);
                        solnetia_Statistics_Entry.getInstance().SendInitStatistics(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url());
                    }
                }
            }).start();
        } else {
            // When Checkhuawei is true, the advertising id is not awaited; the statistics go out
            // after one second, or immediately if the sleep throws.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1 * 1000);
                        solnetia_Statistics_Entry.getInstance().SendInitStatistics(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url());
                    } catch (Exception e) {
                        solnetia_Statistics_Entry.getInstance().SendInitStatistics(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url());
                    }
                }
            }).start();
        }
        // Handled on every successful init, whatever the step.
        solnetia_Channels_Manage.getInstance().Channel_ReplaceOrder();
        // The pay check is a separate if, so the login, switch and protocol chain below is still
        // tested afterwards; each step that was waiting ends the loading view and clears IsExecute
        // before its follow-up action.
        if (step == solnetia_Init_Net.INIT_NET_PAY) {
            solnetia_Loading.stop_Loading();
            solnetia_Statics.IsExecute = false;
            if (mInit_NetFromPay_callback != null) {
                mInit_NetFromPay_callback.Success();
            }
        }
        if (step == solnetia_Init_Net.INIT_NET_LOGIN) {
            solnetia_Loading.stop_Loading();
            solnetia_Statics.IsExecute = false;
            solnetia_Login();
        }
        else if (step == solnetia_Init_Net.INIT_NET_LOGIN_USERINFO) {
            solnetia_Loading.stop_Loading();
            solnetia_Statics.IsExecute = false;
        }
        else if (step == solnetia_Init_Net.INIT_NET_SwittchLogin) {
            solnetia_Loading.stop_Loading();
            solnetia_Statics.IsExecute = false;
            solnetia_SwitchAccount();
        }
        else if (step == solnetia_Init_Net.INIT_NET_PrivacyProtocol) {
            solnetia_Loading.stop_Loading();
            solnetia_Statics.IsExecute = false;
            solnetia_OpenPrivacyProtocol();
        }

        Logs.i("info", "调用阿里云初始化");
        solnetia_Channels_Manage.getInstance().initAliyunCon();

    }


    /**
     * The first argument is the spread id used to find a listener registered in solnetia_Statics;
     * when one exists it receives all the arguments and its result is returned, otherwise the
     * channel manager handles them. With no arguments it logs and returns null.
     */
    public String solnetia_Channel_Spreads(String... param) {
        if (param.length < 1) {
            Logs.e("info", "solnetia_Channel_Spreads 缺少必要的参数: id");
            return null;
        }
        solnetia_SpreadsListener listener = solnetia_Statics.GetSpreadsListener(param[0]);
        if (listener != null) {
            return listener.Channel_Spreads(param);
        }
        return solnetia_Channels_Manage.getInstance().Channel_Spreads(param);
    }

    /**
     * The map form skips the listener lookup and always goes to the channel manager.
     */
    public String solnetia_Channel_Spreads(HashMap<String, Object> map, Object... param) {
        return solnetia_Channels_Manage.getInstance().Channel_Spreads(map, param);
    }

    /**
     * This callback receives the OpenPrivacyProtocol, ShowPrivacyProtocol and getAdvertisingId
     * spreads sent during init; it should be set before solnetia_Init, because those sends are
     * skipped while it is null.
     */
    public void solnetia_SetSpreadsCallBack(solnetia_SpreadsCallBack callBack) {
        solnetia_Statics.mSpreadsCallBack = callBack;
    }

    public void solnetia_OpenSpecificWebView(String url, String title) {
    }

    public void solnetia_OpenSpecificWebView(String url) {
        solnetia_Channels_Manage.getInstance().openSpecificWebView(url);
    }


    public void solnetia_OpenActivityNoticeWebView() {
    }

    private void OpennetworkTip(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(solnetia_Entry_Model.mActivity);
        builder.setTitle("");
        builder.setMessage(solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_tip_opennetwork"));
        builder.setPositiveButton(solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_dialog_open"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                solnetia_Entry_Model.mActivity.startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton(solnetia_GetResId.GetString(solnetia_Entry_Model.mActivity, "solnetia_dialog_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK)
                        || (keyCode == KeyEvent.KEYCODE_MENU)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    public void OpenUserAgreement() {
        solnetia_Channels_Manage.getInstance().OpenUserAgreement();
    }


    public void solnetia_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        solnetia_Channels_Manage.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void solnetia_onWindowFocusChanged(boolean hasFocus) {
        solnetia_Channels_Manage.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onSaveInstanceState(Bundle outState) {
        solnetia_Channels_Manage.getInstance().onSaveInstanceState(outState);
    }

    public boolean solnetia_channelsDispatcher(Activity activity, HashMap<String, Object> map, solnetia_DispatcherCallBack callback) {
        return solnetia_Channels_Manage.getInstance().ChannelsDispatcher(activity, map, callback);
    }

    public String solnetia_GetFilePath(String fileName) {
        return null;
    }

    public String solnetia_ReadFile(String key) {
        return null;
    }

    public void solnetia_PushChannel_Spreads(HashMap<String, Object> param) {

    }

    /**
     * 打开隐私协议
     */
    public void solnetia_OpenPrivacyProtocol() {
        // Logs a policy_request event with empty params, clears the busy flag, then opens the
        // protocol on the UI thread.
        HashMap<String, Object> logValue = new HashMap<String, Object>();
        logValue.put("eventKey", "policy_request");
        logValue.put("eventParams", "");
        solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
        solnetia_Statics.IsExecute = false;
        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                solnetia_Prompt_Entry.getInstance().openPrivacyProtocol();
            }
        });
    }

    /**
     * Input and back-press events are delegated to the channel manager, whose boolean result is
     * returned unchanged.
     */
    public boolean solnetia_dispatchKeyEvent(KeyEvent event) {
        return solnetia_Channels_Manage.getInstance().dispatchKeyEvent(event);
    }

    public boolean solnetia_dispatchTouchEvent(MotionEvent event) {
        return solnetia_Channels_Manage.getInstance().dispatchTouchEvent(event);
    }

    public void solnetia_onBackPressed() {
        solnetia_Channels_Manage.getInstance().onBackPressed();
    }

    public void solnetia_attchBassContext(Context newBase) {
        solnetia_Channels_Manage.getInstance().attachBaseContext(newBase);
    }

    /**
     * Sends one pay-flow event as a 118 sdk-act log with the event key given by the caller.
     * propId, purchaseinfo and extendParams are always put, while sign, result, ssId,
     * thirdPartyOrderId and errorCode are added only when non-empty, thirdPartyOrderId under the
     * key third_party_order_id. With only errorCode E1 set beyond the first three, the JSON holds
     * four keys. Any JSON error drops the whole event.
     */
    public void solnetia_SendPayFlowsLogs(String key,String propId, String purchaseinfo,String extendParams,String sign,
                                          String ssId,String thirdPartyOrderId,String errorCode,String result) {
        try {
            JSONObject js = new JSONObject();
            js.put("propId", propId);
            js.put("purchaseinfo", purchaseinfo);
            js.put("extendParams", extendParams);
            if(!solnetia_Statics.IsNull(sign)){
                js.put("sign",sign);
            }
            if(!solnetia_Statics.IsNull(result)){
                js.put("result",result);
            }
            if(!solnetia_Statics.IsNull(ssId)){
                js.put("ssId",ssId);
            }
            if(!solnetia_Statics.IsNull(thirdPartyOrderId)){
                js.put("third_party_order_id",thirdPartyOrderId);
            }
            if(!solnetia_Statics.IsNull(errorCode)){
                js.put("errorCode",errorCode);
            }
            HashMap<String, Object> logValue = new HashMap<>();
            logValue.put("eventKey", key);
            logValue.put("eventParams", js.toString());
            Logs.i("msg","PayFlowsLogs key = " + key +", json =" + js);
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
        } catch (Exception e) {

        }
    }

    /**
     * Interface the pay flow uses to learn whether the INIT_NET_PAY request succeeded; Success is
     * called from initSuccess and Fail(0) from InitFail.
     */
    public interface Init_NetFromPay_callback {
        void Success();

        void Fail(int step);
    }

    static {
        // Loads the native library when the class is first initialised, so it is in place before
        // solnetia_Init creates the JNI bridge.
        try {
            System.loadLibrary("solnetia_sdk_a");
        } catch (Exception e) {
        }
    }
}
