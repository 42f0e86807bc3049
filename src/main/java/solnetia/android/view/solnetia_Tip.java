/*
 * A blocking prompt with two buttons. The constructor stores the texts and a listener, and
 * onCreate binds them to a layout resolved by name. Each button dismisses the prompt and then
 * calls its listener method. The back, search and menu keys are swallowed and outside touches are
 * ignored, so only the buttons can close it.
 */
package solnetia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import solnetia.android.pay.solnetia_GetResId;
import solnetia.tools.android.logs.Logs;

public class solnetia_Tip extends Dialog {

	private Context mContext;
	private String mConfirmText;
	private String mCancelText;
	private String mTipText;
	/**
	 * True hides the cancel button, leaving confirm as the only choice.
	 */
	private boolean mHideCancel;
	/**
	 * Must be non-null, because both button handlers call it after dismiss without any check.
	 */
	private OnTipClickListener mOnTipClickListener;
	
	
	public solnetia_Tip(Context cxt,boolean hideCancel, String confirmText,String cancelText,String tipText, OnTipClickListener onTipClickListener) {
		super(cxt, solnetia_GetResId.GetId(cxt, "solnetia_dialog_style_notitle",
				"style"));
		this.mContext = cxt;
		this.mHideCancel = hideCancel;
		this.mConfirmText = confirmText;
		this.mCancelText=cancelText;
		this.mTipText=tipText;
		this.mOnTipClickListener=onTipClickListener;
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(solnetia_GetResId.GetId(mContext, "solnetia_new_tip",
				"layout"));
		Button confirmBtn = (Button) findViewById(solnetia_GetResId.GetId(mContext, "solnetia_tip_confirm_btn", "id"));
		// A null text keeps the label defined in the layout.
		if(mConfirmText!=null)
			confirmBtn.setText(mConfirmText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismiss runs before the callback, so a listener that opens another tip does not
				// find this one still on screen.
				dismiss();
				mOnTipClickListener.onClickConfirm();
			}
		});
		Button cancelBtn = (Button) findViewById(solnetia_GetResId.GetId(mContext, "solnetia_tip_cancel_btn", "id"));
		if(mCancelText!=null)
			cancelBtn.setText(mCancelText);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickCancel();
			}
		});
		
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		if(mHideCancel)
		cancelBtn.setVisibility(View.GONE);
		
		((TextView)findViewById(solnetia_GetResId.GetId(mContext, "solnetia_tip_msg", "id"))).setText(mTipText);
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == "+event.getKeyCode());
		// getKeyCode is checked whatever the action, so both the down and up events of these keys
		// are consumed and never reach the dialog's default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;// 捕获Search键，防止按下Search键后调出自带的GoogleSearch动作
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * The caller implements this to learn which button closed the tip. Exactly one of the two
	 * methods runs per close.
	 */
	public interface OnTipClickListener
	{
		public void onClickConfirm();
		public void onClickCancel();
	}

}
