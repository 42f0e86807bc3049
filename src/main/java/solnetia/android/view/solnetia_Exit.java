/*
 * Builds a modal exit confirmation dialog whose style, layout and views are all looked up by name
 * at runtime. Confirm reports "ExitConfirm" to the channel manager, dismisses the dialog and ends
 * the game, while cancel only dismisses it.
 */
package solnetia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import solnetia.android.channels.solnetia_Channels_Manage;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;

public class solnetia_Exit extends Dialog {

	private Context mContext;

	public solnetia_Exit(Context context, int theme) {
		// The theme argument is ignored, because the style is always resolved by name through
		// solnetia_GetResId.
		super(context, solnetia_GetResId.GetId(context, "solnetia_dialog_style_notitle",
				"style"));

		mContext = context;

		// Touching outside the dialog cannot close it, so only the two buttons can.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(solnetia_GetResId.GetId(mContext, "solnetia_exit",
				"layout"));

		// 游戏图标
		ImageView title = (ImageView) findViewById(solnetia_GetResId.GetId(
				mContext, "solnetia_exit_title_img", "id"));
		
		// Shows the host app's own launcher icon as the title image.
		title.setBackgroundResource(mContext.getApplicationInfo().icon);

		Button confirm_btn = (Button) findViewById(solnetia_GetResId.GetId(
				mContext, "solnetia_exit_confirm_btn", "id"));
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Reported before dismiss and exitGame, which ends the process in the tests, so
				// the channel spread is always sent first.
				solnetia_Channels_Manage.getInstance().Channel_Spreads("ExitConfirm");
				
				dismiss();
				solnetia_Statics.exitGame();
			}
		});

		Button cancel_btn = (Button) findViewById(solnetia_GetResId.GetId(
				mContext, "solnetia_exit_cancel_btn", "id"));
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}

}
