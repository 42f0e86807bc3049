/*
 * Sends one debug log entry per call to a statistics endpoint on a background thread, and keeps
 * entries the server did not accept in a local SQLite table so they can be sent again later. The
 * constructor cuts the configured statistics URL down to scheme and host, which both senders join
 * with the fixed path. SendLog builds a JSON payload, gives it a salted CRC32 id, sends it, and
 * stores it if the send fails. ReSendLogs walks the stored rows, resends each one and deletes a
 * row only when the server replies with code 200.
 */
package solnetia.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.http.solnetia_Go_Http;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.sqlite.DK_UseSqlLite;

/**
* 发送调试日志，发送失败的日志存入数据库待重发
*/
public class solnetia_Statistics_SendDebugLogs {
	private Context mContext;
	//域名
	private String mHost ;
	//路径
	private static final String path = "/logmonitor/sdk/stat/ac";

	//存日志
	private static final String LOGS_DB_Name = "LOGS_Info_v1.db";
	private static final String LOGS_DB_Table_Name = "LOGS_Info_Table";
	private static final int LOGS_DB_Version = 1;
	private static final String[] LOGS_DB_Field = {
			"DK_ID",
			"logid",
			"logvalue",
	};
	/**
	 * Table name plus its column definition text, handed to OpenWriteDB by both the saver and the
	 * resender so they open the same schema; the column names must match LOGS_DB_Field, which
	 * ReSendLogs uses to read rows back.
	 */
	private static final String LOGS_DB_Info[][] ={
			{	LOGS_DB_Table_Name,
					  	LOGS_DB_Field[0]+" integer primary key autoincrement,"
					  +LOGS_DB_Field[1]+" text,"
					  +LOGS_DB_Field[2]+" text"
			}
	};
	/**
	 * Salt appended to the payload before the CRC32 in getId; changing it changes every id,
	 * including those recomputed for rows already stored.
	 */
	private static final String CRC32_TAG = "IT is a good day to play.";


	public solnetia_Statistics_SendDebugLogs(Context context){
		mContext = context;
        String statisticsUrl = solnetia_Entry_Model.getInstance().netInitData.getStatistics_url();
        if(statisticsUrl != null) {
			if (statisticsUrl.toLowerCase().startsWith("http://")) {
				String hostAndPath = statisticsUrl.substring(7);
				int index = hostAndPath.indexOf("/");
				String host = hostAndPath.substring(0, index <= 0 ? hostAndPath.length() : index);
				mHost = "http://" + host;
			} else if (statisticsUrl.toLowerCase().startsWith("https://")) {
				String hostAndPath = statisticsUrl.substring(8);
				int index = hostAndPath.indexOf("/");
				String host = hostAndPath.substring(0, index <= 0 ? hostAndPath.length() : index);
				mHost = "https://" + host;
			}
		}
	}

