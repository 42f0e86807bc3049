/*
 * Owns the SQLite file that holds the UserInfo account table. onCreate builds the table inside a
 * transaction. onUpgrade either hands older schemas to solnetia_UserInfo.SqlUpdateVer3 or drops the
 * table, and then always re-runs onCreate.
 */
package gamesdk.android.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import solnetia.android.info.solnetia_UserInfo;
import solnetia.tools.android.logs.Logs;

public class SdkSQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open; at 4, existing
	 * databases arrive there with old versions 1 to 3.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "solnetia_sdk.db";
	
	public static final String LOG_TAG = "solnetia_SQLiteOpenHelper";
	
	public SdkSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

	public SdkSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String strSql = "";
			// Logs text identical to the statement built next, so a schema change has to be made
			// in both places.
			Logs.i("info", " ===     create table if not exists " + "UserInfo(_id integer primary key autoincrement," + "userid text not null unique," + "userpwd text," + "usertoken text not null," + "user_other text," + "usertoken_other text," + "useremail text," + "usertype integer," + "userheadurl text," + "userlogintype text," + "username text," + "usernick text," + "userphone text," + "userautologin text," + "updatetime text," + "userloginflag integer" + ");"
					);
			// userid is unique and not null and usertoken is not null, so inserts that break
			// either rule fail; "if not exists" makes a repeat call harmless when the table
			// already exists.
			strSql = "create table if not exists " + "UserInfo(_id integer primary key autoincrement," + "userid text not null unique," + "userpwd text," + "usertoken text not null," + "user_other text,"
					+ "usertoken_other text," + "useremail text," + "usertype integer," + "userheadurl text," + "userlogintype text," + "username text," + "usernick text," + "userphone text," + "userautologin text," + "updatetime text," + "userloginflag integer" + ");"
					;
			
			db.execSQL(strSql);
			db.setTransactionSuccessful();
		}
		finally {
			// Commits only if setTransactionSuccessful ran; if execSQL throws, the work is rolled
			// back and the exception propagates.
			db.endTransaction();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			if (oldVersion == 0
					|| oldVersion == 1
					|| oldVersion == 2
					|| oldVersion == 3
			) {
				Logs.i("info", "  oldVersion = " + oldVersion);
				solnetia_UserInfo.SqlUpdateVer3(db);
			}
			else {
				db.execSQL("DROP TABLE IF EXISTS " + "UserInfo");
			}
		}
		// Runs on every upgrade path so the table exists even after the DROP branch.
		onCreate(db);
	}
	
}
