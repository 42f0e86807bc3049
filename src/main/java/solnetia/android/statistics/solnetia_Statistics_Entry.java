/*
 * The statistics pipeline. Each game log is built with the special attributes, device and role
 * fields and sent in order on one background thread to netInitData's statistics url. Logs made
 * before that url is known wait in memory until SendInitStatistics; a log that cannot be sent is
 * kept in SQLite and sent again after the next accepted one, and reported as a debug log.
 * SendInitStatistics also starts the heartbeat, which destroyStatistics stops.
 */
package solnetia.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import solnetia.android.info.GameInfo;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.sqlite.DK_UseSqlLite;

public class solnetia_Statistics_Entry {
	private static final String STAT_DB_Name = "STAT_Info_v1.db";
	private static final String STAT_DB_Table_Name = "STAT_Info_Table";
	private static final int STAT_DB_Version = 1;
	private static final String STAT_DB_Info[][] = {
			{STAT_DB_Table_Name, "DK_ID integer primary key autoincrement,logid text,eventkey text,logvalue text"}
	};

	private static solnetia_Statistics_Entry instance;

	private Context mContext;
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	private final solnetia_Statistics_Mode mMode = new solnetia_Statistics_Mode();
	private final solnetia_Statistics_heartBeat mHeartBeat = new solnetia_Statistics_heartBeat();
	private solnetia_Statistics_SendDebugLogs mDebugLogs;
	private final HashMap<String, String> mSpecialAttributes = new HashMap<>();
	/** Logs made before the statistics url is known: {logid, eventkey, logvalue}. */
	private final ArrayList<String[]> mCustomLogs = new ArrayList<>();

	public static synchronized solnetia_Statistics_Entry getInstance() {
		if (instance == null) {
			instance = new solnetia_Statistics_Entry();
		}
		return instance;
	}

	public void initStatisticsLog(Context context) {
		mContext = context;
	}

	public synchronized void setSpecialAttributes(HashMap<String, String> info) {
		mSpecialAttributes.putAll(info);
	}

	public synchronized void cleanSpecialAttributes() {
		mSpecialAttributes.clear();
	}

	public void sendGameInfoLog(String logID, String eventKey, HashMap<String, Object> map) {
		final String[] log = {logID, eventKey, buildLog(logID, eventKey, map)};
		synchronized (this) {
			if (solnetia_Statics.IsNull(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url())) {
				mCustomLogs.add(log);
				return;
			}
		}
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				send(log);
			}
		});
	}

	/** Sends the init statistics, then the logs kept so far, and starts the heartbeat. */
	public void SendInitStatistics(final String url) {
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> values = new HashMap<String, Object>(solnetia_Statics.mMapPhoneInfo);
				String[] initLog = {"1", "sdk-init", buildLog("1", "sdk-init", values)};
				JSONObject answer = mMode.sendLog(url, initLog[0], initLog[1], initLog[2]);
				if (answer != null) {
					solnetia_Statistics_Data.setLogPeriod(answer.optInt("logPeriod"));
				} else {
					storeLog(initLog);
				}
				// this launch's context and statistics host
				mDebugLogs = new solnetia_Statistics_SendDebugLogs(mContext);
				ArrayList<String[]> customLogs;
				synchronized (solnetia_Statistics_Entry.this) {
					customLogs = new ArrayList<>(mCustomLogs);
					mCustomLogs.clear();
				}
				for (String[] log : customLogs) {
					send(log);
				}
				resendStoredLogs();
				mDebugLogs.ReSendLogs();
				mHeartBeat.CreateStatisticsHeartBeat();
			}
		});
	}

	/** Keeps the logs still waiting in memory in the database, to be sent on a later launch. */
	public synchronized void saveCustomLogToDb() {
		for (String[] log : mCustomLogs) {
			storeLog(log);
		}
		mCustomLogs.clear();
	}

	public void destroyStatistics() {
		mHeartBeat.DestroyStatisticsHeartBeat();
	}

	private String buildLog(String logID, String eventKey, HashMap<String, Object> map) {
		JSONObject log = new JSONObject();
		try {
			GameInfo gameInfo = solnetia_Entry_Model.getInstance().mGameInfo;
			log.put("logId", logID);
			log.put("eventKey", eventKey);
			log.put("logtime", solnetia_Statics.getTimeDate());
			log.put("launchUUID", solnetia_Statics.getHeaderValue(solnetia_Statics.launchUUID));
			log.put("userId", solnetia_Statics.getHeaderValue(solnetia_Entry_Model.getInstance().userInfo.getUserID()));
			log.put("gameServerId", solnetia_Statics.getHeaderValue(gameInfo.getGameServerId()));
			log.put("roleId", solnetia_Statics.getHeaderValue(gameInfo.getRoleId()));
			log.put("roleName", solnetia_Statics.getHeaderValue(gameInfo.getRoleName()));
			log.put("gameVersion", solnetia_Statics.getHeaderValue(gameInfo.getGameVersion()));
			synchronized (this) {
				log.put("specAttr", new JSONObject(mSpecialAttributes));
			}
			log.put("device", new JSONObject(solnetia_Statics.mMapPhoneInfo));
			log.put("values", new JSONObject(map == null ? new HashMap<String, Object>() : map));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return log.toString();
	}

	/** Runs on the sender thread. */
	private void send(String[] log) {
		if (mMode.sendLog(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url(), log[0], log[1], log[2]) != null) {
			resendStoredLogs();
		} else {
			storeLog(log);
			if (mDebugLogs != null) {
				mDebugLogs.SendLog(log[0], "statistics log not accepted: " + log[1]);
			}
		}
	}

	private void storeLog(String[] log) {
		DK_UseSqlLite useSqlLite = new DK_UseSqlLite(mContext);
		try {
			useSqlLite.OpenWriteDB(STAT_DB_Name, STAT_DB_Version, STAT_DB_Info);
			ContentValues values = new ContentValues();
			values.put("logid", log[0]);
			values.put("eventkey", log[1]);
			values.put("logvalue", log[2]);
			useSqlLite.AddDatatoDB(values, STAT_DB_Table_Name);
		} catch (Exception e) {
			Logs.e("logs", "statistics storeLog e = " + e);
		}
		useSqlLite.CloseDB();
	}

	/** Sends the kept logs in order, deleting each accepted one; stops at the first refused. */
	private void resendStoredLogs() {
		DK_UseSqlLite useSqlLite = new DK_UseSqlLite(mContext);
		try {
			useSqlLite.OpenWriteDB(STAT_DB_Name, STAT_DB_Version, STAT_DB_Info);
			Cursor cursor = useSqlLite.QueryDB(STAT_DB_Table_Name, null, null, null, null, null, "DK_ID", null);
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("DK_ID"));
				if (mMode.sendLog(solnetia_Entry_Model.getInstance().netInitData.getStatistics_url(),
						cursor.getString(cursor.getColumnIndex("logid")),
						cursor.getString(cursor.getColumnIndex("eventkey")),
						cursor.getString(cursor.getColumnIndex("logvalue"))) == null) {
					break;
				}
				useSqlLite.DeleteDataFromDB(STAT_DB_Table_Name, "DK_ID", id);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Logs.e("logs", "statistics resendStoredLogs e = " + e);
		}
		useSqlLite.CloseDB();
	}
}
