/*
 * Static helpers that reach the Google pay channel and the SDK entry through
 * UnityPlayer.currentActivity, and send strings back into Unity; each call needs that activity to
 * be set.
 */
package com.zenlaza.gplay;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import solnetia.android.channels.Google.solnetia_Google_Pay;
import solnetia.android.pay.solnetia_Entry;

public class sdkutil {

    public static void startPay(String propId, String chargeCash, String currency, int propType, String extendParams) {
        solnetia_Google_Pay.startPay(UnityPlayer.currentActivity, propId, chargeCash, currency, propType, extendParams);
    }

    public static void sendToUnity(String methodName, String message) {
        // Delivers message to the method named methodName on the Unity object called "SDKAgent".
        UnityPlayer.UnitySendMessage("SDKAgent", methodName, message);
    }

    public static void SendGameInfoLog(String state, String param, HashMap<String, Object> data) {
        solnetia_Entry.getInstance(UnityPlayer.currentActivity).solnetia_SendGameInfoLog(state, param, data);
    }

    public static String GetNewUdId() {
        return solnetia_Entry.getInstance(UnityPlayer.currentActivity).getNewUdId();
    }
}
