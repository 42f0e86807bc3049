package sdk.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import sdk.android.channels.ChannelsManage;
import sdk.android.pay.GetResId;
import sdk.android.pay.Statics;

public class ExitDialog extends Dialog {

	private Context mContext;

	public ExitDialog(Context context, int theme) {
		super(context, GetResId.GetId(context, "solnetia_dialog_style_notitle",
				"style"));

		mContext = context;

		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResId.GetId(mContext, "solnetia_exit",
				"layout"));

		// 游戏图标
		ImageView title = (ImageView) findViewById(GetResId.GetId(
				mContext, "solnetia_exit_title_img", "id"));
		
		title.setBackgroundResource(mContext.getApplicationInfo().icon);

		Button confirm_btn = (Button) findViewById(GetResId.GetId(
				mContext, "solnetia_exit_confirm_btn", "id"));
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				ChannelsManage.getInstance().Channel_Spreads("ExitConfirm");
				
				dismiss();
				Statics.exitGame();
			}
		});

		Button cancel_btn = (Button) findViewById(GetResId.GetId(
				mContext, "solnetia_exit_cancel_btn", "id"));
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dismiss();
			}
		});
	}

}
