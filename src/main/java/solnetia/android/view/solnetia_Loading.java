/*
 * Keeps at most one spinning loading dialog, held in a static field. show_Loading dismisses any
 * dialog already open and builds a new one from named resources. stop_Loading closes it only while
 * the SDK activity exists and is not finishing. Exceptions thrown while dismissing or showing are
 * swallowed, so callers never see them.
 */
package solnetia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.tools.android.logs.Logs;

public class solnetia_Loading {
	
	/**
	 * The loading dialog currently shown, or null. show_Loading and stop_Loading share it.
	 */
	private static Dialog mDialog;

	/**
	 * 得到自定义的progressDialog
	 */
	private static Dialog createLoadingDialog(Context con, String msg,
			boolean cancel) {
		
		LayoutInflater inflater = LayoutInflater.from(con);
		// Inflated without a parent, and only its inner solnetia_loading layout later becomes the
		// dialog content.
		View v = inflater.inflate(solnetia_GetResId.GetId(con, "solnetia_loading_1", "layout"), null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(solnetia_GetResId.GetId(
				con, "solnetia_loading", "id"));// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(solnetia_GetResId
				.GetId(con, "solnetia_loadingimg", "id"));
		TextView tipTextView = (TextView) v.findViewById(solnetia_GetResId.GetId(
				con, "solnetia_loadingmsg", "id"));// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(con,
				solnetia_GetResId.GetId(con, "solnetia_loading_anim", "anim"));
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		/*
		 * 如果指定的信息为空就隐藏掉提示消息，否则将其设置为自定义的信息
		 */
		if (msg == null) {
			// A null message hides the text view. An empty string still leaves it visible, showing
			// blank.
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
		}
		/*
		 * 创建自定义的对话框，并指定对话框的样式
		 */
		Dialog loadingDialog = new Dialog(con, solnetia_GetResId.GetId(con,
				"solnetia_loading_style_1", "style"));
		// A dim amount of zero leaves the screen behind the spinner undarkened.
		loadingDialog.getWindow().setDimAmount(0f); 
		// cancel decides whether the back key can dismiss the spinner.
		loadingDialog.setCancelable(cancel);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	public static void show_Loading( Context con,String msg,boolean cancel){

		// The old dialog is dismissed first, so repeated calls never stack spinners.
		if(mDialog != null){
			try{
				mDialog.dismiss();
				mDialog = null;
			}catch(Exception ex){

			}

		}
		Logs.i("info", "msg == "+msg+", con == "+con);
		try{

			mDialog = createLoadingDialog( con, msg,cancel);
			mDialog.show(); 
	
		}catch (Exception ex) {
			
		}
	

	}
	
	public static void stop_Loading(){
		
		// When the activity is gone or finishing, the dismiss is skipped and mDialog stays set.
		// The next show_Loading then dismisses it before showing a new one.
		if(mDialog != null && solnetia_Entry_Model.mActivity != null && !solnetia_Entry_Model.mActivity.isFinishing()){

			try{
				mDialog.dismiss();
				mDialog = null;
			}catch(Exception ex){

			}

		}
	}

}
