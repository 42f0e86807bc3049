/*
 * Holds one SQLiteDatabase that every query, insert, update and delete method works on, so an Open
 * method must run before them, and CloseDB releases it. The database comes either from app storage
 * through DK_DataBaseHelper, or from a file under external storage opened directly, where this
 * class does its own version check, drops and table creation. The drop list from setDropTableName
 * is only read when a database is opened, so it must be set first. Renaming, backup, listing and
 * deletion work on database files through the Context or a path and need no open database.
 */
package solnetia.tools.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import solnetia.tools.android.logs.Logs;

/**	此类用于操作sqlite数据库。
 *
 */
public class DK_UseSqlLite
{
	public static final String	TAG	= "solnetia_db";
	private DK_DataBaseHelper dk_databasehelper;
	/**
	 * Set by the last Open call and cleared by CloseDB; when it is null, the methods that wrap
	 * their database calls in try return null or false, while AddDatatoDB, AddDatastoDB and
	 * OperateSQL throw a NullPointerException.
	 */
	private SQLiteDatabase dk_sqllitedatabase;
	private Context dk_context;
	private File file_db , file_path;
	/**
	 * Null unless setDropTableName was called; a later call does not reach a helper that an Open
	 * method has already created.
	 */
	private String dk_droptable_name[] = null;
	/**	构造函数
	 * @param context
	 */
	public DK_UseSqlLite(Context context)//		构造函数
	{
		this.dk_context = context;
	}

	/**	以一个可读可写的权限打开指定的数据库
	 * @param dbName；数据库的名字
	 * @param dbVersion；数据库的版本
	 * @param dbinfo；数据库的表即字段等属性
	 */
	public void OpenWriteDB(String dbName, int dbVersion, String dbinfo[][])//以可读、可写的方式打开相应的数据库
	{
		dk_databasehelper = new DK_DataBaseHelper(dk_context, dbName, null, dbVersion, dbinfo);
		// The drop list is handed over before the next line opens the database, because the
		// helper's onUpgrade runs inside that open call.
		dk_databasehelper.setDropTableName(dk_droptable_name);
		dk_sqllitedatabase = dk_databasehelper.getWritableDatabase();
	}

	/**	以一个可读的权限打开与之相应的数据库
	 * @param dbName；数据库的名字
	 * @param dbVersion；数据库的版本
	 * @param dbinfo；数据库的表即字段等属性
	 */
	public void OpenReadDB(String dbName, int dbVersion, String dbinfo[][])//以可读的方式打开相应的数据库
	{
		dk_databasehelper = new DK_DataBaseHelper(dk_context, dbName, null, dbVersion, dbinfo);
		dk_databasehelper.setDropTableName(dk_droptable_name);
		// Even a read-only open can run onCreate or onUpgrade when the database is new or its
		// stored version differs.
		dk_sqllitedatabase = dk_databasehelper.getReadableDatabase();
	}

