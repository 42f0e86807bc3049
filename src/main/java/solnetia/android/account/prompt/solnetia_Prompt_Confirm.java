/*
 * Shows a second confirmation dialog after the user declines the privacy prompt, and lets them
 * either go back to it or quit. onCreate inflates the layout by resource name and refreshes the
 * locale of the shared activity if needed. It then wires the return button, quit button and close
 * image to onClick and sends a "retain_show" event. Going back only dismisses this dialog.
 * Quitting dismisses it, has solnetia_Prompt_Entry close the shared prompt dialog, and then
 * reports OpenFail(1) through the callback passed in.
 */
package solnetia.android.account.prompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Locale;

import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.uitls.solnetia_LocaleUtils;
import solnetia.tools.android.logs.Logs;

public class solnetia_Prompt_Confirm extends Dialog implements android.view.View.OnClickListener {
    private static final String Log_Tag = "solnetia_Prompt_Confirm  ==>";
    private Button mButtonReturn;//返回
    private Button mButtonQuit;//退出
    private ImageView mBackImage;

    private Context mContext;
    /**
     * Supplied by the prompt dialog; only its OpenFail is ever called here, and only on the quit
     * path.
     */
    private solnetia_Prompt_Entry.Prompt_Open_callback mPrompt_Open_callback;

    public solnetia_Prompt_Confirm(Context context,solnetia_Prompt_Entry.Prompt_Open_callback prompt_Open_callback) {
        // Looks up the no-title dialog style by its resource name and type instead of through a
        // compile-time id.
        super(context, solnetia_GetResId.GetId(context,
                "solnetia_dialog_style_notitle", "style"));
        mContext = context;
        mPrompt_Open_callback=prompt_Open_callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i("info",Log_Tag + "onCreate ");

        setContentView(solnetia_GetResId.GetId(mContext, "solnetia_protocol_confirm_dialog_1",
                "layout"));
        setCanceledOnTouchOutside(false);

        // The locale is read from and updated on the shared solnetia_Entry_Model.mActivity, not on
        // the constructor's context.
        Locale locale = solnetia_LocaleUtils.getUserLocale(solnetia_Entry_Model.mActivity);
        if (solnetia_LocaleUtils.needUpdateLocale(solnetia_Entry_Model.mActivity, locale)) {
            solnetia_LocaleUtils.updateEnterLocale(solnetia_Entry_Model.mActivity);
        }

        mButtonReturn = (Button) findViewById(solnetia_GetResId.GetId(
                mContext, "solnetia_protocol_confirm_return_button", "id"));
        mButtonReturn.setOnClickListener(this);
        
        mButtonQuit = (Button) findViewById(solnetia_GetResId.GetId(
                mContext, "solnetia_protocol_confirm_exit_button", "id"));
        mButtonQuit.setOnClickListener(this);
                
		mBackImage = (ImageView) findViewById(solnetia_GetResId.GetId(mContext,
				"solnetia_protocol_tips_close_view", "id"));
		mBackImage.setOnClickListener(this);
        
        // Reports that the confirmation was shown; eventParams is an empty string here, not the
        // JSON object string the prompt dialog sends.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("eventKey", "retain_show");
        map.put("eventParams", "");
        Logs.i("info","sdk-act logValue =" + map.toString());
        solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", map);
    }
    
    @Override
    public void onClick(View v) {
    	// The close image and the return button act the same: they log retain_return and dismiss
    	// only this dialog, so the prompt dialog underneath stays open.
    	if(v==mButtonReturn || v==mBackImage){//返回           
			final HashMap<String, Object> map = new HashMap<>();
			map.put("eventKey", "retain_return");
			map.put("eventParams", "");
			Logs.i("info","sdk-act logValue =" + map.toString());
			solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", map);
			dismiss();
		}else if(v==mButtonQuit){//退出			
			final HashMap<String, Object> map = new HashMap<>();
			map.put("eventKey", "exit_click");
			map.put("eventParams", "");
			Logs.i("info","sdk-act logValue =" + map.toString());
			solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", map);
			dismiss();
			// Order matters: this dialog goes first, then the entry dismisses and clears its
			// cached prompt so a later openPrivacyProtocol can build a new one, and only then is
			// the failure reported.
			solnetia_Prompt_Entry.getInstance().closeqjvxwemkPromptDialog();
	        // The code 1 reaches the caller of openPrivacyProtocol through the prompt dialog's
	        // forwarding callback.
	        mPrompt_Open_callback.OpenFail(1);
		}
    }
   
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {      
        // A back key release only dismisses this dialog, and search and menu are swallowed. Down
        // and multiple events for the same keys are consumed too, so only the release acts.
        if (event.getAction() == KeyEvent.ACTION_UP) {   
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {     
            	dismiss();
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
    
}
