/*
 * Wraps android.util.Log, adding a "[Class:method:line]: " prefix that names the caller. w, d, i
 * and v print only when isShowLog or isShowLog_1 is true, while e always prints. getLocation walks
 * the current stack, skips until it reaches frames of Logs and returns the first frame after them.
 */
package solnetia.tools.android.logs;

import android.text.TextUtils;
import android.util.Log;

public class Logs {
		public static boolean isShowLog_1 = false;
	public  static boolean isShowLog = false;

	public static void w(String tag, String msg) { 
		if (isShowLog||isShowLog_1) 
			Log.w(tag,getLocation()+ msg);
	}


	public static void e(String tag, String msg) {

			Log.e(tag, getLocation() + msg);
	}


	public static void d(String tag, String msg) {
		if (isShowLog||isShowLog_1)  
			Log.d(tag,getLocation()+ msg);

	}


	public static void i(String tag, String msg) { 
		if (isShowLog||isShowLog_1) 
			Log.i(tag, getLocation()+msg);

	}


	public static void v(String tag, String msg) {
		if (isShowLog||isShowLog_1) 
			Log.v(tag, getLocation()+msg);

	}
	  private static String getLocation() {
		  final String className = Logs.class.getName();
		  final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		  boolean found = false;

		  for (int i = 0; i < traces.length; i++) {
		    StackTraceElement trace = traces[i];

		    try {
		      if (found) {
		        if (!trace.getClassName().startsWith(className)) {
		          // Loading the class lets getClassName find a simple name; if the load fails, the
		          // frame is skipped.
		          Class<?> clazz = Class.forName(trace.getClassName());
		          return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
		        }
		      } else if (trace.getClassName().startsWith(className)) {
		        found = true;
		        continue;
		      }
		    }
		    catch (ClassNotFoundException e) { }
		  }

		  // Returned when no frame follows the Logs frames.
		  return "[]: ";
		}

		  private static String getClassName(Class<?> clazz) {
		    if (clazz != null) {
		      if (!TextUtils.isEmpty(clazz.getSimpleName())) {
		        return clazz.getSimpleName();
		      }

		      // Anonymous classes have an empty simple name, so the name of the enclosing class is
		      // used instead.
		      return getClassName(clazz.getEnclosingClass());
		    }

		    return "";
		  }


}
