/*
 * Shows the privacy-policy prompt, which has only an agree button and a clickable policy link.
 * onCreate inflates the layout by name, refreshes the locale, and falls back to the configured
 * protocolUrl when no URL was given. It then hides the refuse button and turns the policy text
 * into a link that opens the URL in solnetia_Prompt_Webview. Agree closes the prompt through
 * solnetia_Prompt_Entry, stores the no-show flag and current protocol version, and reports
 * OpenSuccess. Back opens solnetia_Prompt_Confirm, whose quit path reaches this dialog's callback
 * as OpenFail; if setup throws, the prompt is marked not to show and OpenSuccess(1) is reported.
 */
package solnetia.android.account.prompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.android.uitls.solnetia_LocaleUtils;
import solnetia.tools.android.logs.Logs;

public class solnetia_Prompt_Open extends Dialog implements android.view.View.OnClickListener{
	private static final String Log_Tag = "solnetia_Prompt_Open  ==>";

	//是否显示弹框标志位
	public static final String OUR_PROMPT_NOSHOW="1";
	/**
	 * Together with OUR_PROMPT_NOSHOW above, these are flag values stored under the entry's prompt
	 * key. ReadPromptlFlag defaults to OUR_PROMPT_AGREE, and both agree and a setup failure store
	 * OUR_PROMPT_NOSHOW.
	 */
	public static final String OUR_PROMPT_AGREE="0";
	public static final String OUR_PROMPT_REFUSE="2";
	public static final String OUR_PROMPT_UPDATEAGREE="3";
	public static final String OUR_PROMPT_NONSUPPORT="4";//不支持是否弹框
	
	private TextView mTextViewPrivacyProtocol;
	private Button mButtonAgree;//同意
	private Button mButtonRefuse;//拒绝
	
	/**
	 * If IsNull holds for this value, onCreate replaces it with the configured protocolUrl before
	 * the link can use it.
	 */
	private String mPrivacyProtocol_Url=null;
	/**
	 * Passed unchanged as policy_open_flag in the show and agree events; nothing else in this
	 * class reads it.
	 */
	private String mOpenFlag=null;
    private Context mContext;
    private solnetia_Prompt_Entry.Prompt_Open_callback mPrompt_Open_callback;
	
	public solnetia_Prompt_Open(Context context,String privacyProtocolUrl,
			String openFlag,solnetia_Prompt_Entry.Prompt_Open_callback prompt_Open_callback) {
        super(context, solnetia_GetResId.GetId(context,
                "solnetia_dialog_style_notitle", "style"));
        mContext=context;
        mPrivacyProtocol_Url=privacyProtocolUrl;
        mOpenFlag=openFlag;
        mPrompt_Open_callback=prompt_Open_callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i("info",Log_Tag + "onCreate ");
       
        // Any exception during setup, including a failed view lookup or JSON put, lands in the
        // catch below, which reports success to the caller.
        try{
        	setContentView(solnetia_GetResId.GetId(mContext, "solnetia_protocol_show_newdialog1",
        			"layout"));
    	    setCanceledOnTouchOutside(false);
           
    	    Locale locale = solnetia_LocaleUtils.getUserLocale(solnetia_Entry_Model.mActivity);        
    	    if(solnetia_LocaleUtils.needUpdateLocale(solnetia_Entry_Model.mActivity, locale)){
    	    	solnetia_LocaleUtils.updateEnterLocale(solnetia_Entry_Model.mActivity);
    	    }

           if(solnetia_Statics.IsNull(mPrivacyProtocol_Url)){//为空时读取配置中的协议地址
               mPrivacyProtocol_Url= solnetia_Statics.get_cfg_value("protocolUrl");
           }

           mButtonAgree = (Button) findViewById(solnetia_GetResId.GetId(
                   mContext, "solnetia_protocol_show_agree_button", "id"));
           mButtonAgree.setOnClickListener(this);
           
           mButtonRefuse = (Button) findViewById(solnetia_GetResId.GetId(
                   mContext, "solnetia_protocol_show_refuse_button", "id"));
           // Refuse is hidden, so declining is only reachable with the back key, which
           // dispatchKeyEvent routes to openPromptCofirmmingDialog.
           mButtonRefuse.setVisibility(View.GONE);
                      
           //显示协议
           mTextViewPrivacyProtocol = (TextView) findViewById(solnetia_GetResId.GetId(
                    mContext, "solnetia_protocol_show_dialog_privacy_view", "id"));           
           // Must run after the TextView lookup, since setPrivacyProtocolTips appends to
           // mTextViewPrivacyProtocol.
           setPrivacyProtocolTips();
           
           final JSONObject jsonObj=new JSONObject();
           jsonObj.put("policy_open_flag",mOpenFlag);               
           final HashMap<String, Object> map = new HashMap<>();
           map.put("eventKey", "policy_show");
           map.put("eventParams", jsonObj.toString());
           Logs.i("info","sdk-act logValue =" + map.toString());
           solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", map);
        }catch (Exception e) {
        	sendExpLogs();
        	// On failure the flag becomes OUR_PROMPT_NOSHOW and OpenSuccess(1) is reported, so the
        	// caller proceeds as after an agreement; the protocol version is not saved here.
        	solnetia_Prompt_Entry.getInstance().SavePromptlFlag(OUR_PROMPT_NOSHOW);
  			mPrompt_Open_callback.OpenSuccess(1);
        }
    }
    
