/*
 * Shows a single static message dialog. It reuses the loading layout with the spinner image
 * hidden. show_TipDialog replaces any dialog already open. Close_TipDialog dismisses only while
 * the SDK activity exists and is not finishing. The public show flag turns both showing and
 * closing off.
 */
package solnetia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;

public class solnetia_TipDialog {

	private static Dialog mDialog;
	/**
	 * When false, both methods return at once, so a dialog shown before the flag was cleared stays
	 * open.
	 */
	public static boolean show = true;

	/**
	 * 得到自定义的提示对话框
	 */
	private static Dialog createTipDialog(Context con, String msg,
			boolean cancel) {

		LayoutInflater inflater = LayoutInflater.from(con);
		View v = inflater.inflate(solnetia_GetResId.GetId(con,
				"solnetia_loading", "layout"), null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(solnetia_GetResId
				.GetId(con, "solnetia_loading", "id"));// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(solnetia_GetResId
				.GetId(con, "solnetia_loadingimg", "id"));
		// The loading layout's image is hidden, so this dialog shows text only.
		spaceshipImage.setVisibility(View.GONE);
		TextView tipTextView = (TextView) v.findViewById(solnetia_GetResId
				.GetId(con, "solnetia_loadingmsg", "id"));// 提示文字
		/*
		 * 如果指定的信息为空就隐藏掉提示消息，否则将其设置为自定义的信息
		 */
		if (msg == null) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
		}
		/*
		 * 创建自定义的对话框，并指定对话框的样式
		 */
		Dialog loadingDialog = new Dialog(con, solnetia_GetResId.GetId(con,
				"solnetia_loading_style", "style"));
		loadingDialog.setCancelable(cancel);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	public static void show_TipDialog(Context con, String msg, boolean cancel) {
		if (!show)
			return;
		// An open dialog is replaced, so only the latest tip dialog is tracked.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = createTipDialog(con, msg, cancel);
		mDialog.show();

	}

	public static void Close_TipDialog() {
		if (!show || mDialog == null || (solnetia_Entry_Model.mActivity == null
				|| solnetia_Entry_Model.mActivity.isFinishing())) {
			return;
		}

		mDialog.dismiss();
		mDialog = null;
	}

}
