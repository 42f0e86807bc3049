/*
 * Watches the base SDK init request: when solnetia_Init_Net has no answer within the timeout, a
 * baseinit_timeout sdk-act log records it; the request itself goes on.
 */
package solnetia.android.pay;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class solnetia_Init_Data {
	private static final long INIT_TIMEOUT = 15 * 1000;
	private static solnetia_Init_Data instance;

	/** Set by solnetia_Init_Net when its answer arrives, so the countdown then does nothing. */
	public volatile boolean mInitAnswered;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			if (!mInitAnswered) {
				HashMap<String, Object> logValue = new HashMap<>();
				logValue.put("eventKey", "baseinit_timeout");
				logValue.put("eventParams", "");
				solnetia_Entry.getInstance(solnetia_Entry_Model.mActivity).solnetia_SendGameInfoLog("118", "sdk-act", logValue);
			}
		}
	};

	public static synchronized solnetia_Init_Data getInstance() {
		if (instance == null) {
			instance = new solnetia_Init_Data();
		}
		return instance;
	}

	public void startInitCountDown() {
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, INIT_TIMEOUT);
	}
}
