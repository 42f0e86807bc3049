package solnetia.android.account.prompt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.android.sdkjni.solnetia_android_SdkJni;
import solnetia.android.view.solnetia_Loading;
import solnetia.tools.android.logs.Logs;

public class solnetia_Prompt_Webview extends Dialog {
	private Context mContext;
	private WebView mWebView;
	private solnetia_android_SdkJni mSdkJni;
	/**
	 * Set only by show_webview; its default of 0 equals Show_Type_PrivacyProtocol, so calling init
	 * directly still logs as the privacy dialog.
	 */
	private int showtype;
	private String mPageUrl;//当前页面地址，只有与打开地址同源的页面可以调用bridge
	public static final int Show_Type_PrivacyProtocol = 0;//隐私政策弹窗，用于区分log上报
	public solnetia_Prompt_Webview(Context context) {
		// Uses the light full-screen theme without a title bar, so the WebView fills the whole
		// screen.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = context;
		this.mSdkJni = new solnetia_android_SdkJni();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	/**
	 * Creates a new WebView each call and replaces the content view, so it must run before show.
	 * openedUrl is captured by the client as the origin that bridge calls are checked against.
	 */
	public void init(String openedUrl)
	{
		LinearLayout WebView_Main_Layout = new LinearLayout(mContext);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		WebView_Main_Layout.setLayoutParams(layoutParams);
		
		mWebView = new WebView(mContext);
		mWebView.setBackgroundResource(solnetia_GetResId.GetId(mContext, "solnetia_service_transparent", "color"));
		// setBackgroundColor replaces the resource background set just above, and alpha 0 keeps it
		// see-through, so only page content is drawn.
		mWebView.setBackgroundColor(Color.TRANSPARENT);  
		mWebView.getBackground().setAlpha(0);  
		
		mWebView.setVisibility(View.VISIBLE); 
	    mWebView.requestFocus(View.FOCUS_DOWN);  
		
	    LinearLayout.LayoutParams WebView_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int margin = 20;
		WebView_LayoutParams.setMargins(margin, margin, margin, margin);
		mWebView.setLayoutParams(WebView_LayoutParams);		

		WebView_Main_Layout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		setContentView(WebView_Main_Layout);
		
		
		WebViewClient wvc = new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logs.i("info","shouldOverrideUrlLoading, url == " + url);
				if(url.startsWith("opbridge://sdk1/"))
				{
					// Before the first onPageStarted, mPageUrl is null and parses as an empty URI
					// with no scheme or authority. Any bridge call made then fails the check below
					// and is refused.
					Uri opened = Uri.parse(openedUrl), page = Uri.parse(mPageUrl == null ? "" : mPageUrl);
					// Both scheme and authority must match. For example, the same host over http
					// when openedUrl is https is refused. Returning true also keeps the WebView
					// from trying to load the bridge URL.
					if(!TextUtils.equals(opened.getScheme(), page.getScheme()) || !TextUtils.equals(opened.getAuthority(), page.getAuthority()))
					{
						Logs.i("info","bridge refused, page == " + mPageUrl);
						return true;
					}
					// The payload is the text after the last '#'. With no '#', the whole URL is
					// decoded as the payload.
					String[] items = url.split("#");					
					String jsonStr = "";
					try {
						// The payload is URL-decoded, then Base64-decoded, and the bytes are
						// turned into a string with the platform default charset.
						jsonStr = new String(Base64.decode(URLDecoder.decode(items[items.length-1], "UTF-8"), Base64.DEFAULT));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					Logs.i("info"," opbridge = "+jsonStr); 
					
					String data = "";
					String handler = "";
					String callbackId = "";
					
					JSONObject data_json = null;
					// Keys are read in the order handler, data, callbackId, and a missing key
					// stops the reading. The later fields then stay empty, and an empty handler
					// matches neither branch, so the request is dropped.
					try {
						data_json = new JSONObject(jsonStr);
						handler = data_json.getString("handler");
						data = data_json.getString("data");
						callbackId = data_json.getString("callbackId");
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					
					// Matching uses endsWith, so any handler name with one of these suffixes is
					// routed.
					if (handler.endsWith("invokeSdkEncryptData"))
					{
						invokeSdkEncryptData(data,callbackId);						
					}
					else if(handler.endsWith("invokeSdkDecodeData"))
					{
						invokeSdkDecodeData(data,callbackId);
					}
				}
				else
				{
					// Other URLs load in the same WebView without the headers used for the first
					// load. Returning true stops the WebView from also loading the URL itself.
					view.loadUrl(url);
				}
				return true;
			}
			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info","onPageStarted, url == " + url);
				// Bridge URLs neither replace mPageUrl nor show the spinner, so the origin check
				// keeps referring to the real page.
				if(!url.startsWith("opbridge://sdk1/"))
				{
					mPageUrl = url;
					solnetia_Loading.show_Loading(mContext, 
							mContext.getString(solnetia_GetResId.GetId(mContext, "solnetia_tip_loading", "string")), false);
					super.onPageStarted(view, url, favicon);
				}  
	        }
			@Override
			public void onPageFinished(WebView view, String url){
				Logs.i("info","onPageFinished, url == " + url);
				
				// Any URL containing "event=close" closes the dialog. For the privacy type, a
				// close sends "privacypolicy_back" and every other finished page sends
				// "privacypolicy_enter", both under log key "118".
				if(url.indexOf("event=close")!=-1) {
					closeDialog();
					if(showtype == Show_Type_PrivacyProtocol) {
						HashMap<String, Object> parmas = new HashMap<String, Object>();
						parmas.put("eventKey", "privacypolicy_back");
						parmas.put("eventParams", "");
						Logs.i("info","sdk-act logValue ="+parmas.toString()); // 打印日志内容
						solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", parmas);
					}
				}else {
					if(showtype == Show_Type_PrivacyProtocol) {
						HashMap<String, Object> parmas = new HashMap<String, Object>();
						parmas.put("eventKey", "privacypolicy_enter");
						parmas.put("eventParams", "");						
						Logs.i("info","sdk-act logValue ="+parmas.toString()); // 打印日志内容
						solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", parmas);
					}
				}
				// Stops the spinner started in onPageStarted, whichever branch ran.
				solnetia_Loading.stop_Loading();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i("info","onLoadResource, url == " + url);
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    Logs.i("info","onReceivedError, 404 404 description = "+description+" failingUrl = "+failingUrl);
			    // Replaces the failed page with the bundled error page, except for bridge URLs.
			    if(!failingUrl.startsWith("opbridge://sdk1/"))
			    {
			    	view.loadUrl("file:///android_asset/html/error.html");
			    }
			}					
			@Override
			public void onReceivedSslError(WebView web, SslErrorHandler handler, SslError err) {  
				Logs.i("info","onReceivedSslError, url == " + err.toString());
				// Any SSL error cancels the load, closes the dialog and clears the spinner, so
				// such a page is never shown.
				super.onReceivedSslError(web, handler, err);
				handler.cancel();
				closeDialog();
				solnetia_Loading.stop_Loading();
			}  			
		};
		// 设置Client
		mWebView.setWebViewClient(wvc);
		
		// Each override only delegates to WebChromeClient, so JavaScript dialogs and progress
		// behave as they do by default.
		WebChromeClient wcc =  new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			  super.onProgressChanged(view, newProgress);
			}
			// 覆盖alert提示框
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			  return super.onJsAlert(view, url, message, result);
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
			   String defaultValue, JsPromptResult result) {
			  return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		};
		mWebView.setWebChromeClient(wcc);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Needed for pages to drive the bridge and to receive the javascript: replies from the
		// invoke methods.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		
		Logs.i("info","solnetia_Authority_Webview url == " + openedUrl);  
		// Only this first load sends the headers from solnetia_Statics.getHeader().
		mWebView.loadUrl(openedUrl,solnetia_Statics.getHeader());	
	}
	
	/**
	 * showtype is stored before init so the callbacks see the right type, and init runs before
	 * show so the content view exists.
	 */
	public void show_webview(String url,int showtype)
	{
		this.showtype = showtype;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
		
		init(url);
		
		show();
	}
	public void closeDialog() {
		this.dismiss();	
	}
	@Override
	protected void onStop() {
		// Destroys the WebView and sets it to null, so later bridge replies are skipped.
		// show_webview builds a new one through init.
		System.gc();
		super.onStop();
		if (mWebView != null) {
			mWebView.destroy();
		}
		mWebView = null;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			//监听"返回"键， 关闭页面
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {	
				closeDialog(); 
				if(showtype == Show_Type_PrivacyProtocol) {
					HashMap<String, Object> parmas = new HashMap<String, Object>();
					parmas.put("eventKey", "close_agree_privacy");
					parmas.put("eventParams", "");
					Logs.i("info","sdk-act logValue ="+parmas.toString()); // 打印日志内容
					solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", parmas);
               }
				return true;
			} 
			else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {  
				return true;
            }
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {			             
            	return true;
            }

        }
		// Key-down and repeat events for the same three keys are also consumed, so neither the
		// WebView nor the default dialog handling reacts to them.
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction()==KeyEvent.ACTION_MULTIPLE)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{									
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
            }
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {			             
            	return true;
            }
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	
	/**
	 *  加密数据，并通过Javacript回调返回给页面
	 *  param
	 *  data	加密数据
	 *  callbackId回调ID，相当于当前加密数据的ID标志
	 */
	public String invokeSdkEncryptData(String data,String callbackId)
	{
		Logs.i("info"," invokeSdkEncryptData  data = "+data+" callbackId = "+callbackId);
		String encryptData = mSdkJni.EncryptToDESFromKey(data, solnetia_Statics.SecretKey);
		
        final JSONObject response_json = new JSONObject();
		try {
			response_json.put("data", encryptData);
			response_json.put("callbackId", callbackId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Logs.i("info"," invokeSdkEncryptData  response_json = "+response_json.toString());
		
		// The reply is sent only while the WebView is still alive.
		if (mWebView != null)
			mWebView.loadUrl("javascript:window.WebViewJavascriptBridgeSimple.responseCallback(" + response_json.toString() + ")");
		
		return "";
	}
	
	/**
	 *  将加密的数据解密，并且解密后的数据信息回传给Javacript.
	 */
	public String invokeSdkDecodeData(String data,String callbackId)
	{
		Logs.i("info"," invokeSdkDecodeData  data = "+data+" callbackId = "+callbackId);
		String response = "";
		
         JSONObject response_json = new JSONObject();
		try {
			// callbackId is put first, so if decryption throws, the page still gets a reply that
			// carries only callbackId and no data.
			response_json.put("callbackId", callbackId);
			response = mSdkJni.DecryptByDESFromKey(data);
			response_json.put("data", response);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logs.i("info"," invokeSdkDecodeData  response_json = "+response_json.toString());
		if (mWebView != null)
			mWebView.loadUrl("javascript:window.WebViewJavascriptBridgeSimple.responseCallback(" + response_json.toString() + ")");
		return "";
	}
	
}
