/*
 * Sends HTTP or HTTPS requests through client proxy objects and returns the reply as a trimmed
 * UTF-8 string, as raw bytes, or as a file written to a path. Each call picks a client, sets GET
 * or a UTF-8 POST body, adds caller headers and network-type headers from getNetType, and applies
 * timeouts. It then maps thrown exceptions to mErrorCode and errorMsg, which callers read after a
 * null or false result. In Get_HttpString, an unknown-host failure can trigger an HTTP DNS lookup
 * that is cached per host in SharedPreferences, followed by a recursive retry against the IP.
 */
package solnetia.tools.android.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

import solnetia.tools.android.logs.Logs;

public class solnetia_Go_Http {

	public static final String VERSION = "1.0.2";
	public static final String TAG = "solnetia_http";


	/**
	 * URL keeps the url exactly as passed to Get_HttpString, before the &amp; replacement; the DNS
	 * fallback parses this copy rather than the local variable.
	 */
	public String
		URL = "",
		errorMsg = "";
		
	/**
	 * Zero means the last call succeeded; otherwise it holds one of the private codes below.
	 */
	public int
			mErrorCode = 0;

	/**
	 * Static, so it is shared by every instance. Get_HttpString applies it after TimeOut, so a
	 * non-zero value here wins. Get_HttpBytes and downLoadFiles never read it.
	 */
	public static int
		TimeOutForGame = 0;

	private static final int
		mErrorOther = 1000,
		mErrorUrl = 1,
		mErrorUnsupportedEncoding = 2,
		mErrorUnknownHost = 3,
		mErrorIO = 4,
		mErrorTimeOut = 5,
		mErrorGetIp = 6;

	/**
	 * Both fields are replaced on every call; client_httpdns is used only for the DNS query in
	 * getip.
	 */
	private solnetia_Client
		client,
		client_httpdns;

	private Context mContext;

	private int TimeOut = 0;

	/**
	 * The host and path fields are set by the DNS fallback and cleared once its retry against the IP
	 * returns, so only that retry sends the original Host header. responseData and
	 * exceptionMsg come from the last getip and are copied into the error text.
	 */
	private String host_httpdns, url_httpdns, responseData, exceptionMsg;

	/**
	 * These are written as a side effect of getNetType, and they keep their old values when no
	 * network is connected.
	 */
	private String	_strTypeName = "", _strSubTypeName = "";
	/**
	 * This has three states: null until the first constructor runs, then "true" or "false" for the
	 * rest of the process.
	 */
	public static String useHttpDns = null;

