/*
 * One-shot 5 s countdown started at init: when neither init result cancels it first, the
 * listener decides the privacy consent without waiting any longer.
 */
package solnetia.android.pay;

import android.os.Handler;
import android.os.Looper;

public class solnetia_Init_ProtocolCountDown {
	private static final long PROTOCOL_TIMEOUT = 5 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final OnCountDownCompleteListener mListener;

	private final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			mListener.onComplete_Success();
		}
	};

	public solnetia_Init_ProtocolCountDown(OnCountDownCompleteListener listener) {
		mListener = listener;
	}

	public void startProtocolCountDown() {
		mHandler.postDelayed(mTimer, PROTOCOL_TIMEOUT);
	}

	public void cancelTimer5S() {
		mHandler.removeCallbacks(mTimer);
	}

	public interface OnCountDownCompleteListener {
		void onComplete_Success();
	}
}
