/*
 * Checks a server for a newer app version and, if one is offered, shows a dialog that lets the
 * user download it in a browser or put it off. checkUpdate fetches and decrypts the reply on a
 * worker thread, then posts to mHandler so showUpdateDialog and UpdateDialog run on the handler's
 * thread. A forced update ends in UpdateCallback.exit whichever button is pressed. An optional
 * update can be muted per version through a shared-preferences entry, and the solnetia_Statics
 * flags are updated around the dialog.
 */
package sdk.android.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.http.solnetia_Go_Http;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.phoneinfo.DK_GetPhoneInfo;
import solnetia.tools.android.secret.DK_CreateSecret;

public class UpdateManager {

	private Context mContext;
	private UpdateDialog mUpdateDialog;

	private UpdateCallback mUpdateCallback;
	
	/**
	 * Created with the no-argument constructor, so it is tied to the looper of the thread that
	 * builds the UpdateManager; that thread must have a looper, and the dialog is shown there.
	 */
	private Handler mHandler = new Handler();
	
	
	/**
	 * Runs the request off the calling thread; any exception, such as a missing JSON key or a
	 * reply that will not decrypt or parse, is only printed and no dialog appears.
	 */
	public void checkUpdate(final String url)
	{
		new Thread()
		{
			public void run()
			{
				solnetia_Entry_Model model = solnetia_Entry_Model.getInstance();
				String sendData = model.getRequestParams(1, null);
				//http 请求
				solnetia_Go_Http http = new solnetia_Go_Http(mContext);
				String desResponse = http.Get_HttpString(url, sendData, false, true, solnetia_Statics.getHeader(), 0);
				String response = DK_CreateSecret.DecryptByDESFromStringKey(desResponse, solnetia_Statics.SecretKey);
				try {
					Logs.i("info", "checkUpdate desResponse:"+response );
					JSONObject json = new JSONObject(response);
					final String status = json.getString("status");
					// Only status "0" is treated as success; any other status is logged and
					// nothing else happens.
					if("0".equals(status))
					{
						
						boolean forceUpdate = false;
						String code = json.getString("code");
						final String updateUrl = json.getString("url");
						//描述内容为html内容
						final String description = json.getString("description");
						final String version = json.getString("version");
						final String fileSize = json.getString("fileSize");
						// Code "2" gives an optional update and "1" a forced one; any other code
						// means no update, so the pending flag is cleared and the thread ends.
						if("2".equals(code))
						{
							forceUpdate = false;
						}
						else if("1".equals(code))
						{
							forceUpdate = true;
						}
						else
						{
							solnetia_Statics.solnetia_IsUpdate = false;
							return;
						}
						
						Logs.i("info", "check update,forceUpdate:"+forceUpdate );
						final UpdateInfo info = new UpdateInfo();
						info.forceUpdate = forceUpdate;
						info.updateUrl = updateUrl;
						info.htmlData = description;
						info.newVersionName = version;
						info.fileSize = fileSize;
						// The dialog must be built on the handler's thread rather than this worker
						// thread.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								showUpdateDialog(info);
							}
						});
						
					}
					else
					{
						Logs.e("info", "check update error,status:"+status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * The callback may be null; every call to exit checks for null first.
	 */
	public UpdateManager(Context context,UpdateCallback callback) {
		this.mContext = context;
		this.mUpdateCallback = callback;
	}

	/**
	 * 更新信息描述类
	 */
	private class UpdateInfo {
		public boolean forceUpdate;
		public String htmlData;
		public String updateUrl;
		public String newVersionName;
		public String fileSize;
	}
	

	
	private void showUpdateDialog(UpdateInfo info)
	{
		
		Logs.d("info", "start showUpdateDialog");
		// Only an optional update can be muted; a forced update always shows. For example, a
		// stored "1.2" with a new version "1.2" returns early, while a new "1.3" shows the dialog.
		// With nothing stored the result is null, so the dialog shows.
		if (!info.forceUpdate) {
			// 非强制更新,判断是否设置不提示

			String notToastVersion = getNotToastVersion();
			if (notToastVersion != null
					&& notToastVersion.equals(info.newVersionName)) {
				// 设置了不提示并且此版本号已存在
				Logs.e("info", "lastNotToastVersion:" + notToastVersion + " newversion:"
						+ info.newVersionName);
				return;
			}
		}
		// Marks an update prompt as pending; onClick clears it again.
		solnetia_Statics.solnetia_IsUpdate = true;
		mUpdateDialog = new UpdateDialog(mContext);
		
		
		// setUpdateInfo must come before show, because onCreate runs during the first show and
		// reads mUpdateInfo.
		mUpdateDialog.setUpdateInfo(info).show();
	}


	/**
	 * 更新dialog
	 */
	private class UpdateDialog extends Dialog implements View.OnClickListener {

		private UpdateInfo mUpdateInfo;
		private CheckBox mNeverToastCheckBox;

		public UpdateDialog(Context context) {
			super(context,solnetia_GetResId.GetId(context, "solnetia_dialog_style_notitle", "style"));
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(solnetia_GetResId.GetId(mContext, "solnetia_new_update_dialog", "layout") );

			mNeverToastCheckBox = (CheckBox) findViewById(solnetia_GetResId.GetId(mContext, "never_toast", "id") );
			TextView textView = (TextView) findViewById(solnetia_GetResId.GetId(mContext, "toast_text", "id") );
			textView.setText(Html.fromHtml(mUpdateInfo.htmlData));
			findViewById(solnetia_GetResId.GetId(mContext, "update_now", "id") ).setOnClickListener(this);
			Button laterBtn = (Button) findViewById(solnetia_GetResId.GetId(mContext, "update_later", "id") );
			laterBtn.setOnClickListener(this);

			// In a forced update the "later" button becomes an exit button, and the mute checkbox
			// is hidden because muting does not apply.
			if (mUpdateInfo.forceUpdate) {
				laterBtn.setText(solnetia_GetResId.GetId(mContext, "solnetia_update_exit", "string") );
				mNeverToastCheckBox.setVisibility(View.GONE);
			}
			
			((TextView)findViewById(solnetia_GetResId.GetId(mContext, "version_size", "id") )).setText(mContext.getString(solnetia_GetResId.GetId(mContext, "solnetia_update_version_size", "string"), mUpdateInfo.newVersionName, mUpdateInfo.fileSize));
			// The dialog cannot be dismissed with the back key, so the user must pick one of the
			// two buttons.
			setCancelable(false);
		}

		public Dialog setUpdateInfo(UpdateInfo info) {
			mUpdateInfo = info;
			return this;
		}

		/**
		 * Valid only after onCreate, because the checkbox is looked up there.
		 */
		public boolean isSelectedNotToast() {
			return mNeverToastCheckBox.isChecked();
		}

		public void confirmUpdate() {
			// For a forced update the dialog is not dismissed; the download starts and the host is
			// told to exit.
			if (mUpdateInfo.forceUpdate) {
				// 直接跳转下载
				
				startDownload(mUpdateInfo.updateUrl);
				if(mUpdateCallback!=null)
					mUpdateCallback.exit();
			} else {
				// Off wifi, a second confirmation is shown first; the checkbox state is captured
				// now and saved only if the user confirms there.
				if(!isUsingWifi()){
					showConfirmNetworkDialog(mUpdateInfo, isSelectedNotToast());
					return;
				}
				if (isSelectedNotToast()) {
					setNotToastVersion(mUpdateInfo.newVersionName);
				}

				startDownload(mUpdateInfo.updateUrl);
				dismiss();

				// The login flag is cleared before calling login, so a later dialog does not
				// trigger login a second time.
				if (solnetia_Statics.solnetia_IsUpdate_Login) {
					solnetia_Statics.solnetia_IsUpdate_Login = false;
					solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_Login();
				}
			}
		}
		
		private void showConfirmNetworkDialog(final UpdateInfo info, final boolean isSelectedNotToast) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(solnetia_GetResId.GetString(mContext,"solnetia_dialog_update_title"));
			builder.setMessage(solnetia_GetResId.GetString(mContext, "solnetia_update_tip_newworktype"));
			builder.setPositiveButton(solnetia_GetResId.GetString(mContext, "solnetia_dialog_confirm"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							if (isSelectedNotToast) {
								setNotToastVersion(mUpdateInfo.newVersionName);
							}



							startDownload(mUpdateInfo.updateUrl);
							dismiss();
							if (solnetia_Statics.solnetia_IsUpdate_Login) {
								solnetia_Statics.solnetia_IsUpdate_Login = false;
								solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_Login();
							}
						}

					});
			// Cancel has no listener, so it only closes this alert and leaves the update dialog
			// open.
			builder.setNegativeButton(solnetia_GetResId.GetString(mContext, "solnetia_dialog_cancel"),
					null);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true consumes back, menu and search, so only the two buttons can
					// close the alert.
					if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_SEARCH)
					{
						
						return true;
					}
					return false;
				}
			});
			builder.setCancelable(false);
			builder.show();
			
		}

		public void cancelUpdate() {
			// "Later" on a forced update means exit, not postpone.
			if (mUpdateInfo.forceUpdate) {
				if(mUpdateCallback!=null)
					mUpdateCallback.exit();
			} else {
				if (isSelectedNotToast()) {
					setNotToastVersion(mUpdateInfo.newVersionName);
				}

				dismiss();
				if (solnetia_Statics.solnetia_IsUpdate_Login) {
					solnetia_Statics.solnetia_IsUpdate_Login = false;
					solnetia_Entry
					.getInstance(solnetia_Entry_Model.mActivity)
					.solnetia_Login();
				}
			}
		}

		@Override
		public void onClick(View v) {

			View titleView = findViewById(solnetia_GetResId.GetId(mContext, "update_title", "id") );
			Logs.i("info", "update dialog width:"+titleView.getWidth() );
			
			// The pending flag is cleared before either action runs, including the forced path,
			// which does not dismiss the dialog.
			solnetia_Statics.solnetia_IsUpdate = false;
			// Button ids are looked up by resource name, so they must match the ids in the layout.
			if (v.getId() == solnetia_GetResId.GetId(mContext, "update_later", "id") ) {
				cancelUpdate();
			} else if (v.getId() == solnetia_GetResId.GetId(mContext, "update_now", "id") ) {
				confirmUpdate();
			}
		}
	}
	
	
	private boolean isUsingWifi()
	{
		// Checks the network state through solnetia_Entry_Model.mActivity rather than mContext.
		return DK_GetPhoneInfo.getInstance(solnetia_Entry_Model.mActivity).WifiNetIsEnable();
	}
	
	/**
	 * 跳转到浏览器下载
	 * 
	 * @param url
	 */
	private void startDownload(String url) {
		// Passes the server URL unchanged to whichever app handles ACTION_VIEW, usually a browser.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		mContext.startActivity(intent);  
		
	}

	/**
	 * 设置不提示版本号
	 * 
	 * @param versionName
	 */
	private void setNotToastVersion(String versionName) {

		// commit writes synchronously, so the muted version is stored before the download or login
		// that follows.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(PREF_NOT_TOAST_VERSION, versionName).commit();

	}

	/**
	 * 获取不提示版本的版本号
	 */
	private String getNotToastVersion() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_NOT_TOAST_VERSION, null);
	}

	/**
	 * Key holding the single muted version name; a new mute replaces the old one.
	 */
	private final String PREF_NOT_TOAST_VERSION = "solnetia_not_toast_version";

	public static interface UpdateCallback {
		void exit();
	}

	public void onDestroy() {
		// The null check and reset mean a second call, or a call before any dialog was shown, does
		// nothing.
		if (mUpdateDialog != null) {
			mUpdateDialog.dismiss();
			mUpdateDialog = null;
		}
	}
}
