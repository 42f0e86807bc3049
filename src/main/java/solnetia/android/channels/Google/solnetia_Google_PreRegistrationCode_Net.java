/*
 * Posts a request built from prop, role, server and user data to the billing endpoint and hands
 * the reply to a listener. start_verifyPreRegistrationCode assembles the JSON, and net_execute
 * sends it through GetData on a fresh thread. The shared handler returns the decrypted text to the
 * UI thread, where Response reads status, reset and options for mListener. Only the interfaceId in
 * the header and the listener type set this class apart from solnetia_Google_PointsCode_Net.
 */
package solnetia.android.channels.Google;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.info.solnetia_UserInfo;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.android.view.solnetia_Toast;
import solnetia.tools.android.http.solnetia_Go_Http;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.secret.DK_CreateSecret;

public class solnetia_Google_PreRegistrationCode_Net {
    private Context mContext;
    /**
     * Assigned by a runnable posted to the UI thread in the constructor, so it is null until that
     * runnable runs. Messages sent to it are handled on the UI thread.
     */
    private solnetia_Google_Handler mqjvxwemk_Handler;

    private String GetBilling_Url = null;

    private solnetia_UserInfo mUserInfo;

    /**
     * Overwritten by every start_verifyPreRegistrationCode call, so overlapping calls on one
     * instance report to the latest listener.
     */
    private GetCodeInfo_Listener mListener;

    private static final String Log_Tag = "solnetia_Google_PreRegistrationCode_Net ==>";