    private void sendExpLogs(){
		 try{
			 final JSONObject jsonObj=new JSONObject();
             final HashMap<String, Object> map = new HashMap<>();
	         map.put("eventKey", "privacy_show_error");
	         map.put("eventParams", jsonObj.toString());
	         Logs.i("info","sdk-act logValue =" + map.toString());
	         solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", map);
		 } catch (Exception ex) {
		 }
	}
    
    @Override
    public void onClick(View v) {
    	if (v == mButtonAgree) {
    		try{
    			final JSONObject jsonObj=new JSONObject();
            	jsonObj.put("policy_open_flag",mOpenFlag);
            	
            	final HashMap<String, Object> map = new HashMap<>();
				map.put("eventKey", "agree_click");
				map.put("eventParams", jsonObj.toString());
				Logs.i("info","sdk-act logValue =" + map.toString());
				solnetia_Entry
					.getInstance(solnetia_Entry_Model.mActivity)
					.solnetia_SendGameInfoLog("118",
							"sdk-act", map);
			}catch (Exception e) {
			}
			
			// Closing first clears the entry's cached dialog, so the callback fired below can call
			// openPrivacyProtocol again and get a new prompt.
			solnetia_Prompt_Entry.getInstance().closeqjvxwemkPromptDialog();

			// The server version is empty when the init data or its version is missing, and it is
			// read before anything is saved.
			String serverVer = "";
    		if(solnetia_Entry_Model.getInstance().netInitData != null){
    			if(solnetia_Entry_Model.getInstance().netInitData.getProtocolVer() != null){
    				serverVer = solnetia_Entry_Model.getInstance().netInitData.getProtocolVer();
    			}
    		}

			String storedFlag = solnetia_Prompt_Entry.getInstance().ReadPromptlFlag();
			String storedVer = solnetia_Prompt_Entry.getInstance().ReadPromptUpdateVer();


			// showReturn is 1 only when the stored flag is already OUR_PROMPT_NOSHOW and the
			// stored version differs from the server's. Example: flag "1", stored "1.0", server
			// "2.0" gives 1; a first agreement with flag "0" gives 0.
			int showReturn = 0;
			if(!storedVer.equals(serverVer) && storedFlag.equals(OUR_PROMPT_NOSHOW)){
				showReturn = 1;
			}

			// These saves overwrite the flag and version that showReturn was computed from, so the
			// reads above must come first.
			solnetia_Prompt_Entry.getInstance().SavePromptlFlag(OUR_PROMPT_NOSHOW);
			solnetia_Prompt_Entry.getInstance().SavePromptUpdateVer();

			mPrompt_Open_callback.OpenSuccess(showReturn);
			 
    		
		} else if (v == mButtonRefuse) {//拒绝
			openPromptCofirmmingDialog();
		}
    }
   
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {      
        // A back key release opens the confirmation instead of closing, and search and menu are
        // swallowed. Down and multiple events for these keys are consumed so that only the release
        // acts.
        if (event.getAction() == KeyEvent.ACTION_UP) {   
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
            	openPromptCofirmmingDialog();
                return true;     
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {      
                return true;      
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {      
                return true;      
            }      
        }      
        if (event.getAction() == KeyEvent.ACTION_DOWN ||
                event.getAction() == KeyEvent.ACTION_MULTIPLE) {      
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {      
                return true;      
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {      
                return true;      
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {      
                return true;      
            }      
        }      
        return super.dispatchKeyEvent(event);
    }
    
    private void openPromptCofirmmingDialog(){
    	//拒绝
    	final HashMap<String, Object> map = new HashMap<>();
		map.put("eventKey", "refuse_click");
		map.put("eventParams", "");
		Logs.i("info","sdk-act logValue =" + map.toString());
		solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", map);
		
		// The confirmation gets its own callback that passes only OpenFail on to this dialog's
		// caller, and its OpenSuccess does nothing. Each back press builds a new confirmation
		// dialog.
		solnetia_Prompt_Confirm confirmDialog=new solnetia_Prompt_Confirm(
				solnetia_Entry_Model.mActivity, new solnetia_Prompt_Entry.Prompt_Open_callback() {
					@Override
					public void OpenSuccess(int result) {
					}
					@Override
					public void OpenFail(int errorcode) {
						mPrompt_Open_callback.OpenFail(errorcode);
					}
				});
		confirmDialog.show();
    }
    
    /**
     * Turns the whole localized solnetia_protocol_show_privacy string into one clickable,
     * underlined span.
     */
    private void setPrivacyProtocolTips(){
    	final String privacyprotocol = solnetia_GetResId.GetString(mContext, "solnetia_protocol_show_privacy");          	    	
    	final SpannableString privacyLink = new SpannableString(privacyprotocol);
    	privacyLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                // The click is handled on the activity's UI thread: it is logged,
                // mPrivacyProtocol_Url opens in a new webview, and the clicked TextView's
                // highlight color is set.
                solnetia_Entry_Model.mActivity.runOnUiThread(new Runnable() {                    
                    @Override
                    public void run() {
                    	final HashMap<String, Object> map = new HashMap<>();
        				map.put("eventKey", "privacpolicy_click");
        				map.put("eventParams", "");
        				Logs.i("info","sdk-act logValue =" + map.toString());
        				solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity)
        					.solnetia_SendGameInfoLog("118", "sdk-act", map);
                   		
        				solnetia_Prompt_Webview webview=new solnetia_Prompt_Webview(
        						solnetia_Entry_Model.mActivity);
        				webview.show_webview(mPrivacyProtocol_Url,solnetia_Prompt_Webview.Show_Type_PrivacyProtocol);
                                                                                
                        if (widget instanceof TextView) {
                        	((TextView) widget).setHighlightColor(mContext.getResources()
                                    .getColor(solnetia_GetResId.GetId(mContext,
                                            "ourplm_protocol_tips_title_press_color", "color")));
                         }                         
                    }
                });            	
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in a named color resource with an underline instead of the
                // default link styling.
                ds.setColor(mContext.getResources().getColor(solnetia_GetResId.GetId(mContext,
                        "ourplm_protocol_tips_title_1_color", "color")));
                ds.setUnderlineText(true);
            }
        }, 0, privacyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	// append keeps any text the layout already put in the view and adds the link after it.
    	// LinkMovementMethod is what lets the span receive clicks, and long-click is turned off.
    	mTextViewPrivacyProtocol.append(privacyLink);
    	mTextViewPrivacyProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		mTextViewPrivacyProtocol.setLongClickable(false);
    	
    }
    
}
