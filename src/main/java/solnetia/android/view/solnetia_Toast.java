/*
 * Posts toasts to the main looper, so callers on any thread can show them. The last context, text
 * and duration are kept in static fields. The showToast flag silences both entry points.
 */
package solnetia.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import solnetia.android.pay.solnetia_Entry_Model;

public class solnetia_Toast {
	public static boolean showToast = true;
	public static Context mContext;
	public static String mText;
	public static int mDuration;

	private static Runnable showTask(final Context context, final String text, final int duration) {
		return new Runnable() {

			@Override
			public void run() {

				Toast.makeText(context, text, duration).show();

			}
		};
	}

	public static void makeText(Context context, String text, int duration) {
		if (showToast) {

			mContext = context;
			mText = text;
			mDuration = duration;

			// The toast is made only when the main looper runs the posted task, not during this
			// call.
			new Handler(Looper.getMainLooper()).post(showTask(context, text, duration));

		}
	}

	public static void makeText_ex(String text, int duration) {
		if (showToast) {

			mContext = solnetia_Entry_Model.mActivity;
			mText = text;
			mDuration = duration;

			// Uses the SDK activity as the context, which is also what gets stored in mContext.
			new Handler(Looper.getMainLooper()).post(showTask(solnetia_Entry_Model.mActivity, text, duration));

		}
	}
}
