/*
 * Looks up the app's resources by name, so the SDK code needs no generated R class of its own.
 */
package solnetia.android.pay;

import android.content.Context;

public class solnetia_GetResId {

	/**
	 * Resource id of name in type ("layout", "id", "string", "style", "color", "anim", ...) of
	 * the app's package; 0 when there is none.
	 */
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		return context.getString(GetId(context, name, "string"));
	}
}