    public solnetia_Google_PreRegistrationCode_Net(Context context) {
        this.mContext = context;
        // The URL is computed once here from netInitData's billing base with /gameClient/main.do
        // appended.
        GetBilling_Url = solnetia_Entry_Model.getInstance().netInitData.getBilling_Url() +
                "/gameClient/main.do";

        this.mUserInfo = solnetia_Entry_Model.getInstance().userInfo;

        solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mqjvxwemk_Handler = new solnetia_Google_Handler();
            }
        });

    }

    public void start_verifyPreRegistrationCode(String propId, String roleId, String roleName, String gameServerId, JSONObject data, String extendParams,
                                                String deliverUrl,
                                                GetCodeInfo_Listener listener) {

        // The listener is stored and start() is called before the URL check, so start() fires even
        // when no request is sent.
        this.mListener = listener;
        if (listener != null)
            listener.start();

        if (solnetia_Statics.IsNull(GetBilling_Url)) {
            solnetia_Toast.makeText(this.mContext,
                    this.mContext.getString(solnetia_GetResId.GetId(this.mContext, "solnetia_tip_payurlerror", "string")),
                    Toast.LENGTH_SHORT);
            // This failure reports reset -2 with null options, which tells it apart from the -1
            // given for an empty reply. It is delivered on the caller's thread, not the UI thread.
            if (listener != null)
                listener.GetCodeInfo_Res(-1, -2, null);
            return;
        }

        net_execute(ReqData_getCodeInfo(propId, roleId, roleName, gameServerId, deliverUrl, extendParams, data));
    }

    private String ReqData_getCodeInfo(String propId, String roleId, String roleName, String gameServerId,
                                       String deliverUrl,
                                       String extendParams, JSONObject data) {
        JSONObject Secret_Json = new JSONObject();
        JSONObject options = new JSONObject();
        // Each string field passes through isStringNull, so null values are sent as "". propName
        // and propCount are fixed empty strings, and a null data drops that key.
        try {
            //options
            options.put("propId", isStringNull(propId));
            options.put("propName", "");
            options.put("propCount", "");
            options.put("sdkVersion", isStringNull(solnetia_Statics.SDKVER));
            options.put("userId", isStringNull(mUserInfo.getUserID()));
            options.put("roleId", isStringNull(roleId));
            options.put("roleName", isStringNull(roleName));
            options.put("gameServerId", isStringNull(gameServerId));
            options.put("gameClientVersion", isStringNull(solnetia_Entry_Model.getInstance().mGameInfo.getGameVersion()));
            options.put("extendParams", isStringNull(extendParams));
            options.put("deliverUrl", isStringNull(deliverUrl));
            options.put("data", data);

            //head
            Secret_Json.put("common", ReqData_head());
            Secret_Json.put("options", options);

        } catch (Exception e) {
            // On a JSON error the stack trace is printed, and whatever was filled in is still
            // returned and sent.
            e.printStackTrace();
        }
        Logs.i("msg", Log_Tag + "ReqData_getChargeInfo()  = " + Secret_Json.toString());
        return Secret_Json.toString();
    }

    /**
     * Builds the common block from a fixed interfaceId, the user token and the serviceId,
     * channelId, deviceGroupId and localeId of localInitData. It adds a device object with MAC and
     * phone number from mMapPhoneInfo and empty idfa and deviceUniqueId.
     */
    private JSONObject ReqData_head() {
        JSONObject head_json = new JSONObject();
        try {
            JSONObject attributes_json = new JSONObject();

            head_json.put("interfaceId", "0011");
            head_json.put("tokenId", isStringNull(this.mUserInfo.getUserToken()));
            head_json.put("serviceId", isStringNull(solnetia_Entry_Model.getInstance().localInitData.serviceId));
            head_json.put("channelId", isStringNull(solnetia_Entry_Model.getInstance().localInitData.channelId));
            head_json.put("deviceGroupId", isStringNull(solnetia_Entry_Model.getInstance().localInitData.deviceGroupId));
            head_json.put("localeId", isStringNull(solnetia_Entry_Model.getInstance().localInitData.localeId));

            attributes_json.put("mac", isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_mac")));
            attributes_json.put("idfa", "");
            attributes_json.put("deviceUniqueId", "");
            attributes_json.put("phoneNum", isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_number")));
            head_json.put("device", attributes_json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return head_json;
    }

    /**
     * Blocking call made off the UI thread. The JSON is encrypted with SecretKey into the jsonStr
     * parameter, with SecretDK as dk, and the body returned is decrypted with the same key. It
     * returns null when the input is null or empty or the HTTP call gives null.
     */
    private String GetData(String jsonstr) {
        String result = null;
        if (jsonstr != null && jsonstr != "") {
            String send_msg = "jsonStr="
                    + DK_CreateSecret.EncryptByDESFromStringKey(jsonstr, solnetia_Statics.SecretKey) + "&dk="
                    + solnetia_Statics.SecretDK;
            String result_send = new solnetia_Go_Http(this.mContext).Get_HttpString(
                    GetBilling_Url, send_msg, false, true,
                    solnetia_Statics.getHeader(), 0);
            if (result_send != null) {
                result = DK_CreateSecret.DecryptByDESFromStringKey(result_send,
                        solnetia_Statics.SecretKey);
                Logs.i("msg", Log_Tag + "des result == " + result);
            }
        }
        return result;
    }

    /**
     * Called on the UI thread by the handler callback. Fields are read in the order common,
     * options, status, reset, and the first failure stops the reading. So a body without common
     * yields (-1, -1, null), and one whose common lacks status still passes its options with (-1,
     * -1).
     */
    private void Response(String res_msg) {
        JSONObject options = null;
        int status = -1;
        int reset = -1;

        if (res_msg != null && res_msg != "") {
            try {
                JSONObject res_Json = new JSONObject(res_msg);
                JSONObject common = res_Json.getJSONObject("common");
                options = res_Json.getJSONObject("options");
                status = common.getInt("status");
                reset = common.getInt("reset");
                Logs.i("msg", Log_Tag + "Response res =" + res_msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mListener != null)
                mListener.GetCodeInfo_Res(status, reset, options);

        } else if (mListener != null) {
            // The handler turns a null result into "", so a failed request ends here with (-1, -1,
            // null).
            mListener.GetCodeInfo_Res(-1, -1, null);
        }
    }

    /**
     * A new thread is started per call, and only the first argument is used. Setting the callback
     * right before sendMessage routes the reply to this instance's Response. With a null handler
     * nothing is sent and the listener never receives GetCodeInfo_Res.
     */
    protected void net_execute(final String... params) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String result = GetData(params[0]);
                if (mqjvxwemk_Handler != null) {
                    Message msg = new Message();
                    msg.obj = result;
                    mqjvxwemk_Handler
                            .setHandlerCallback(new solnetia_Google_Handler.solnetia_HandlerCallBack() {

                                @Override
                                public void handlerCallBack(String response) {
                                    Response(response);
                                }
                            });
                    mqjvxwemk_Handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private String isStringNull(String data) {
        if (data == null) {
            return "";
        } else {
            return data;
        }
    }

    /**
     * start() is invoked synchronously by start_verifyPreRegistrationCode. GetCodeInfo_Res gets
     * the server's status and reset with options, or the -1 and -2 defaults.
     */
    public interface GetCodeInfo_Listener {
        public abstract void start();

        public abstract void GetCodeInfo_Res(int status, int reset, JSONObject options);
    }

}