	/**	将数据库存储在SD卡上
	 * @param path:数据库在SD卡上的目录
	 * @param db_name：数据库的名字，内部会打开这个数据库
	 * @param dbVersion：数据库的版本号
	 * @param dbinfo：数据库的表即字段等属性
	 */
	public void OpenDBFromSD(String path, String db_name, int dbVersion, String dbinfo[][])//将数据库存放到sd上
	{
		try
		{
			// path is appended as is and db_name is appended right after it, so path needs both
			// leading and trailing separators; for example, /app/db/ and data.db give the external
			// root followed by /app/db/data.db.
			String mpath = Environment.getExternalStorageDirectory().toString()+path;
			file_path = new File(mpath);
			Logs.i(TAG, "path + db_name   ==   " + mpath + db_name);
			file_db = new File(mpath + db_name);
			if(!file_path.exists())
			{
				file_path.mkdirs();
			}
			// A failed createNewFile is only logged, and opening goes ahead anyway.
			if (!file_db.exists())
			{
				try
				{
					file_db.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Logs.e(TAG, "CreateNewFile is Error");
				}
			}
			dk_sqllitedatabase = SQLiteDatabase.openOrCreateDatabase(file_db, null);
			// A new, empty file reports version 0, so opening it with dbVersion 1 counts as an
			// upgrade: the listed tables are dropped (none exist yet) and every table in dbinfo is
			// created, while an equal version skips both steps.
			int oldversion = dk_sqllitedatabase.getVersion();
			boolean isupgrade = false;
			Logs.i(TAG, "oldversion  ==  " + oldversion);
			if( oldversion != dbVersion)
			{
				isupgrade = true;
	           	if(dk_droptable_name!=null)//删除指定表
	           	{
	           		for (int i = 0; i < dk_droptable_name.length; i++)
	           		{
	           			dk_sqllitedatabase.execSQL("drop table if exists " + dk_droptable_name[i]);
	           		}
	           	}
           	}
			// The version is stored before the tables are created, so a failed create is logged
			// but is not retried on the next open. When dbinfo is null, the version is never
			// stored, so the listed tables are dropped again on every open. Tables left off the
			// drop list still exist, so their create fails and is logged.
			if(dbinfo != null && dk_sqllitedatabase != null && isupgrade)
			{
				dk_sqllitedatabase.setVersion(dbVersion);
				for (int i = 0; i < dbinfo.length; i++)
		        {
		        	try
		        	{
						dk_sqllitedatabase.execSQL("create table " + dbinfo[i][0] + " (" + dbinfo[i][1] + ");");
						Logs.i(TAG,"create table[" + i +"] is OK");
					}
		        	catch (SQLException x)
		        	{
		        		Logs.e(TAG, "create table[" + i +"] is Fail, e == " + x);
					}
		        }
			}
		}
		catch (Exception e)
		{
			// Any failure in the sequence is only logged, leaving the field null or holding a
			// database whose tables may not be set up.
			Logs.e(TAG, "openOrCreateDatabase is Error, e == " + e);
		}
	}

	/**	设置onUpgrade的时候要删除的表
	 * @param droptablename
	 */
	public void setDropTableName(String droptablename[])
	{
		this.dk_droptable_name = droptablename;
	}

	/**	关闭连接把手机上的数据库
	 *
	 */
	public void CloseDB()
	{
		// The database is closed before the helper, and both fields are nulled, so CloseDB can be
		// called twice and a later Open starts fresh.
		if(dk_sqllitedatabase!=null)
    	{
			if (dk_sqllitedatabase.isOpen())//判断是否关闭
			{
				dk_sqllitedatabase.close();
			}
    		dk_sqllitedatabase = null;
    	}
		if(dk_databasehelper != null)
		{
			dk_databasehelper.close();
			dk_databasehelper = null;
		}
	}

	/**	从数据库中选择查询
	 * @param String TABLE_NAME，表名；
	 * @param String[] columns，要选定的列；
	 * @param String selection，要查询的列，组合字段；
	 * @param String[] selectionArgs，根据所选列查找的条件；
	 * @param String groupBy，分组字段
	 * @param String having，分组后的过滤条件
	 * @param String orderBy，排序依据
	 * @param String limit，返回行数的限制
	 * @return Cursor，返回有对应的数据，如有异常，返回空
	 */
	public Cursor QueryDB(String TABLE_NAME, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,String limit)
	{
		Cursor cursor = null;
		try
		{
			// Returns null on any failure, including when no database is open; the caller must
			// close a returned cursor.
			cursor = dk_sqllitedatabase.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
		}
		catch (Exception e)
		{
			Logs.e(TAG, "QueryDB is fail, e == " + e);
		}
		return cursor;
	}

	/**	SQL语句查询
	 * @param string sqlstring,SQL语句
	 * @return Cursor,返回相应的Cursor，如有异常，反悔空
	 */

