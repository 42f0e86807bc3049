/*
 * Starts the Adjust and AppsFlyer setup classes, in that order, loading each by name and calling
 * it through reflection so that either one can be left out of the build. There are two ways in. As
 * its own Application, onCreate passes itself as the context. As a plain object created by
 * solnetia_Channels_Application, init_Analytics is called directly with the app context. Both
 * paths store the context in the static field before the providers start.
 */
package solnetia.android.channels.analyticsInfo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 统计相关渠道Application的入口类
 *
 */

public class solnetia_Analytics_Application extends Application {
    /**
     * Shared by all instances; each call to init_Analytics overwrites it with the context passed
     * in.
     */
    public static Context mqjvxwemk_Channels_Application;


    @Override
    public void onCreate() {
        super.onCreate();
        mqjvxwemk_Channels_Application = this;
        //公共统计的初始化
        init_Analytics(mqjvxwemk_Channels_Application);
    }

    public void init_Analytics(Context applicationContext) {
        mqjvxwemk_Channels_Application = applicationContext;
        //adjust的初始化
        String Application_Name = "solnetia.android.channels.adjust.solnetia_Adjust_GlobalApplication";
        String InitMethod = "init_adjust";
        // A failure here is caught inside init_Application, so the AppsFlyer setup below still
        // runs.
        this.init_Application(applicationContext, Application_Name, InitMethod, new Object[]{Context.class});

        //appsFlyer的初始化
        Application_Name = "solnetia.android.channels.appsFlyer.solnetia_AppsFlyer_GlobalApplication";
        InitMethod = "init_appsFlyer";
        this.init_Application(applicationContext, Application_Name, InitMethod, new Object[]{Context.class});
    }

    public void init_Application(Context applicationContext, String Application_Name, String InitMethod, Object[] args) {
        Log.i("info", " solnetia_Analytics_Application init_Application ");
        Class applicationClass;
        Object instance = null;
        Method method;
        try {
            applicationClass = Class.forName(Application_Name);
            if (applicationClass != null) {
                instance = applicationClass.newInstance();
                method = applicationClass.getMethod(InitMethod, Context.class);
                Log.i("info", " solnetia_Analytics_Application init_Application = " + instance);
                if (instance != null) {
                    method.invoke(instance, applicationContext);
                }
            }
        } catch (InstantiationException e) {
            Log.i("info", " solnetia_Analytics_Application InstantiationException e = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.i("info", " solnetia_Analytics_Application IllegalAccessException e = " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.i("info", " solnetia_Analytics_Application ClassNotFoundException e = " + e.getMessage());
        } catch (Exception e) {
            // Any other failure, such as an InvocationTargetException from the invoked setup
            // method, prints a stack trace instead of logging a line.
            e.printStackTrace();
        }
    }
}
