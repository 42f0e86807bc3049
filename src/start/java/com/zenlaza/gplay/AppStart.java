/*
 * The start: runs the app in its host, Robolectric (the Application from the manifest, then
 * CustomUnityActivity), against the backend stand-in, and prints what the SDK hands the game
 * (listener results, spreads, UnitySendMessage), which dialog shows and what reached the backend.
 */
package com.zenlaza.gplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.SdkBackend;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;
import solnetia.android.account.prompt.solnetia_Prompt_Open;
import solnetia.android.callback.solnetia_CallBackListener;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;

/**
 * Runs as a Robolectric test so the Android classes work on the JVM. The single test prints what
 * happened instead of asserting on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SdkBackend backend = new SdkBackend(18931);
        backend.start();
        // Done before the activity exists, so everything the activity starts sees a Wi-Fi
        // connection.
        onWifi();
        // Each spread is printed as its key and data array.
        solnetia_Statics.mSpreadsCallBack = (key, data) -> System.out.println("[spreads] " + key + " " + Arrays.toString(data));
        // Only create runs here, so the listener the activity registers exists for observeGame to
        // wrap before start, resume and visible follow.
        ActivityController<CustomUnityActivity> controller = Robolectric.buildActivity(CustomUnityActivity.class).create();
        observeGame(call -> System.out.println("[listener] " + call));
        controller.start().resume().visible();
        // About six seconds for the init request and the privacy prompt.
        run(6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("[dialog] " + (dialog == null ? "none" : dialog.getClass().getName() + (dialog.isShowing() ? " showing" : " closed")));
        // Only an open privacy prompt is agreed to. When none is showing, for example after an
        // earlier agreement, the run goes straight on.
        if (dialog instanceof solnetia_Prompt_Open && dialog.isShowing()) {
            System.out.println("[user] taps Agree");
            dialog.findViewById(solnetia_GetResId.GetId(dialog.getContext(), "solnetia_protocol_show_agree_button", "id")).performClick();
            run(2);
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("price", 0.99);
        values.put("currency", "USD");
        // A 0.99 USD purchase event, sent through the SDK's public entry point.
        solnetia_Entry.getInstance(controller.get()).solnetia_SendAnalyticsInfoLog("purchase", values);
        sdkutil.sendToUnity("OnSdkStarted", "ok");
        // Lets the event and message work posted above finish before the recorded results are
        // printed.
        run(2);
        System.out.println("[appsflyer] " + AppsFlyerLib.getInstance().eventNames);
        System.out.println("[facebook] " + AppEventsLogger.eventNames + " purchases " + AppEventsLogger.purchaseAmounts);
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("[unity] " + Arrays.toString(message));
        }
        // Locked while iterating, because requests that are still arriving add to received from
        // the backend's threads.
        synchronized (backend.received) {
            for (String[] r : backend.received) {
                // For a body with a "values" key, prints only the text before the first " {" and
                // everything from "values" on. For example, 115 {"a":1,"values":{}} prints as 115
                // "values":{}}.
                int at = r[1].indexOf("\"values\"");
                String shown = at > 0 ? r[1].substring(0, r[1].indexOf(" {")) + " " + r[1].substring(at) : r[1];
                // r[0] comes first. Bodies longer than 200 characters are cut to 200 and followed
                // by "...".
                System.out.println("[backend] " + r[0] + " " + (shown.length() > 200 ? shown.substring(0, 200) + "..." : shown));
            }
        }
        // The activity is torn down before the backend stops.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /** Puts the device on Wi-Fi (Robolectric's default network has no type name). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection, because NetworkInfo has no public setter for its type name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Reports each call that reaches the listener the activity registered, then passes it on. */
    public static void observeGame(final Consumer<String> out) {
        // Captures the listener the activity registered. Called before that registration, game is
        // null and every forwarded call throws.
        final solnetia_CallBackListener game = solnetia_Statics.mCallBackListener;
        solnetia_Statics.mCallBackListener = new solnetia_CallBackListener() {
            // Each method reports its call and then forwards the same arguments, so the game sees
            // no difference.
            public void solnetia_ExitGame() { out.accept("ExitGame"); game.solnetia_ExitGame(); }
            public void solnetia_InitSuccess() { out.accept("InitSuccess"); game.solnetia_InitSuccess(); }
            public void solnetia_InitFail(int code) { out.accept("InitFail " + code); game.solnetia_InitFail(code); }
            public void paySuccess(int info, String index, String orderID, String sign) { out.accept("paySuccess " + info); game.paySuccess(info, index, orderID, sign); }
            public void payFail(int info, String index) { out.accept("payFail " + info); game.payFail(info, index); }
            public void PayRepeatClick(int info, String index, String orderID) { out.accept("PayRepeatClick " + info); game.PayRepeatClick(info, index, orderID); }
            public void querySuccess(String index, String orderID, String sign) { out.accept("querySuccess " + index); game.querySuccess(index, orderID, sign); }
        };
    }

    /** Lets the SDK's threads and the main looper run for about the given seconds. */
    private static void run(int seconds) throws InterruptedException {
        // seconds*5 steps of 200 ms each, so run(6) is 30 steps. Each step sleeps in real time for
        // background threads, then advances the main looper's clock by the same 200 ms.
        for (int i = 0; i < seconds * 5; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
