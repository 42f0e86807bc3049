/*
 * The signed-in user of this session; nothing signs in in this build, so its values stay empty.
 * SqlUpdateVer3 brings an older UserInfo account table up to the current columns, keeping its
 * rows.
 */
package solnetia.android.info;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

public class solnetia_UserInfo {
	/** Columns SdkSQLiteOpenHelper creates after _id, userid and usertoken, with their types. */
	private static final String[][] UserInfo_Columns = {
			{"userpwd", "text"}, {"user_other", "text"}, {"usertoken_other", "text"},
			{"useremail", "text"}, {"usertype", "integer"}, {"userheadurl", "text"},
			{"userlogintype", "text"}, {"username", "text"}, {"usernick", "text"},
			{"userphone", "text"}, {"userautologin", "text"}, {"updatetime", "text"},
			{"userloginflag", "integer"},
	};

	private String userID;
	private String userToken;
	private String userLoginType;

	public String getUserID() {
		return userID;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getUserLoginType() {
		return userLoginType;
	}

	/**
	 * Adds each current column an older UserInfo table lacks; its rows stay as they are. A
	 * database without the table is left alone, and onCreate then makes it.
	 */
	public static void SqlUpdateVer3(SQLiteDatabase db) {
		HashSet<String> columns = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(UserInfo)", null);
		while (cursor.moveToNext()) {
			columns.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		if (columns.isEmpty()) {
			return;
		}
		for (String[] column : UserInfo_Columns) {
			if (!columns.contains(column[0])) {
				db.execSQL("ALTER TABLE UserInfo ADD COLUMN " + column[0] + " " + column[1]);
			}
		}
	}
}