	public Cursor RawQueryDB(String sqlstring)
	{
		Cursor cursor = null;
		try
		{
			// No arguments are bound, so every value must already be written into sqlstring; null
			// comes back on failure.
			cursor = dk_sqllitedatabase.rawQuery(sqlstring, null);
		}
		catch (Exception e)
		{
			Logs.e(TAG, "RawQueryDB is fail, e == " + e);
		}
		return cursor;
	}



	/**	在数据库中添加一条数据
	 * @param ContentValues contentValues，存放数据的
	 * @param String TABLE_NAME，要操作的表名
	 * @return long,新插入行的id，如果不成功，返回-1；
	 */
	public long AddDatatoDB(ContentValues contentValues, String TABLE_NAME)
	{
		long id = -1;
		// insert reports failure by returning -1 rather than throwing, so the transaction is
		// marked successful either way; endTransaction in finally runs on every return path,
		// including the early ones.
		dk_sqllitedatabase.beginTransaction();
		try
		{
			id = dk_sqllitedatabase.insert(TABLE_NAME, null, contentValues);
			dk_sqllitedatabase.setTransactionSuccessful();
			if(id == -1)
			{
				Logs.e(TAG,"Add data is fail,id == " + id);
				return id;
			}
		}
		catch (Exception e)
		{
			Logs.e(TAG,"Exception, e == " + e);
			return -1;
		}
		finally
		{
			dk_sqllitedatabase.endTransaction();
		}
        return id;
	}

	/**	在数据库中一次性添加多条数据
	 * @param contentValues，数据以String的形式存放在contentValues里面；
	 * @param TABLE_NAME，要操作的表名；
	 * @return boolean，真或假，返回成功或者失败
	 */
	public boolean AddDatastoDB(List<ContentValues> contentValues, String TABLE_NAME)
	{
		long id = -1;
		dk_sqllitedatabase.beginTransaction();
		try
		{
			// All rows share one transaction. The first insert that returns a negative id makes
			// the method return false before setTransactionSuccessful, so endTransaction rolls
			// back every earlier row; with three rows and a failure on the second, the first row
			// is not kept either. An empty list commits nothing and returns true.
			int conlen = contentValues.size();
			for (int i = 0; i < conlen; i++)
			{
				id = dk_sqllitedatabase.insert(TABLE_NAME, null, contentValues.get(i));
				if(id < 0)
				{
					return false;
				}
			}
			dk_sqllitedatabase.setTransactionSuccessful();
			return true;
		}
		catch (Exception e)
		{
			Logs.e(TAG,"Exception, e == " + e);
			return false;
		}
		finally
		{
			dk_sqllitedatabase.endTransaction();
		}
	}

	/**	从数据库中删除数据
	 * @param string sqlstring,删除数据所要执行的操作语句
	 * @return boolean,如果删除成功，返回true，不成功，返回false
	 */
	public boolean DeleteDataFromDB(String sqlstring)//从数据库中删除数据
	{
		boolean isOk = false;
		try
		{
			// Runs any SQL, not just deletes, and returns true whenever it does not throw, even if
			// no row matched.
			dk_sqllitedatabase.execSQL(sqlstring);
			isOk = true;
		}
		catch (Exception e)
		{
			Logs.e(TAG, "DeleteDataFromDB, Exception e == " + e);
		}
		return isOk;
	}

	/**	从数据库中删除数据
	 * @param String TABLENAME,要操作的表名
	 * @param String column,条件所在的列名
	 * @param String value,条件列对应的值
	 * @return boolean,如果删除成功，返回true，不成功，返回false
	 */
	public boolean DeleteDataFromDB(String TABLENAME, String column, String value)//从数据库中删除数据
	{
		boolean isOk = false;
		int count = -1;
		try
		{
			// False covers both a failed delete and a delete that matched no row.
			count =  dk_sqllitedatabase.delete(TABLENAME, column + "=?", new String[]{value});//删除表中的数据;
			if(count>0)
			{
				isOk = true;
			}
		}
		catch (Exception e)
		{
			Logs.e(TAG, "DeleteDataFromDB is fail,Exception e == " + e);
		}

		return isOk;
	}

