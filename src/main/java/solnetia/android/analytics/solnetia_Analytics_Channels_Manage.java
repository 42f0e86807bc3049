/*
 * Holds one shared analytics implementation chosen at run time and forwards lifecycle,
 * activity-result, intent, configuration and log calls to it. init asks
 * solnetia.android.channels.analyticsInfo.solnetia_Channels_Info, by reflection, for a package and
 * class name. It then builds packageName.className as a solnetia_Base_Analytics and calls its
 * Init. When the reported package is "solnetia.android.channels.GW", nothing is loaded. Each
 * forwarding method logs and returns when nothing is loaded, and Channel_Spreads retries the
 * lookup for the "appsflyer_SetConsent" command.
 */
package solnetia.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.logs.Logs;

public class solnetia_Analytics_Channels_Manage {
	private static solnetia_Analytics_Channels_Manage mCharging;
	/**
	 * Static, so every caller of getInstance shares the same loaded implementation; it stays null
	 * until a lookup succeeds.
	 */
	private static solnetia_Base_Analytics mCharging_Base;
	
	private static final String TAG = "solnetia_Analytics_Channels_Manage";
	private solnetia_Analytics_Channels_Manage()
	{
		
	}	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static solnetia_Analytics_Channels_Manage getInstance()
	{
		if (null == mCharging) {  
			mCharging = new solnetia_Analytics_Channels_Manage();  
        }  
        return mCharging;   	
	}
	public solnetia_Base_Analytics getCharging_Base()
	{
		return mCharging_Base;
	}
	public void init()
	{
		// Cleared first, so a skipped or failed lookup leaves no earlier implementation in place.
		mCharging_Base= null;
		try {
			Logs.i("info","Analytics init_BaseClass  init+++++++++++++++++++++++++++++");
			// A result of 1 means the GW channel, which skips Init and leaves no implementation.
			if (init_BaseClass() == 1) {
				return;
			}
			
			if(null != mCharging_Base)
			{
				mCharging_Base.Init();
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logs.i("info","Analytics init_BaseClass  ClassNotFoundException, e = "+ e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info","Analytics init_BaseClass  IllegalAccessException, e = "+e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info","Analytics init_BaseClass  InstantiationException, e = "+e);
		}
	}    
    /**
     * Returns 1 for the GW package and 0 otherwise. It assigns mCharging_Base only when both names
     * are usable, and it throws if the channel-info class itself is missing.
     */
    private int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException
    {
    	Class<?> channels = Class.forName("solnetia.android.channels.analyticsInfo.solnetia_Channels_Info");
    	String packageName = null;
    	String className = null;	    	
    	try {
			Method getPackageName = channels.getDeclaredMethod("getPackageName");
			Method getClassName = channels.getDeclaredMethod("getClassName");	
			// Each getter is invoked on its own new instance of the channel-info class.
			packageName = (String) getPackageName.invoke(channels.newInstance());
			className = (String) getClassName.invoke(channels.newInstance());  
			Logs.i("info","Analytics init_BaseClass  channels packageName = "+packageName +" ,className = "+className);
			//自有的渠道处理，要跳出当前类对SDK内的特有渠道进行处理
			if(null != packageName && "solnetia.android.channels.GW".equals(packageName)){
				//说明是当前渠道，不再加载分析类
				return 1;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			Logs.i("info","Analytics init_BaseClass  SecurityException e = "+ e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logs.i("info","Analytics init_BaseClass  NoSuchMethodException e = "+ e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logs.i("info","Analytics init_BaseClass  IllegalArgumentException e = "+ e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logs.i("info","Analytics init_BaseClass  InvocationTargetException e = "+ e);
		}	 
    	
    	// Both names must pass solnetia_Statics.IsNull. For example, package "a.b" with class "C"
    	// loads "a.b.C" through its no-argument constructor.
    	if (!solnetia_Statics.IsNull(packageName) && !solnetia_Statics.IsNull(className)) {
    		mCharging_Base = (solnetia_Base_Analytics) Class.forName(packageName+"."+className).newInstance();
		}
    	return 0;
    }
	
	/**
	 * This and the forwarders below follow one pattern: they log and return when no implementation
	 * is loaded, and otherwise pass the arguments through unchanged.
	 */
	public void Destroyed() 
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->Destroyed() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.Destroyed();
        }
	}
	public void ConfigurationChanged(Configuration newConfig)
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onConfigurationChanged(newConfig);
        }
	}	
	//event
	public void onCreate(Bundle savedInstanceState)
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onStart() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onCreate(savedInstanceState);
        }
	}
	public void onStart()
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onStart() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onStart();
        }
	}
	public void onResume()
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onResume() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onResume();
        }
	}
	public void onPause()
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onPause() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onPause();
        }
	}
	public void onStop()
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onStop() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onStop();
        }
	}
	public void onRestart()
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onRestart() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onRestart();
        }
	}
	
	public void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data)
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onActivityResultqjvxwemkPay() mCharging_Base is NULL!!!");
            return;
        } else
        {
        	mCharging_Base.onActivityResultqjvxwemkPay(requestCode, resultCode, data);
        }
	}
	
	public void onNewIntent(Intent intent)
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onNewIntent() mCharging_Base is NULL");
            return;
        } else
        {
        	mCharging_Base.onNewIntent(intent);
        }
	}
	
	/**
	 * data[0] is read without a length check, so at least one argument is required. Other commands
	 * are passed on only to an implementation that is already loaded.
	 */
	public String Channel_Spreads(String... data) 
	{
		if(data[0].equals("appsflyer_SetConsent")){
			try {
				// The retried lookup loads the implementation but does not call its Init, and any
				// failure is swallowed so the code below runs.
				if (mCharging_Base == null) {
					init_BaseClass();
				}
				if (mCharging_Base != null) {
					return mCharging_Base.Channel_Spreads(data);
				}
			} catch (Exception  e) {
				//忽略异常，继续使用当前的分析类
			}
		}
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->Channel_Spreads() mCharging_Base is NULL");
			// null here matches the default of solnetia_Base_Analytics.Channel_Spreads.
			return null;
		} else
		{
			return mCharging_Base.Channel_Spreads(data);
		}
	}
	//发送分析日志
	public void solnetia_SendAnalyticsInfoLog(String takeLogKey,String eventKey,HashMap<String, Object> eventdata)
	{
		if (mCharging_Base == null) 
		{
			Logs.i("info","solnetia_Analytics_Channels_Manage--->onNewIntent() mCharging_Base is NULL");
            return;
        } else
        {
        	mCharging_Base.SendAnalyticsInfoLog(takeLogKey, eventKey, eventdata);
        }
		
	}
	
		
	
}
