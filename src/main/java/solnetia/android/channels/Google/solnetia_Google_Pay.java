/*
 * Starts a purchase or a pending-order query, each handed to solnetia_Google_Charging on the UI
 * thread. startPay first blocks repeat taps with a static flag that a one-shot timer clears. It
 * then creates a fresh payUUID and logs a PayStart event carrying it before charging begins.
 */
package solnetia.android.channels.Google;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;

public class solnetia_Google_Pay {
    public static boolean isPayExecute = false;
    public static Timer mTimer;

    /**
     * 执行支付接口
     */
    public static void startPay(final Activity activity, final String propId, final String chargeCash, final String currency, int propType, final String extendParams) {

        // ====================增加点击事件控制===============================
        Log.i("msg", "startPay isPayExecute == " + isPayExecute);
        // A call made while the flag is set is rejected. The listener gets PayRepeatClick(-1,
        // propId, extendParams) and no charge starts.
        if (isPayExecute) {// 开关打开
            if (solnetia_Statics.mCallBackListener != null) {
                solnetia_Statics.mCallBackListener.PayRepeatClick(-1, propId, extendParams);
            }
            return;
        }
        isPayExecute = true;// 设置标志位为true
        // The timer clears the flag 2000 ms after an accepted tap. A tap at 0 ms starts paying,
        // one at 1500 ms is rejected, and one at 2100 ms is accepted again. Setting mTimer to null
        // in run lets the next accepted tap schedule a new timer.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isPayExecute = false;// 恢复标志
                    mTimer.cancel();
                    mTimer = null;
                }
            }, 2000);
        }
        // ====================增加点击事件控制===============================

        solnetia_Statics.payUUID = UUID.randomUUID().toString();
        Log.i("msg", "startPay payUUID == " + solnetia_Statics.payUUID);

        // 支付开始埋点
        try {
            // Any exception while building or sending the event is caught and ignored, so logging
            // cannot stop the purchase.
            JSONObject jsonData = new JSONObject();
            jsonData.put("propId", propId);
            jsonData.put("chargeCash", chargeCash);
            jsonData.put("currency", currency);
            jsonData.put("extraInfo", extendParams);
            jsonData.put("loginUUID", solnetia_Statics.loginUUID);
            jsonData.put("payUUID", solnetia_Statics.payUUID);

            HashMap<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("eventKey", "PayStart");
            eventMap.put("eventParams", jsonData.toString());
            solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", eventMap);
        } catch (Exception e) {
        }

        // Charging starts on the UI thread, whatever thread called startPay. propType goes to the
        // charge but not into the event.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                solnetia_Google_Charging.GooglePay(propId, propType, chargeCash, currency, extendParams);
            }
        });
    }

    /**
     * 查询支付订单的接口
     */
    public static void startQuery(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                solnetia_Google_Charging.startGoogleQuery();
            }
        });
    }


}
