/*
 * Requests the promotion id list from the billing server's "/google/getPropList.do" and reports it
 * to a listener. The flow matches the promotion-code class. start_getPromotionId calls start and
 * checks the URL; net_execute then encrypts a flat JSON of service, channel, device-group and
 * locale ids, sends it on a worker thread and routes the decrypted reply through the handler to
 * Response. No token or device block is sent. Response never reads a reset value and passes -1,
 * while the URL check passes -2.
 */
package solnetia.android.channels.Google;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.http.solnetia_Go_Http;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.secret.DK_CreateSecret;

public class solnetia_Google_PromotionId_Net {
	
	private String GetBilling_Url;
	private Context mContext;
	private solnetia_Google_Handler mqjvxwemk_Handler;
	private static final String Log_Tag = "solnetia_Google_PromotionId_Net ==>";
	private GetPromotionIdInfo_Listener mListener;
	private static final String GiftCardCodeUrl="/google/getPropList.do";
	
	public interface GetPromotionIdInfo_Listener{

		void start();
		void GetIdInfo_Res(int status,int reset,JSONObject idInfo);
	}
	/**
	 * The handler is created on the UI thread through mActivity, which must already be set.
	 */
	public solnetia_Google_PromotionId_Net(Context context){
		mContext=context;
		GetBilling_Url=solnetia_Entry_Model.getInstance().netInitData.getBilling_Url()+GiftCardCodeUrl;
		solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mqjvxwemk_Handler = new solnetia_Google_Handler();
			}
		});
		
	}
	
	public void start_getPromotionId(GetPromotionIdInfo_Listener listener) {
		mListener=listener;
		if(listener!=null){
			mListener.start();
		}
		// The -2 reset here sets a URL failure apart from the -1 that Response always reports.
		if(solnetia_Statics.IsNull(GetBilling_Url)){
			if(mListener!=null)
				mListener.GetIdInfo_Res(-1, -2, null);
			return;
		}
		
		net_execute(ReqData_getIdInfo());
	}
	
	/**
	 * Null ids are sent as "". Any exception leaves the object partly filled, and it is still
	 * sent.
	 */
	private String ReqData_getIdInfo() {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("serviceId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.serviceId));//业务线Id
			requestJson.put("channelId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.channelId));//渠道Id
			requestJson.put("deviceGroupId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.deviceGroupId));//设备组 
			requestJson.put("localeId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.localeId));//地区码
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logs.i("msg", Log_Tag + "ReqData_getChargeInfo()  = " + requestJson.toString());
		return requestJson.toString();
	}
	
	/**
	 * The body is encrypted with SecretKey and sent with SecretDK; the reply is decrypted with the
	 * same key.
	 */
	private String GetData(String pJsonStr) {
		String Key = solnetia_Statics.SecretKey;
		String rsp = null;
		if (pJsonStr != null && pJsonStr != "") {
			rsp = new solnetia_Go_Http(mContext).Get_HttpString(GetBilling_Url, 
					"jsonStr="
							+ DK_CreateSecret.EncryptByDESFromStringKey(pJsonStr, Key)
							+ "&dk=" + solnetia_Statics.SecretDK,
					false,
					true,
					solnetia_Statics.getHeader(),
					0);
			// A failed request returns null, which Response reports to the listener.
			if (rsp != null) {
				rsp = DK_CreateSecret.DecryptByDESFromStringKey(rsp, Key);
				Logs.i("msg", Log_Tag + "des result == " + rsp);
			}
		}
		return rsp;
	}
	
	/**
	 * If "common" or "options" is missing, parsing stops with status still -1. For example,
	 * {"common":{"status":0},"options":{}} reports (0, -1, {}).
	 */
	private void Response(String res) {
		if (res != null && res != "") {
			JSONObject common = null;
			JSONObject options = null;
			int status = -1;
			try {
				JSONObject jsonRes = new JSONObject(res);
				common = jsonRes.getJSONObject("common");
				options = jsonRes.getJSONObject("options");
				status = common.getInt("status");
				Logs.i("msg", Log_Tag + "Response res =" + res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mListener!=null){
				mListener.GetIdInfo_Res(status, -1, options);
			}
		} else if(mListener!=null) {
			mListener.GetIdInfo_Res(-1, -1, null);
		}
	}
	
	/**
	 * Uses only params[0]. It starts a new thread for each call and routes the reply to Response
	 * through the callback set on the shared handler.
	 */
	protected void net_execute(final String... params) {

		new Thread(new Runnable() {
			public void run() {
				String json = GetData(params[0]);
				if (mqjvxwemk_Handler != null) {
					Message message = new Message();
					message.obj = json;
					mqjvxwemk_Handler.setHandlerCallback(new solnetia_Google_Handler.solnetia_HandlerCallBack() {
						
						@Override
						public void handlerCallBack(String msg) {
							Response(msg);
							
						}
					});
					mqjvxwemk_Handler.sendMessage(message);
				}
			}
		}).start();
	}
	

	private String isStringNull(String value){
		if(value == null){
			return "";
		}
		return value;
	}
}
