/*
 * Relays a String carried in Message.obj to one replaceable callback on the looper thread the
 * handler was created on. The network classes create it on the UI thread, so their responses are
 * handled there.
 */
package solnetia.android.channels.Google;

import android.os.Handler;
import android.os.Message;

import solnetia.tools.android.logs.Logs;

public class solnetia_Google_Handler extends Handler {
    private solnetia_HandlerCallBack mqjvxwemk_HandlerCallBack;

    @Override
    public void handleMessage(Message msg) {
        Logs.i("solnetia_handler", "solnetia_Handler, object = " + msg.obj);
        // With no callback set, the message is dropped. A null obj is passed on as "", which the
        // network classes treat as no response.
        if (mqjvxwemk_HandlerCallBack != null) {
            if (msg.obj != null) {
                mqjvxwemk_HandlerCallBack.handlerCallBack((String) msg.obj);
            } else {
                mqjvxwemk_HandlerCallBack.handlerCallBack("");
            }
        }
    }

    /**
     * callback方法在handleMessage()的时候回调
     */
    public void setHandlerCallback(solnetia_HandlerCallBack solnetia_HandlerCallBack) {
        mqjvxwemk_HandlerCallBack = solnetia_HandlerCallBack;
    }

    public interface solnetia_HandlerCallBack {
        public void handlerCallBack(String response);
    }
}
