package sdk.android.view;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import sdk.android.pay.EntryModel;

public class ToastHelper {
	public static boolean showToast = true;
	public static Context mContext;
	public static String mText;
	public static int mDuration;

	private static Runnable run = new Runnable() {

		@Override
		public void run() {

			Looper.prepare();
			Toast.makeText(mContext, mText, mDuration).show();
			Looper.loop();

		}
	};

	public static void makeText(Context context, String text, int duration) {
		if (showToast) {

			mContext = context;
			mText = text;
			mDuration = duration;

			new Thread(run).start();

		}
	}

	public static void makeText_ex(String text, int duration) {
		if (showToast) {

			mContext = EntryModel.mActivity;
			mText = text;
			mDuration = duration;

			new Thread(run).start();

		}
	}
}
