/*
 * Starts analytics and applies the saved locale for the app. attachBaseContext runs first: it
 * installs MultiDex on the base context, then calls the Ourplam_attachBaseContext hook. onCreate
 * then loads the analytics entry class by name, creates an instance and calls its init method with
 * this context through reflection, and only after that updates the locale. A missing class or
 * method is only logged, so the app still starts without analytics. Configuration changes go to
 * solnetia_LocaleUtils so the chosen language is applied again.
 */
package solnetia.android.channels.Info;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import java.lang.reflect.Method;

import solnetia.android.uitls.solnetia_LocaleUtils;
import solnetia.tools.android.logs.Logs;

/** 提供给SDK 用于SDK初始化的类
 *	
 */
public class solnetia_Channels_Application extends Application {
	
	
	/**统计相关参数*/
	private static final String Our_Application_Name = "solnetia.android.channels.analyticsInfo.solnetia_Analytics_Application";
	/**
	 * Must name a public method that takes exactly one Context, because init_Application looks it
	 * up with getMethod(InitMethod, Context.class).
	 */
	private static final String Our_Application_InitMethod = "init_Analytics";

	
	@Override
	public void onCreate() {
		super.onCreate();
		init_Analytics(this);
		//修改语言
		solnetia_LocaleUtils.updateEnterLocale(getApplicationContext());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext and before the hook, so extra dex files are loaded
		// before any code in Ourplam_attachBaseContext or onCreate runs.
		MultiDex.install(base);
		Log.i("msg", "solnetia_Channels_Application attachBaseContext");

		Ourplam_attachBaseContext(base);
	}
	
	/**
	 * Empty hook that subclasses can override; called once from attachBaseContext, after MultiDex
	 * is installed.
	 */
	public void Ourplam_attachBaseContext(Context base){
		Log.i("msg", "solnetia_Channels_Application Ourplam_attachBaseContext");
	}
	
	public void init_Analytics(Context applicationContext) {
		this.init_Application(applicationContext, Our_Application_Name, Our_Application_InitMethod, new Object[]{Context.class});
	}

	
	private void init_Application (Context applicationContext ,  String Application_Name , String InitMethod , Object[] args ){
		Logs.i("info" , " solnetia_Channels_Application base init_Application ");
		final Class applicationClass;
		Object instance = null;
		Method method;
		// Every failure is caught and only logged, so app startup continues. This covers a missing
		// class, a missing method, and an exception thrown inside the invoked method, which invoke
		// wraps.
		try {
			applicationClass = Class.forName( Application_Name );
			if ( applicationClass != null ) {
				instance = applicationClass.newInstance();
				method = applicationClass.getMethod( InitMethod , Context.class);
				Logs.i("info" , " solnetia_Channels_Application base init_Application = " + instance );
		 		if( instance != null ){
					method.invoke(instance, applicationContext );
				}
			}
		} catch (InstantiationException e) {
			Logs.i( "info" , " solnetia_Channels_Application base InstantiationException e = " + e.getMessage() );
		} catch (IllegalAccessException e) {
			Logs.i( "info" , " solnetia_Channels_Application base IllegalAccessException e = " + e.getMessage() );
		} catch (ClassNotFoundException e) {
			Logs.i( "info" , " solnetia_Channels_Application base ClassNotFoundException e = " + e.getMessage() );
		}catch (Exception e) {
			Logs.i( "info" , " solnetia_Channels_Application base Exception e = " + e.getMessage() );
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//切换语言
		solnetia_LocaleUtils.OurplamonConfigurationChangedLocale(newConfig,this);
	}
	
	
	
}
