/*
 * Sends a promotion-code verification request to the billing server and reports the outcome to a
 * caller's listener. start_verifyPromotionCode calls the listener's start, checks the billing URL,
 * then builds a JSON body with a "common" header (token, line, locale and device ids) and an
 * "options" block of role and prop data. net_execute encrypts and sends it on a new thread,
 * decrypts the reply and passes it through the handler created in the constructor to Response.
 * Response parses status and reset from "common" and hands them, with "options", to
 * GetCodeInfo_Res. The listener lives in one field, so each call replaces the one an earlier
 * pending request would report to.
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

public class solnetia_Google_PromotionCode_Net{
	private String GetBilling_Url;
	private Context mContext;
	private solnetia_Google_Handler mqjvxwemk_Handler;
	private static final String Log_Tag = "solnetia_Google_PromotionCode_Net ==>";
	private GetPromotionCodeInfo_Listener mListener;
	private solnetia_UserInfo mUserInfo;
	
	public interface GetPromotionCodeInfo_Listener{

		void start();
		void GetCodeInfo_Res(int status,int reset,JSONObject codeInfo);
	}
	public solnetia_Google_PromotionCode_Net(Context context){
		mContext=context;
		// The URL is fixed when the object is built, so a later change to the billing base is not
		// seen by this instance.
		GetBilling_Url=solnetia_Entry_Model.getInstance().netInitData.getBilling_Url()+"/gameClient/main.do";
		mUserInfo = solnetia_Entry_Model.getInstance().userInfo;
		// mActivity must already be set; the handler is created on the UI thread, so it may still
		// be null for a short time after the constructor returns.
		solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mqjvxwemk_Handler = new solnetia_Google_Handler();
			}
		});
		
	}
	
	/**
	 * The listener may be null, and start runs before any check. When the URL check fails, a toast
	 * is shown and the listener gets status -1 with reset -2.
	 */
	public void start_verifyPromotionCode(String propId,String roleId,String roleName,String gameServerId,JSONObject cardExtendParam,String extendParams,String deliverUrl, GetPromotionCodeInfo_Listener listener) {
		mListener=listener;
		if(listener!=null){
			mListener.start();
		}
		if(solnetia_Statics.IsNull(GetBilling_Url)){
			solnetia_Toast.makeText(mContext, mContext.getString(solnetia_GetResId.GetId(mContext, "solnetia_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			if(mListener!=null)
				mListener.GetCodeInfo_Res(-1, -2, null);
			return;
		}
		
		// Argument order here matches ReqData_getCodeInfo, where deliverUrl comes before
		// extendParams, unlike this method's own parameter list.
		net_execute(ReqData_getCodeInfo(propId,roleId,roleName,gameServerId,deliverUrl,extendParams,cardExtendParam));
	}
	
	private String ReqData_getCodeInfo(
			String propId,
			String roleId,
			String roleName,
			String gameServerId,
			String deliverUrl,
			String extendParams,
			JSONObject cardExtendParam) {
		JSONObject requestJson = new JSONObject();
		JSONObject options = new JSONObject();
		try {
			///////////////////////////////////////options////////////////////////////////
			options.put("propId", isStringNull(propId));
			options.put("propName", "");
			options.put("propCount", "");
			options.put("sdkVersion", isStringNull(solnetia_Statics.SDKVER));
			options.put("userId", isStringNull(mUserInfo.getUserID()));
			options.put("roleId", isStringNull(roleId));
			options.put("roleName", isStringNull(roleName));
			options.put("gameServerId", isStringNull(gameServerId));
			options.put("gameClientVersion", isStringNull(solnetia_Entry_Model.getInstance().mGameInfo.getGameVersion()));//游戏版本
			options.put("extendParams", isStringNull(extendParams));
			options.put("deliverUrl", isStringNull(deliverUrl));
			// With org.json, putting a null value removes the key, so "data" is left out when
			// cardExtendParam is null.
			options.put("data", cardExtendParam);
			///////////////////////////////////////head////////////////////////////////////
			requestJson.put("common", ReqData_head());
			requestJson.put("options", options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the common part carries the user token, so only the options are logged
		Logs.i("msg", Log_Tag + "ReqData_getChargeInfo()  = " + options.toString());
		return requestJson.toString();
	}
	
	/**
	 * Builds the "common" block. The token and the ids from localInitData are read at each call;
	 * idfa and deviceUniqueId are always sent empty.
	 */
	private JSONObject ReqData_head(){
		JSONObject head = new JSONObject();
		try {
			JSONObject device = new JSONObject();
			head.put("interfaceId", "0013");
			head.put("tokenId", isStringNull(mUserInfo.getUserToken()));
			head.put("serviceId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.serviceId));//业务线Id
			head.put("channelId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.channelId));//渠道Id
			head.put("deviceGroupId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.deviceGroupId));//设备组
			head.put("localeId",isStringNull(solnetia_Entry_Model.getInstance().localInitData.localeId));//地区码
			device.put("mac",isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_mac")));//手机Mac地址
			device.put("idfa", "");//广告id
			device.put("deviceUniqueId", "");
			device.put("phoneNum", isStringNull(solnetia_Statics.mMapPhoneInfo.get("p_info_number")));//手机号码
			head.put("device", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head;
	}
	
	/**
	 * Encrypts the JSON with SecretKey, sends it as the jsonStr parameter together with SecretDK,
	 * and decrypts the reply with the same key. It returns null for null input or when the request
	 * gives no reply.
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
			if (rsp != null) {
				rsp = DK_CreateSecret.DecryptByDESFromStringKey(rsp, Key);
				Logs.i("msg", Log_Tag + "des result == " + rsp);
			}
		}
		return rsp;
	}
	
	/**
	 * status and reset start at -1, and fields are read in order: common, options, status, reset.
	 * If parsing stops early, the values read so far are kept. For example, a reply without
	 * "options" gives (-1, -1, null); a reply whose "common" lacks "reset" gives the real status,
	 * -1 and the options.
	 */
	private void Response(String res) {
		if (res != null && res != "") {
			JSONObject common = null;
			JSONObject options = null;
			int status = -1;
			int reset=-1;
			try {
				JSONObject jsonRes = new JSONObject(res);
				common = jsonRes.getJSONObject("common");
				options = jsonRes.getJSONObject("options");
				status = common.getInt("status");
				reset= common.getInt("reset");
				Logs.i("msg", Log_Tag + "Response res =" + res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mListener!=null){
				mListener.GetCodeInfo_Res(status, reset, options);
			}
		} else if(mListener!=null) {
			mListener.GetCodeInfo_Res(-1, -1, null);
		}
	}
	
	/**
	 * Only params[0] is used. Each call starts its own thread. The callback is installed on the
	 * shared handler just before the message is sent, and it routes the decrypted reply into
	 * Response.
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
	

	/**
	 * Maps null to "" so that JSON fields hold an empty string instead of being dropped.
	 */
	private String isStringNull(String value){
		if(value == null){
			return "";
		}
		return value;
	}
}
