/*
 * Static helpers that reach the Google pay channel and the SDK entry through
 * UnityPlayer.currentActivity, and send strings back into Unity; each call needs that activity to
 * be set.
 */
package com.zenlaza.gplay;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import gamesdk.android.channels.Google.SdkGooglePay;
import solnetia.android.pay.SdkEntry;

public class sdkutil {

    public static void startPay(String ISO, String pricetext, String orderID, int price, String user_id) {
        SdkGooglePay.startPay(UnityPlayer.currentActivity, ISO, pricetext, orderID, price, user_id);
    }

    public static void sendToUnity(String methodName, String message) {
        // Delivers message to the method named methodName on the Unity object called "SDKAgent".
        UnityPlayer.UnitySendMessage("SDKAgent", methodName, message);

        new HashMap<String, Object>();
    }

    public static void SendGameInfoLog(String state, String param, HashMap<String, Object> data) {
        SdkEntry.getInstance(UnityPlayer.currentActivity).SendGameInfoLog(state, param, data);
    }

    public static String GetNewUdId() {
        return SdkEntry.getInstance(UnityPlayer.currentActivity).getNewUdId();
    }
}