	/**
	 * The manifest meta-data flag qjvxwemksdkdns is read only while useHttpDns is still null. Any
	 * failure, such as missing meta-data, falls back to "false".
	 */
	public solnetia_Go_Http(Context context) {
		mContext = context;
		
		if(useHttpDns == null)
		{
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				boolean useDns = appInfo.metaData.getBoolean("qjvxwemksdkdns", false);
				if (useDns) {
					useHttpDns = "true";
				}else {
					useHttpDns = "false";
				}
			}catch (Exception e) {
				useHttpDns = "false";
			}
			Logs.i("msg", "new solnetia_Go_Http get useHttpDns == " + useHttpDns);
		}
	}

	/**
	 * The value is passed to the client unchanged; 0 leaves the client's own timeout in place.
	 */
	public void SetTimeOut(int value) {
		TimeOut = value;
	}

	/**
	 * Returns the trimmed UTF-8 body, or null on any failure, with mErrorCode and errorMsg saying
	 * why. Both are reset first, so they describe only this call or its DNS retry.
	 */
	public String Get_HttpString(String url, String data, boolean isGet, boolean isForm, HashMap<String, String> param, int retry_num) {

		mErrorCode = 0;
		errorMsg = "";
		
		if (url == null || url.equals("")) {
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode + ", url == " + url);
			errorMsg = "url is null";
			return null;
		}

		String result = null;
		URL = url;
		byte[] bytes = null;
		if (data != null) {
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}
		
		// For example, "a?x=1&amp;y=2" becomes "a?x=1&y=2" before the request is built.
		url = url.replaceAll("&amp;", "&");
		
		if (url.toUpperCase().startsWith("HTTPS"))
		{
			client = new solnetia_SSLClientProxy_ex();
		}
		else
		{
			client = new solnetia_ClientProxy();
		}

        client.update(url);
        
        // A null data means GET; any non-null string, even an empty one, is sent as a POST body.
        if (data == null) {
            client.SetGet();
        } else {
			try {
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mErrorCode = mErrorUnsupportedEncoding;
				errorMsg = e.toString();
				Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode);
				return null;
			}
            
            // isForm picks the Content-Type: form-encoded when true, plain text otherwise.
            if (isForm) {
            	client.setHeader("Content-Type", "application/x-www-form-urlencoded");
            } else {
            	client.setHeader("Content-Type", "text/plain");
            }
        }

        if (param != null && param.size() > 0) {
        	Iterator<String> iter = param.keySet().iterator();
        	String key = null;
        	while(iter.hasNext()){
        		key = iter.next();
            	client.setHeader(key, param.get(key));
        	}
        }
        
        // getNetType runs before the next two lines are evaluated, so they send the type names it
        // has just refreshed.
        client.setHeader("workNetType", getNetType(mContext));
        client.setHeader("netWorkTypeName", _strTypeName);
        client.setHeader("networkSubType", _strSubTypeName);

        if (TimeOut != 0) {
        	Logs.i(TAG, "go_http, TimeOut == " + TimeOut);
        	client.SetTimeOut(TimeOut);
        }
        
        if (TimeOutForGame != 0) {
        	Logs.i(TAG, "go_http, TimeOutForGame == " + TimeOutForGame);
        	client.SetTimeOut(TimeOutForGame);
        }
        
        // The Host header is needed when a retry targets a raw IP, so that the server still sees
        // the original host name.
        if(host_httpdns != null && url_httpdns != null)
        {
        	Logs.i(TAG, "go_http, setheader host_httpdns == " + host_httpdns);
        	client.setHeader("Host", host_httpdns);
        }
        
        // UnknownHostException and SocketTimeoutException are subclasses of IOException, so they
        // must be caught first to keep their distinct codes.
        try {
            bytes = client.call();
        } catch (UnknownHostException e) {
        	mErrorCode = mErrorUnknownHost;
        	errorMsg = e.toString();
        	Logs.e("msg", "e == " + e);
        	client.isClose();
        } catch (SocketTimeoutException e) {
        	mErrorCode = mErrorTimeOut;
        	errorMsg = e.toString();
        	Logs.e("msg", "e == " + e);
        	client.isClose();
        } catch (IOException e) {
        	mErrorCode = mErrorIO;
        	errorMsg = e.toString();
        	Logs.e("msg", "e == " + e);
        	client.isClose();
        } catch (Exception e) {
        	mErrorCode = mErrorOther;
        	errorMsg = e.toString();
        	Logs.e("msg", "e == " + e);
        	client.isClose();
        }
        
        if (mErrorCode != 0) {
            Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode  + ", url == " + url);

            // On an unknown host, resolve it via HTTPDNS (cached locally for 8 hours) and retry with the IP
            if(mErrorCode == mErrorUnknownHost && "true".equals(useHttpDns) )
            {
            	try
            	{
	            	String tempURL = URL.replaceAll("&amp;", "&");
	            	String scheme = "http://";
	            	
	            	if(tempURL.toUpperCase().startsWith("HTTP://"))
	            	{
	            		tempURL = tempURL.substring(7);
	            	}
	            	else if(tempURL.toUpperCase().startsWith("HTTPS://"))
	            	{
	            		tempURL = tempURL.substring(8);
	            		scheme = "https://";
	            	}
	            	
	            	int slashIndex = tempURL.indexOf("/");
	            	
	            	// When there is no slash (-1) or the text starts with one (0), the whole
	            	// remainder is taken as the host and the path becomes empty.
	            	if(slashIndex <= 0)
	            	{
	            		slashIndex = tempURL.length();
	            	}
	            	
	            	host_httpdns = tempURL.substring(0, slashIndex);
	            	url_httpdns = tempURL.substring(slashIndex);
	            	
	            	String ip = null;
	            	
	            	String getlocalhostipinfo = gethostipinfo(mContext, host_httpdns);
	            	
	            	Log.i("msg", "gethostipinfo, info == " + getlocalhostipinfo);
	            	
	            	if(getlocalhostipinfo != null)
	            	{
	            		// Cached entries have the form "ip,timestamp", as written by
	            		// savehostipinfo.
	            		String[] infos = getlocalhostipinfo.split(",");
	            	
		            	long oldTime = Long.parseLong(infos[1]);
		            	long nowTime = System.currentTimeMillis();
		            	
		            	// 8*60*60*1000 is 28,800,000 ms. An entry older than eight hours is
		            	// refreshed over the network; a younger one is used as is.
		            	if(nowTime - oldTime > 8*60*60*1000)
	                	{
		            		Log.i("msg", "getipfrom httpdns");
		            		ip = getip(host_httpdns);
	                	}
		            	else
		            	{
		            		Log.i("msg", "getipfrom local");
		            		ip = infos[0];
		            	}
	            	}
	            	else
	            	{
	            		Log.i("msg", "getipfrom httpdns");
	            		ip = getip(host_httpdns);
	            	}
	            	
	            	if(ipCheck(ip))
	            	{
	            		String retryResult = Get_HttpString(scheme+ip+url_httpdns, data, isGet, isForm, param, retry_num);
	            		host_httpdns = url_httpdns = null;
	            		return retryResult;
	            	}
	            	else
	            	{
	            		// The error text gathers every input to the lookup so that a failed
	            		// resolution can be traced from errorMsg alone.
	            		mErrorCode = mErrorGetIp;
	            		errorMsg = "httpsdns get ip is error, host_httpdns == " + host_httpdns + ", "
	            				+ "URL == " + URL + ", "
	            				+ "IP == " + ip + ", "
	            				+ "getlocalhostipinfo == " + getlocalhostipinfo + ", "
	            				+ "timestamp == " +  System.currentTimeMillis() + ", "
	            				+ "responseData == " + responseData + ", "
	            				+ "exceptionMsg == " + exceptionMsg;
	            	}
            	}
            	catch(Exception e)
            	{
            		// Exceptions such as a non-numeric timestamp in a cached entry end up here
            		// with the same code.
            		mErrorCode = mErrorGetIp;
            		errorMsg = e.toString();
            	}
            }
            else
            {
            	return null;
            }
        	
            // Every path after a failed request that does not retry returns null, with mErrorCode
            // already set.
            return null;
        }


        if (bytes != null) {
            try {
               // The body is decoded as UTF-8 and trimmed. A null body from the client leaves
               // result null even though mErrorCode stays 0.
               result = new String(bytes, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                mErrorCode = mErrorUnsupportedEncoding;
                errorMsg = e.toString();
                Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode  + ", url == " + url);
                return null;
            }
        }
        bytes = null;

        if (result != null) {
        	Logs.i(TAG, "**************************Go_HttpConnect结果******************");
            Logs.i(TAG, result);
            Logs.i(TAG, "**************************************************************");
        }

        return result;
	}

	
	/**
	 * Asks the HTTP DNS service for the host's address with a 10 second GET. It returns the first
	 * address, or null when the host is blank or the query fails. A valid address is cached
	 * together with the current time.
	 */
	private String getip(String host) {

		String response = null, ip = null;

		// The literal strings "0" and "null" count as no host, as do null and "".
		if ("0".equals(host) || "null".equals(host) || host == null || "".equals(host)) {
			return ip;
		}

		try {

			String url = "https://119.29.29.99/d?token="
					+ "YOUR_HTTPDNS_TOKEN" + "&dn=" + host;
			
			Logs.i(TAG, "go_http, getip url = " + url);
			
			client_httpdns = new solnetia_SSLClientProxy_ex();
			client_httpdns.update(url);
	        client_httpdns.SetGet();
	        client_httpdns.SetTimeOut(10000);
            byte[] bytes = client_httpdns.call();
            if(bytes != null)
            {
            	ip = new String(bytes).trim();
            	responseData = ip;
            	if(ip.contains(";"))
            	{
            		ip = ip.substring(0, ip.indexOf(";"));
            	}
            	
            	// Only addresses that pass ipCheck are saved, so a malformed reply never replaces
            	// a good cache entry.
            	if(ipCheck(ip))
            	{
            		savehostipinfo(mContext, host, ip, System.currentTimeMillis());
            	}
            }
            bytes = null;

		} catch (Exception e) {
			exceptionMsg = e.toString();
		}

		Logs.i(TAG, "go_http getip, ip == " + ip);

		return ip;
	}


	/**
	 * Same request building as Get_HttpString, but always through the plain client, with no DNS
	 * fallback, and the raw bytes returned untrimmed. Failures set only mErrorCode, not errorMsg.
	 */
	public byte[] Get_HttpBytes(String url, String data, boolean isGet, boolean isForm, HashMap<String, String> param, int retry_num) {

		mErrorCode = 0;

		if (url == null || url.equals("")) {
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode);
			return null;
		}

		byte[] result = null;

		if (data != null) {
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}

		solnetia_ClientProxy cp = new solnetia_ClientProxy();
		
		String ip = GetProxys();
		if(ip != null)
		{
			// When a proxy address is available, requests go through it on port 80.
			cp.setProxy(ip, 80);
		}

        cp.update(url);
        if (data == null) {
            cp.SetGet();
        } else {
			try {
				cp.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode);
				return null;
			}
            
            if (isForm) {
            	cp.setHeader("Content-Type", "application/x-www-form-urlencoded");
            } else {
            	cp.setHeader("Content-Type", "text/plain");
            }
        }

        if (param != null && param.size() > 0) {
        	Iterator<String> iter = param.keySet().iterator();
        	String key = null;
        	while(iter.hasNext()){
        		key = iter.next();
        		cp.setHeader(key, param.get(key));
        	}
        }
        
        cp.setHeader("workNetType", getNetType(mContext));
        cp.setHeader("netWorkTypeName", _strTypeName);
        cp.setHeader("networkSubType", _strSubTypeName);
        
        if (TimeOut != 0) {
        	Logs.i(TAG, "go_http, TimeOut == " + TimeOut);
        	cp.SetTimeOut(TimeOut);
        }

        try {
            result = cp.call();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            mErrorCode = mErrorUnknownHost;
            cp.isClose();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            mErrorCode = mErrorTimeOut;
            cp.isClose();
        } catch (IOException e) {
            e.printStackTrace();
            mErrorCode = mErrorIO;
            cp.isClose();
        } catch (Exception e) {
        	e.printStackTrace();
        	mErrorCode = mErrorOther;
        	cp.isClose();
        }
        
        if (mErrorCode != 0) {
            Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode);
        	return null;
        } 

		return result;
	}

	/**
	 * Streams the reply into savePath through the client's call(savePath) and reports success as a
	 * boolean; the error detail is left in mErrorCode.
	 */
	public boolean downLoadFiles(String url, String data, boolean isForm, HashMap<String, String> param, String savePath, int retry_num) {

		mErrorCode = 0;

		if (url == null || url.equals("")) {
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode);
			return false;
		}

		if (data != null) {
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, url);
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}

		if (url.toUpperCase().startsWith("HTTPS"))
		{
			client = new solnetia_SSLClientProxy_ex();
		}
		else
		{
			client = new solnetia_ClientProxy();
		}
		
        client.update(url);
        if (data == null) {
            client.SetGet();
        } else {
			try {
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode);
				return false;
			}
            
            if (isForm) {
            	client.setHeader("Content-Type", "application/x-www-form-urlencoded");
            } else {
            	// Non-form POST bodies here are labelled as binary, unlike the text/plain used by
            	// the other two request methods.
            	client.setHeader("Content-Type", "application/octet-stream");
            }
        }

        if (param != null && param.size() > 0) {
        	Iterator<String> iter = param.keySet().iterator();
        	String key = null;
        	while(iter.hasNext()){
        		key = iter.next();
        		client.setHeader(key, param.get(key));
        	}
        }
        
        client.setHeader("workNetType", getNetType(mContext));
        client.setHeader("netWorkTypeName", _strTypeName);
        client.setHeader("networkSubType", _strSubTypeName);
        if (TimeOut != 0) client.SetTimeOut(TimeOut);
        try {
        	client.call(savePath);
        } catch (UnknownHostException e) {
        	e.printStackTrace();
        	mErrorCode = mErrorUnknownHost;
        	client.isClose();
        } catch (SocketTimeoutException e) {
        	e.printStackTrace();
            mErrorCode = mErrorTimeOut;
            client.isClose();
        } catch (IOException e) {
        	e.printStackTrace();
        	mErrorCode = mErrorIO;
            client.isClose();
        } catch (Exception e) {
        	e.printStackTrace();
        	mErrorCode = mErrorOther;
            client.isClose();
        }
        
        if (mErrorCode != 0) {
            Logs.e(TAG, "solnetia_Go_Http, mErrorCode == " + mErrorCode  + ", url == " + url);
        	return false;
        } else {
        	return true;
        }

	}
	
	/**
	 * Returns "1" for Wi-Fi, "2" for mobile and "0" for no context, no connection or any other
	 * type. It also updates _strTypeName and _strSubTypeName for the headers.
	 */
	private String getNetType(Context context){
		String result = "0";
		
		if(context == null){
			return result;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		
		// getActiveNetworkInfo may return null when nothing is active, which leaves the result at
		// "0".
		if(info != null && info.isConnected()){
			_strTypeName = info.getTypeName();
			
			Logs.i("msg", "_strTypeName == " + _strTypeName);
			
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				_strSubTypeName = "";
				result = "1";
			}
			else if(info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				_strSubTypeName = info.getSubtypeName();
				result = "2";
			}
			else
			{
				_strSubTypeName = info.getSubtypeName();
			}
			
			Logs.i("msg", "_strSubTypeName == " + _strSubTypeName);
		}
		
		return result;
	}
	
	
	/**
	 * Each host gets its own private preferences file named after the host, holding one "info"
	 * entry that replaces any earlier one. commit writes it synchronously.
	 */
	private void savehostipinfo(Context context, String host, String ip, long timestamp)
	{
		SharedPreferences preferences = context.getSharedPreferences(host, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("info", ip+","+timestamp);
		editor.commit();
	}
	
	/**
	 * Returns the stored "ip,timestamp" string, or null when this host was never cached.
	 */
	private String gethostipinfo(Context context, String host)
	{
		SharedPreferences preferences = context.getSharedPreferences(host, Context.MODE_PRIVATE);
		return preferences.getString("info", null);
	}
	
	private boolean ipCheck(String ip)
	{
		if (ip != null && !ip.isEmpty())
		{
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			
			return ip.matches(regex);
		}
		return false;
	}

	private String GetProxys()
	{
		return null;
	}
	
}
