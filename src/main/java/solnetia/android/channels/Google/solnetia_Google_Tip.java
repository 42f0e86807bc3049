/*
 * A modal dialog that shows a message with confirm and cancel buttons; each click dismisses it and
 * then notifies a listener. The style, layout and view ids are looked up by name at runtime
 * through solnetia_GetResId. The cancel button can be hidden. Outside touches are ignored, and the
 * back, menu and search keys are consumed, so the only way to close the dialog is through a
 * button.
 */
package solnetia.android.channels.Google;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import solnetia.android.pay.solnetia_GetResId;
import solnetia.tools.android.logs.Logs;

public class solnetia_Google_Tip extends Dialog {

	public interface OnGoogleTipClickListener {
		void onClickConfirm();

		void onClickCancel();
	}

	private OnGoogleTipClickListener mOnTipClickListener;

	private String mConfirmText, mCancelText, mTipText;
	private boolean mHideCancel;

	private Context mContext;

	/**
	 * A null confirm or cancel text keeps the layout's own label. The listener must not be null,
	 * because both clicks call it without a check.
	 */
	public solnetia_Google_Tip(Context context, boolean hideCancel, String confirmText,
			String cancelText, String tipText,
			OnGoogleTipClickListener onTipClickListener) {
		super(context,
				solnetia_GetResId.GetId(context, "solnetia_dialog_style_notitle", "style"));
		mContext = context;

		mHideCancel = hideCancel;
		mConfirmText = confirmText;
		mCancelText = cancelText;
		mTipText = tipText;
		mOnTipClickListener = onTipClickListener;

		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(solnetia_GetResId.GetId(mContext, "solnetia_googlepay_tip", "layout"));

		Button confirmButton = (Button) findViewById(solnetia_GetResId.GetId(mContext,
				"solnetia_google_tip_confirm_btn", "id"));
		if (mConfirmText != null) {
			confirmButton.setText(mConfirmText);
		}
		// The dialog is dismissed before the listener runs, so a listener that opens another
		// dialog does not stack it over this one.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				mOnTipClickListener.onClickConfirm();
			}
		});

		Button cancelButton = (Button) findViewById(solnetia_GetResId.GetId(mContext,
				"solnetia_google_tip_cancel_btn", "id"));
		if (mCancelText != null) {
			cancelButton.setText(mCancelText);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				mOnTipClickListener.onClickCancel();
			}
		});
		// GONE also removes the button from layout, so the confirm button takes its space.
		if (mHideCancel) {
			cancelButton.setVisibility(View.GONE);
		}

		TextView tipTextView = (TextView) findViewById(solnetia_GetResId.GetId(mContext,
				"solnetia_google_tip_msg", "id"));
		// The tip text is set even when null, unlike the button labels.
		tipTextView.setText(mTipText);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
