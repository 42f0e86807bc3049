/*
 * Wraps one SQLiteDatabase for an Android app. The database comes either from the helper
 * (OpenWriteDB or OpenReadDB) or from a file under external storage (OpenDBFromSD), and is held in
 * the shared field mSDB. Nearly every insert, update and delete closes mSDB after its single
 * operation, so callers must call an Open method again before each operation; the queries leave it
 * open, since the Cursor they return reads from it. Failures are
 * logged through Logs under TAG and turned into null, -1 or false rather than thrown, except in
 * OperateSQL. The file helpers work on the app's database directory through the Context and do not
 * use mSDB.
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

public class DK_UseSqlLite_new {
	/**
	 * Built once in the constructor; it supplies mSDB for OpenWriteDB and OpenReadDB and is the
	 * only thing CloseDB closes.
	 */
	private DK_DataBaseHelper mHelper;
	/**
	 * The current connection, replaced by every Open call; methods that use it fail with a
	 * NullPointerException if no Open method has run yet.
	 */
	private SQLiteDatabase mSDB;
	/**
	 * Read by OpenDBFromSD when the stored version differs, and handed to the helper for its
	 * upgrade, so setDropTableName must be called before an Open method; null means no tables are
	 * dropped.
	 */
	private String[] dk_droptable_name = null;
	private File file_path, file_db;
	private Context dk_context;
	public static final String TAG = "solnetia_db";

	public DK_UseSqlLite_new(Context context, String dbName, int version,
			String[][] dbinfo) {
		dk_context = context;
		mHelper = new DK_DataBaseHelper(dk_context, dbName, null,
				version, dbinfo);
	}

	/**
	 * 以可写的方式打开数据库
	 */
	public void OpenWriteDB() {
		mSDB = mHelper.getWritableDatabase();
	}

	/**
	 * 以可读的方式打开数据库
	 */
	public void OpenReadDB() {
		mSDB = mHelper.getReadableDatabase();
	}

	/**
	 * 打开外部存储指定目录上的数据库，版本号变化时删除旧表并创建数据库表。dk_path为相对外部存储根目录的路径，
	 * 比如"/solnetia_sql/"，dk_DB_name为数据库文件名，比如"user.db"
	 * 
	 * @param dk_path
	 * @param dk_DB_name
	 * @param dk_version
	 * @param dbinfo
	 */
	public void OpenDBFromSD(String dk_path, String dk_DB_name, int dk_version,
			String[][] dbinfo) {
		try {
			// 打开指定目录上的数据库
			dk_path = Environment.getExternalStorageDirectory().toString()
					+ dk_path;

			file_path = new File(dk_path);
			Logs.i(TAG, "path + db_name   ==   " + dk_path + dk_DB_name);
			file_db = new File(dk_path + dk_DB_name);

			if (!file_path.exists()) {
				file_path.mkdirs();
			}
			// 如果数据库文件不存在，就创建该文件
			if (!file_db.exists()) {
				try {
					file_db.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Logs.e(TAG, "CreateNewFile is Error");
				}
			}

			mSDB = SQLiteDatabase.openOrCreateDatabase(file_db, null);
			int oldversion = mSDB.getVersion();// 读取数据库版本号
			Logs.i(TAG, "oldversion  ==  " + oldversion);
			boolean isUpdate = false;
			// A brand-new SQLite file reports version 0, so any nonzero dk_version counts as an
			// upgrade and builds the tables, while dk_version 0 on a new file creates nothing.
			if (oldversion != dk_version) {
				isUpdate = true;
				if (dk_droptable_name != null) {
					for (int i = 0; i < dk_droptable_name.length; i++) {

						// 删除旧表
						mSDB.execSQL("drop table if exists "
								+ dk_droptable_name[i]);
					}
				}
			}

			// Returning here skips setVersion, so the stored version stays old and every later
			// open drops the listed tables again.
			if (dbinfo == null) {
				return;
			}
			if (mSDB != null && isUpdate) {
				// The version is stored before the tables are created, so a table that fails to
				// create is logged and not retried on the next open with the same version.
				mSDB.setVersion(dk_version);// 把newversion 设置为当前的数据库版本号
				for (int i = 0; i < dbinfo.length; i++) {
					try {
						// Each row is {name, column definitions}; {"user", "id integer primary
						// key, name text"} yields "create table user (id integer primary key, name
						// text);". There is no "if not exists", so a table that still exists
						// because it was not in the drop list makes this fail and is logged.
						mSDB.execSQL("create table "
								+ dbinfo[i][0] + " ("
								+ dbinfo[i][1] + ");");
						Logs.i(TAG, "create table[" + i + "] is OK");
					} catch (SQLException e) {
						Logs.e(TAG, "create table[" + i + "] is Fail, e == "
								+ e);
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the steps above ends up here and is only logged, leaving mSDB null,
			// open or partly upgraded.
			Logs.e(TAG, "openOrCreateDatabase is Error, e == " + e);
		}
	}

	/**
	 * 设置数据库版本变化时需要删除的表名
	 * 
	 * @param droptablename
	 */
	public void setDropTableName(String[] droptablename) {
		dk_droptable_name = droptablename;
		mHelper.setDropTableName(droptablename);
	}

	/**
	 * 关闭数据库
	 */
	public void CloseDB() {
		// Only the helper's database is closed; a database opened by OpenDBFromSD is closed only
		// by the data methods' own close calls.
		if (null != mHelper) {
			mHelper.close();
		}
	}

	/**
	 * Cursor查询
	 * 
	 * @param tableName
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public Cursor QueryDB(String tableName, String[] columns,
			final String selection, final String[] selectionArgs,
			final String groupBy, final String having, final String orderBy,
			final String limit) {
		// Stays null if the query throws, so callers must check for null.
		Cursor cursor = null;
		try {
			cursor = mSDB.query(tableName, columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
		} catch (Exception e) {
			Logs.e(TAG, "QueryDB is fail, e == " + e);
		}
		return cursor;
	}

	/**
	 * rawQuery用SQL语句查询
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor RawQueryDB(String sql) {
		Cursor cursor = null;
		try {
			cursor = mSDB.rawQuery(sql, null);
		} catch (Exception e) {
			Logs.e(TAG, "RawQueryDB is fail, e == " + e);
		}
		return cursor;
	}

	/**
	 * 插入单条数据
	 * 
	 * @param table
	 *            表名
	 * @param cv
	 *            初始值
	 * @return 如果返回-1就代表添加失败,如果成功，返回插入后该数据的id
	 */
	public long AddDatatoDB(ContentValues cv, String table) {
		long id = -1;
		// insert reports failure as -1 instead of throwing, and the transaction is still marked
		// successful, so a -1 result leaves nothing to roll back.
		mSDB.beginTransaction();
		try {
			id = mSDB.insert(table, null, cv);
			mSDB.setTransactionSuccessful();
			if (-1 == id) {
				Logs.e(TAG, "Add data is fail,id == " + id);
			}
		} catch (Exception e) {
			id = -1;
			Logs.e(TAG, "AddDatatoDB, e == " + e);
		} finally {
			mSDB.endTransaction();
		}

		if (mSDB.isOpen()) {
			mSDB.close();
		}
		return id;
	}

	/**
	 * 批量插入数据
	 * 
	 * @param cv_list
	 * @param table
	 * @return
	 */
	public boolean AddDatastoDB(List<ContentValues> cv_list, String table) {
		boolean isSuccess = false;
		mSDB.beginTransaction();
		try {
			isSuccess = true;
			// Stopping at the first negative insert leaves the transaction unmarked, so
			// endTransaction rolls back the rows already inserted. An empty list returns true and
			// writes nothing.
			for (int i = 0, len = cv_list.size(); i < len; i++) {
				// 如果中间有某一次插入失败，就立即停止插入，并回滚数据
				if (mSDB.insert(table, null, cv_list.get(i)) < 0) {
					isSuccess = false;
					break;
				}
			}
			if (isSuccess) {
				mSDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			isSuccess = false;
			Logs.e(TAG, "AddDatastoDB, e == " + e);
		} finally {
			mSDB.endTransaction();
		}

		if (mSDB.isOpen()) {
			mSDB.close();
		}
		return isSuccess;
	}

	/**
	 * 根据SQL语句删除数据
	 * 
	 * @param sql
	 * @return
	 */
	public boolean DeleteDataFromDB(String sql) {
		boolean isSuccess = false;
		try {
			// Runs any SQL, not only deletes; true only means no exception was thrown.
			mSDB.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			Logs.e(TAG, "DeleteDataFromDB, Exception e == " + e);
			isSuccess = false;
		}
		if (mSDB.isOpen()) {
			mSDB.close();
		}
		return isSuccess;
	}

	/**
	 * 根据指定条件删除数据
	 * 
	 * @param table
	 *            表名，
	 * @param where
	 *            滤条件的列，比如"id"或者"name"。。。
	 * @param value
	 *            过滤条件的值
	 * @return
	 */
	public boolean DeleteDataFromDB(String table, String where, String value) {
		boolean isSuccess = false;
		int count = -1;
		try {
			// where must be a bare column name, since "=?" is appended and value is bound; where
			// "id" with value "3" becomes "id=?" with ["3"]. On an exception the method returns
			// before closing mSDB.
			count = mSDB.delete(table, where + "=?", new String[] { value });
			Logs.i(TAG, "DeleteDataFromDB is OK,rowid == " + count);
		} catch (Exception e) {
			Logs.e(TAG, "DeleteDataFromDB is fail,Exception e == " + e);
			return isSuccess;
		}

		if (mSDB.isOpen()) {
			mSDB.close();
		}

		// Zero matching rows also gives false, the same result as an error.
		isSuccess = count > 0;
		return isSuccess;
	}

	/**
	 * 根据指定条件删除数据
	 * 
	 * @param table
	 *            表名，
	 * @param where
	 *            滤条件的列，比如"id"或者"name"。。。
	 * @param value
	 *            过滤条件的值
	 * @return
	 */
	public boolean DeleteDataFromDB(String table, String where, String[] value) {
		boolean isSuccess = false;
		int count = -1;
		try {
			// One placeholder per element: rows whose column holds any of the values are deleted.
			count = mSDB.delete(table, where + " in (" + TextUtils.join(",", Collections.nCopies(value.length, "?")) + ")", value);
			Logs.i(TAG, "DeleteDataFromDB is OK,rowid == " + count);
		} catch (Exception e) {
			Logs.e(TAG, "DeleteDataFromDB is fail, Exception e == " + e);
			return isSuccess;
		}
		if (mSDB.isOpen()) {
			mSDB.close();
		}

		isSuccess = count > 0;
		return isSuccess;
	}

	/**
	 * 更新数据
	 * 
	 * @param table
	 * @param where
	 * @param value
	 * @param cv
	 * @return
	 */
	public boolean UpdateDataFromDB(String table, String where, String value,
			ContentValues cv) {
		boolean isSuccess = false;
		int count = -1;
		try {
			// The same "column=?" form as the deletes; true only when at least one row changed,
			// and an exception returns without closing mSDB.
			count = mSDB.update(table, cv, where + "=?", new String[] { value });
		} catch (Exception e) {
			Logs.e(TAG, "UpdateDataFromDB is fail, Exception e == " + e);
			return isSuccess;
		}
		if (mSDB.isOpen()) {
			mSDB.close();
		}

		isSuccess = count > 0;
		return isSuccess;
	}

	/**
	 * 获取创建过的数据库的文件名
	 * 
	 * @return
	 */
	public String[] GetDBName() {
		// Lists the files in the app's private database directory, not files opened from external
		// storage.
		return dk_context.databaseList();
	}

	/**
	 * 重命名数据库名字
	 * 
	 * @param oldDBname
	 *            旧的数据库名字
	 * @param newDBname
	 *            新的数据库名字
	 * @return
	 */
	public boolean ReNameDB(String oldDBname, String newDBname) {
		File oldDB = dk_context.getDatabasePath(oldDBname);
		Logs.i(TAG, "oldDBname AbsolutePath ===  " + oldDB.getAbsolutePath());
		File newDB = dk_context.getDatabasePath(newDBname);
		Logs.i(TAG, "newDBname AbsolutePath ===  " + newDB.getAbsolutePath());

		// Renames only the main file inside the database directory and does not check whether the
		// database is open.
		boolean isSuccess = oldDB.renameTo(newDB);
		if (isSuccess) {
			Logs.i(TAG, "ReNameDB is OK");
		} else {
			Logs.i(TAG, "ReNameDB is Fail");
		}
		return isSuccess;
	}

	/**
	 * 把数据库文件拷贝为数据库目录下的另一个数据库文件
	 * 
	 * @param olddatabasename
	 * @param newdatabasename
	 * @return
	 */
	public boolean BackUpDB(String olddatabasename,
			String newdatabasename) {
		boolean isSuccess = false;
		File databasefile = dk_context.getDatabasePath(olddatabasename);

		// The target sits in the same database directory; FileOutputStream overwrites an existing
		// file with that name.
		String newDBpath = dk_context.getDatabasePath(newdatabasename).getAbsolutePath();
		try (FileInputStream in = new FileInputStream(databasefile);
			FileOutputStream fos = new FileOutputStream(newDBpath);
			// 加入缓冲区
			BufferedOutputStream buffOut = new BufferedOutputStream(fos)) {
			byte[] buff = new byte[128];
			int len;
			// Copies in 128-byte chunks until read reports end of stream; any exception in the
			// copy returns false.
			while ((len = in.read(buff)) > 0) {
				// 把读到的数据写入缓冲输出流
				buffOut.write(buff, 0, len);
			}
			// 将缓冲区数据写入到输出流中
			buffOut.close();
			fos.close();
			in.close();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			Logs.e(TAG, "BackUpDB is Fail, e == " + e);
		}
		return isSuccess;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 */
	public void OperateSQL(String sql) {
		// Unlike the other methods, exceptions reach the caller here, and mSDB stays open when
		// they do.
		mSDB.execSQL(sql);
		if (mSDB.isOpen()) {
			mSDB.close();
		}
	}
	

	/**
	 * 根据指定表名，删除该表
	 * 
	 * @param table
	 */
	public boolean DeleteTable(String table) {
		boolean isSuccess = false;
		try {
			// The table name is concatenated into the SQL, so it must be a valid identifier.
			mSDB.execSQL("drop table if exists " + table); // 删除旧表
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			Logs.e(TAG, "DeleteTable is fail, e == " + e);
		}
		if (mSDB.isOpen()) {
			mSDB.close();
		}
		return isSuccess;
	}

	/**
	 * 通过指定的数据库名字删除数据库
	 * 
	 * @param dataname
	 * @return
	 */
	public boolean DeleteDB(String dataname) {
		boolean isSuccess = false;
		try {
			// The name is resolved in the app's database directory; false means nothing was
			// deleted.
			isSuccess = dk_context.deleteDatabase(dataname);
			if (isSuccess) {
				Logs.i(TAG, "DeleteDB is OK,name == " + dataname);
			} else {
				Logs.i(TAG, "DeleteDB is fail,name == " + dataname);
			}	
		} catch (Exception e) {
			isSuccess = false;
			Logs.e(TAG, "DeleteDB is fail, e == " + e);
		}
		return isSuccess;
	}
	
	/**
	 * 根据完整路径删除数据库文件，文件不存在时也视为成功
	 * @param fullName
	 * @return
	 */
	public boolean DeleteDBFromSD(String fullName){
		boolean isSuccess = false;
		if(null == fullName){
			Logs.e(TAG, "DeleteDBFromSD is fail,name == " + fullName);
			return isSuccess;
		}
		File file = new File(fullName);
		
		// A missing file counts as success, so only a failed delete of an existing file returns
		// false.
		if(file.exists()){
			isSuccess = file.delete();
		}else{
			isSuccess = true;
		}

		if (isSuccess) {
			Logs.i(TAG, "DeleteDBFromSD is OK,name == " + fullName);
		} else {
			Logs.i(TAG, "DeleteDBFromSD is fail,name == " + fullName);
		}
		
		return isSuccess;
	}
}