	/**	从数据库中删除数据
	 * @param String TABLENAME,要操作的表名
	 * @param String column,条件所在的列名
	 * @param String []values,条件列对应的值
	 * @return boolean,如果删除成功，返回true，不成功，返回false
	 */
	public boolean DeleteDataFromDB(String TABLENAME, String column, String []values)//从数据库中删除数据
	{
		boolean isOk = false;
		int count = -1;
		try
		{
			// One placeholder is built per value, so three values give column in (?,?,?), each
			// bound in order; true only if at least one row was removed.
			count =  dk_sqllitedatabase.delete(TABLENAME, column + " in (" + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")", values);//删除表中的数据;
			if(count>0)
			{
				isOk = true;
			}
		}
		catch (Exception e)
		{
			Logs.e(TAG, "DeleteDataFromDB is fail, Exception e == " + e);
		}
		return isOk;
	}

	/**	向数据库中更新数据
	 * @param String TABLENAME,要更新的表名
	 * @param String KEY,要操作的元组所在的列名
	 * @param String VALUE,要操作的对应列的值
	 * @param ContentValues values,要更新的数据
	 * @return boolean，是否更新成功
	 */

	public boolean UpdateDataFromDB(String TABLENAME, String KEY, String VALUE, ContentValues values )//更新数据库中的字段
	{
		boolean isOk = false;
		int count = -1;
		try
		{
			// VALUE is bound through the placeholder, but TABLENAME and KEY are joined into the
			// SQL text; true only when at least one row matched.
			count =  dk_sqllitedatabase.update(TABLENAME, values, KEY + "=?", new String[]{VALUE});//更新表中的数据;
			if(count>0)
			{
				isOk = true;
			}
		}
		catch (Exception e)
		{
			Logs.e(TAG, "UpdateDataFromDB is fail, Exception e == " + e);
		}
		return isOk;
	}

	/**	获取所有数据库的名字
	 * @return String[]dbname，数据库的名字集合；
	 */
	public String[] GetDBName()
	{
		String []dbname = dk_context.databaseList();
		for (int i = 0; i < dbname.length; i++)
		{
			Logs.i(TAG,"DBName = " + dbname[i]);
		}
		return dbname;
	}

	/**	重新命名数据库的名字
	 * @param String OLDDBNAME, oldDBName，原来数据库的名字；
	 * @param String NEWDBNAME, newDBName，新的数据库名字；
	 * @return boolean，重新命名是否成功
	 */
	public boolean ReNameDB(String OLDDBNAME, String NEWDBNAME)//重命名
	{
		boolean isOK = false;
		File oldDBName = dk_context.getDatabasePath(OLDDBNAME);
		Logs.i(TAG,"oldDBname AbsolutePath ===  " + oldDBName.getAbsolutePath());
		File newDBName = dk_context.getDatabasePath(NEWDBNAME);
		Logs.i(TAG,"newDBname AbsolutePath ===  " + newDBName.getAbsolutePath());
		// Both names resolve to files in the Context's database directory; renameTo returns false
		// rather than throwing, for example when the old file is missing.
		isOK = oldDBName.renameTo(newDBName);
		if(isOK)
		{
			Logs.i(TAG,"ReNameDB is OK");
		}
		else
		{
			Logs.i(TAG,"ReNameDB is Fail");
		}
		return isOK;
	}

