/*
 * Wraps SQLiteOpenHelper so a caller can pass, at construction, a list of tables as name and
 * column-definition pairs, and later set a list of tables to drop. onCreate runs one create
 * statement per pair and logs and skips any that fail. onUpgrade drops the listed tables and
 * reruns onCreate, but does nothing when no drop list was set. The drop list must be set before
 * the database is first opened, because onUpgrade runs inside that open call.
 */
package solnetia.tools.android.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import solnetia.tools.android.logs.Logs;

/**	此类用于获取sqlite数据库的帮助类
 *
 */
public class DK_DataBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Each row holds the table name at index 0 and the column definitions at index 1, which
	 * onCreate splices into a create table statement.
	 */
	private String dk_dbinfo[][];//此数组用于存放创建表时的表名及参数
	private String dk_droptable_name[];
	/**	构造器
	  * @param dk_dbinfo：数组，存放的是要创建的表名及参数
	 */
	public DK_DataBaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, String dk_dbinfo[][])
	{
		super(context, dbName, factory, version);
		this.dk_dbinfo = dk_dbinfo;
		Logs.i("solnetia_db", "new DK_DataBaseHelper() is OK, dbname == " + dbName + ", dbversion == " + version);
	}

	/**	产生一个新的数据库(创建一个新表)，oncreate() 将在SQLiteOpenHelper.getWriteableDatabase() or getReadableDatabase() 被调用
	 *
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Logs.i("solnetia_db","DK_DataBaseHelper onCreate method is Running...");
        if(dk_dbinfo!=null)
        {
        	int i = 0;
			for (;i<dk_dbinfo.length; i++)
			{
        		try
        		{
					db.execSQL("create table " + dk_dbinfo[i][0] + " (" + dk_dbinfo[i][1] + ");");
					Logs.i("solnetia_db","create table[" + i +"] is OK");
				}
        		catch (SQLException e)
        		{
					Logs.e("solnetia_db", "create table[" + i +"] is Fail");
				}
			}
        }
	}

	/**	当数据库版本升级时调用此方法
	 *
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logs.i("solnetia_db","DK_DataBaseHelper onUpgrade method is Running, oldVersion == "  +oldVersion + ", newVersion == " + newVersion);
		if(dk_droptable_name!=null)
		{
			for (int i = 0; i < dk_droptable_name.length; i++)
			{
				db.execSQL("drop table if exists "+ dk_droptable_name[i]);
			}
			// Tables left off the drop list still exist, so their create statements fail here and
			// are only logged.
			onCreate(db);
		}
	}
	/**	设置onUpgrade的时候要删除的表
	 * @param droptablename
	 */
	public void setDropTableName(String droptablename[])
	{
		this.dk_droptable_name = droptablename;
	}
}