	public void SendLog(final String logid,final String logValue){
		// A log switch of exactly "0" turns sending off entirely; any other value, including null,
		// lets the log through.
		if("0".equals(solnetia_Entry_Model.getInstance().netInitData.getLogSwitch())){
			Logs.i("logs","sendlog return");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				//发送的url
				String url = mHost+path;
				Logs.i("logs","url = "+url);
				//serviceId
				String serviceId = solnetia_Entry_Model.getInstance().localInitData.serviceId;


				// Every value passes through emptyIfNull, so each key is written with at least an
				// empty string rather than null, which org.json's put would treat as removing the
				// key.
				JSONObject jsonObject = new JSONObject();
				try {

					String appName = "";

					// A missing app_name resource is caught here so the rest of the payload is
					// still built, with an empty name.
					try {
						appName = solnetia_GetResId.GetString(mContext, "app_name");
					} catch (Exception e) {
						e.printStackTrace();
					}

					jsonObject.put("logtime",solnetia_Statics.getTimeDate());
					jsonObject.put("appName", appName);
					jsonObject.put("PhoneMac", emptyIfNull(solnetia_Statics.mMapPhoneInfo.get("p_info_mac")));
					jsonObject.put("userId",emptyIfNull(solnetia_Entry_Model.getInstance().userInfo.getUserID()));
					jsonObject.put("roleId",emptyIfNull(solnetia_Entry_Model.getInstance().mGameInfo.getRoleId()));
					jsonObject.put("roleName",emptyIfNull(solnetia_Entry_Model.getInstance().mGameInfo.getRoleName()));
					jsonObject.put("logValue",emptyIfNull(logValue));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// logStr contains logtime, so the same logValue sent twice gives a different
				// payload and therefore a different id.
				String logStr = jsonObject.toString();
				Logs.i("logs","logStr = <" + logStr + ">");
				// 基于 logStr 数据的CRC32校验id
				String id = getId(logStr);
				//请求的数据
				String req = null;
				try {
					// Only logStr is URL-encoded; logid and serviceId go into the query string as
					// they are.
					req = "depart="+"androidDebug"+"&logid="+logid+"&serviceId="+serviceId+"&id="+id+"&logStr="+ URLEncoder.encode(logStr,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Logs.i("logs","req = <" + req + ">");

				String response = new solnetia_Go_Http(mContext).Get_HttpString(url,req,false, true, solnetia_Statics.getHeader(),0);
				Logs.i("logs","response = <"+response+">");
				// Success needs a response that parses as JSON with an integer code of 200; a null
				// response, unparsable text, a missing code or any other code all count as failure
				// and lead to the row being saved.
				boolean success = false;
				if(response != null){
					try {
						JSONObject dataObject = new JSONObject(response);
						int code = dataObject.getInt("code");
						if(code == 200){
							success = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if(!success){
					//未成功接收的log存入数据库，待下次再发
					ContentValues values = new ContentValues();
					values.put("logid",logid);
					values.put("logvalue",logStr);
					// The stored value is logStr itself, so a resend reuses the exact payload and
					// its id matches the one computed here. The database is opened with
					// solnetia_Entry_Model.mActivity, not mContext.
					SaveLOG(solnetia_Entry_Model.mActivity,values);
				}

			}
		}).start();

	}

	/*重新发送log数据库中的log*/
	public void ReSendLogs(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database stays open for the whole walk so each accepted row can be deleted
				// by its DK_ID while the cursor is still being read.
				DK_UseSqlLite useSqlLite = new DK_UseSqlLite(mContext);
				try {
					useSqlLite.OpenWriteDB(LOGS_DB_Name,LOGS_DB_Version, LOGS_DB_Info);
					Cursor cursor = useSqlLite.QueryDB(LOGS_DB_Table_Name,null,null,null,null,null,null,null);
					if(cursor != null){
						// An empty table gives a row count of 0, so the loop body never runs and
						// the cursor is just closed.
						int row = cursor.getCount();
						cursor.moveToFirst();
						for(int i=0;i< row;i++){
							HashMap<String,String> fields = new HashMap<String,String>();
							for(int n=0;n<LOGS_DB_Field.length;n++){
								String value = cursor.getString(cursor.getColumnIndex(LOGS_DB_Field[n]));
								fields.put(LOGS_DB_Field[n],value);
							}

							//发送的url（mHost 已带协议头）
							String url = mHost+path;
							Logs.i("logs","url = "+url);
							//logid
							String logid = fields.get("logid");
							//serviceId
							String serviceId = solnetia_Entry_Model.getInstance().localInitData.serviceId;

							String logStr = fields.get("logvalue");
							Logs.i("logs","logStr = <" + logStr + ">");
							// 基于 logStr 数据的CRC32校验id
							String id = getId(logStr);
							//请求的数据
							String req = "depart="+"androidDebug"+"&logid="+logid+"&serviceId="+serviceId+"&id="+id+"&logStr="+ URLEncoder.encode(logStr,"UTF-8");
							Logs.i("logs","req = <" + req + ">");

							String response = new solnetia_Go_Http(mContext).Get_HttpString(url,req,false, true, solnetia_Statics.getHeader(),0);
							Logs.i("logs","response = <"+response+">");

							if(response != null){
								try {
									JSONObject dataObject = new JSONObject(response);
									int code = dataObject.getInt("code");
									if(code == 200){
										//成功接收则，删除该条log
										boolean deleted = useSqlLite.DeleteDataFromDB(LOGS_DB_Table_Name,LOGS_DB_Field[0],fields.get("DK_ID"));
										Logs.i("logs","ReSendLogs, delete data, isok = "+deleted);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Sends are spaced one second apart; an interruption here throws, ends
							// the walk through the catch below and closes the database there.
							Thread.sleep(1000);
							cursor.moveToNext();
						}
						cursor.close();
					}
					useSqlLite.CloseDB();
				}catch (Exception e){
					e.printStackTrace();
					useSqlLite.CloseDB();
				}
			}
		}).start();
	}

	/**
	 * CRC32校验id
	 * @param str
	 * 		校验内容
	 * @return
	 * 		CRC32值
	 */
	private String getId( String str ) {
		// 加盐
		str = str + CRC32_TAG;
		// CRC32 yields an unsigned 32-bit value, so the id is a decimal string from 0 to
		// 4294967295; getBytes uses the platform default charset.
		CRC32 crc32 = new CRC32();
		// 更新字节
		crc32.update(str.getBytes());
		// 获取CRC32值
		long value = crc32.getValue();
		return String.valueOf(value);
	}

    /**
     * 保存数据
     */
    private void SaveLOG(Context context, ContentValues values){
        // Opens, inserts one row and closes on each call; if opening or inserting throws, the
        // catch still closes the database.
        DK_UseSqlLite useSqlLite = new DK_UseSqlLite(context);
        try{
            useSqlLite.OpenWriteDB(LOGS_DB_Name,LOGS_DB_Version, LOGS_DB_Info);
            useSqlLite.AddDatatoDB(values,LOGS_DB_Table_Name);
            useSqlLite.CloseDB();
        }catch (Exception e){
            e.printStackTrace();
            useSqlLite.CloseDB();
        }
    }

	/**
	 * Maps null to an empty string so JSON keys are always written with a value.
	 */
	private String emptyIfNull(String str) {
		return str == null ? "" : str;
	}
}