	/**	备份数据库
	 * @param String OLDDBNAME,原数据库的名字
	 * @param String NEWDBNAME,备份数据库的名字；
	 * @return boolean,备份数据库是否成功
	 */
	public boolean BackUpDB(String OLDDBNAME, String NEWDBNAME)
	{
		boolean isOK = false;
		File oldDBName = dk_context.getDatabasePath(OLDDBNAME);
		String newdb = dk_context.getDatabasePath(NEWDBNAME).getAbsolutePath();
		FileInputStream is = null;
		BufferedOutputStream bos = null;
		FileOutputStream os = null;
		try
		{
			is = new FileInputStream(oldDBName);
			os = new FileOutputStream(newdb);
			bos = new BufferedOutputStream(os);
			int len = 0;
			byte []bytes = new byte[128];
			// The file is copied in 128-byte chunks until read signals end of file. The streams
			// are closed inside the try so that success is set only after the buffer has flushed;
			// the finally closes them again to cover the failure path.
			while((len = is.read(bytes))>0)
			{
				bos.write(bytes, 0, len);
			}
			bos.close();
			os.close();
			is.close();
			isOK = true;
		}
		catch (Exception e)
		{
			Logs.e(TAG,"BackUpDB is Fail, e == " + e);
		}
		finally
		{
			try
			{
				if(bos != null) bos.close();
				if(os != null) os.close();
				if(is != null) is.close();
			}
			catch (IOException e)
			{
				Logs.e(TAG,"BackUpDB close is Fail, e == " + e);
			}
		}
		return isOK;
	}

	/**	操作SQL语句
	 * @param String Operation，要操作的SQL语句；
	 */
	public void OperateSQL(String Operation)//操作SQL语句
	{
		// Unlike the other data methods, any SQL error here propagates to the caller.
		dk_sqllitedatabase.execSQL(Operation);
	}

	/**	删除操作数据库中的数据表
	 * @param TABLENAME，要删除的数据表的表名
	 * @return boolean,返回删除是否成功
	 */
	public boolean DeleteTable(String TABLENAME)
	{
		boolean isOk = false;
		try
		{
			// Because of if exists, a missing table also gives true, so true does not mean a table
			// was removed.
			dk_sqllitedatabase.execSQL("drop table if exists "+ TABLENAME);
			isOk = true;
		}
		catch (Exception e)
		{
			Logs.e(TAG,"DeleteTable is fail, e == " + e);
		}
		return isOk;
	}

	/**	删除数据库
	 * @param String dbName,要删除的数据库的数据库名字；
	 * @return boolean，返回删除是否成功
	 */
	public boolean DeleteDB(String dbName)
	{
		boolean isOk = false;
		try
		{
			// A false result from the Context and any exception are both logged, and the method
			// returns false.
			isOk = dk_context.deleteDatabase(dbName);
			if (isOk)
			{
				Logs.i(TAG,"DeleteDB is OK,name == " + dbName);
			}
			else
			{
				Logs.i(TAG,"DeleteDB is fail,name == " + dbName);
			}
		}
		catch (Exception e)
		{
			Logs.e(TAG,"DeleteDB is fail, e == " + e);
		}
		return isOk;
	}

	/**	在SD卡上面的数据库删除
	 * @param fullName，要删除的数据库的路径加名字
	 * @return boolean，返回删除是否成功
	 */
	public boolean DeleteDBFromSD(String fullName)
	{
		boolean isOk = false;
		if(fullName!=null)
		{
			File oldDB = new File(fullName);
			// A missing file counts as a successful delete, so true means the file no longer
			// exists; a null name gives false.
			if (oldDB.exists())
			{
				isOk = oldDB.delete();
			}
			else
			{
				isOk = true;
			}
			if (isOk)
			{
				Logs.i(TAG,"DeleteDBFromSD is OK,name == " + fullName);
			}
			else
			{
				Logs.i(TAG,"DeleteDBFromSD is fail,name == " + fullName);
			}
		}
		else
		{
			Logs.e(TAG,"DeleteDBFromSD is fail,name == " + fullName);
		}
		return isOk;
	}
}
