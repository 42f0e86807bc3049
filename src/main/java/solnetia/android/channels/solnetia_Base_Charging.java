/*
 * Abstract base for a payment channel: each subclass must supply init, login, account switch, pay,
 * extra-parameter parsing, the float frame, the user center and the Activity lifecycle hooks.
 * Optional features default to empty bodies, log lines, null or false, so a channel overrides only
 * what it supports. The two check methods answer through callbacks instead of return values, and
 * by default they call back at once with 0.
 */
package solnetia.android.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

import org.json.JSONObject;

import solnetia.android.callback.solnetia_DispatcherCallBack;
import solnetia.tools.android.logs.Logs;

public abstract class solnetia_Base_Charging {
	
	/**
	 * Declared for subclasses; the methods in this class log under the tag "info" instead.
	 */
	protected static final String Log_Tag = "Base_Charging";
	/* 支付结果查询,0 - 不进行支付结果查询，1 – 进行支付结果查询 */
	public static final int AsynchronousPay_NO = 0;
	/**
	 * Value a channel passes to request pay result queries; the base itself never sends it.
	 */
	public static final int AsynchronousPay_OK = 1;
	/* 弹出账号绑定界面，0 - 不弹出 */
	public static final int BindMobile_NO = 0;
	
	/* check pay binding */
	public interface Charging_CheckBinding_callback{
		/**
		 * Receives the binding decision; the base only ever passes BindMobile_NO (0).
		 */
		void callback(int ischecked);
	};
	/* check asynchronous pay */
	public interface Charging_CheckAsynchronousPay_callback{
		/**
		 * Receives AsynchronousPay_NO (0) or AsynchronousPay_OK (1).
		 */
		void callback(int ischecked);
	};
	
	/*****************************************/
	/*  设置图片在屏幕面板上的显示位置及视图     */
	/*****************************************/
	public abstract void ShowFloatFrame();

	/*****************************************/
	/*  关闭然面板图片，根据需求     */
	/*****************************************/
	public abstract void CloseFloatFrame();
	
	/*****************************************/
	/*  设置是否有暂停界面     */
	/*****************************************/
	public boolean Action_Pause(){
		// False unless a subclass overrides it, meaning no pause screen is provided.
		return false;
	 }
	
	/*****************************************/
	/* 对接方定义额外参数的获取与参数信息赋值  */
	/*****************************************/
	public abstract boolean Analysis_ChargrInfo(JSONObject paydata);
	
	/*****************************************/
	/* 获取当前SDK对接支付所需要的渠道自己额外参数*/
	/*****************************************/
	public abstract String GetEnableInterface();

	/*****************************************/
	/*         渠道初始化入口               */
	/*****************************************/
	public abstract void Init();

	/*****************************************/
	/*         渠道登陆入口               */
	/*****************************************/
	public abstract boolean Login();

	/*****************************************/
	/*         渠道切换账号                 */
	/*****************************************/
	public abstract void SwitchAccount();

	/*****************************************/
	/*         渠道支付入口                   */
	/*****************************************/
	public abstract boolean Pay();

	/*****************************************/
	/* 渠道是否有屏显退出，根据结果对屏显退    */
	/* 出工作做出相应操作                     */

	/*  如果有屏显退出，并确定退出*/
	/*****************************************/
	public boolean Exit(){
		// False by default, meaning the channel shows no exit screen of its own.
		return false;
	}
	
	/*****************************************/
	/*         渠道用户中心入口               */
	/*****************************************/
	public abstract void Goto_UserCenter();
	
	/*****************************************/
	/*         渠道设置是否有角色上传           */
	/*****************************************/
	public void sendRoleInfo(int type, String roleserver, String rolename, String roleid) {
		// Only logs the role data.
		Logs.i("info", "sendRoleInfo, type == " + type
				+ ", serverid == " + roleserver + ", rolename == " + rolename
				+ ", roleid == " + roleid);
	}

	public boolean Channel_EnableMusic(){
		/* 判断渠道播放音乐接口是否实现，默认Enable */
		return true;
	}

	/** 判断渠道是否进行异步查询回调操作，
	 * 默认回调0，不进行异步查询
	 *  */
	public void Channel_CheckAsynchronousPay(Charging_CheckAsynchronousPay_callback callback){
		// Calls back synchronously on the caller's thread with 0; the callback is used without a
		// null check, so null throws NullPointerException.
		callback.callback(AsynchronousPay_NO);
	}

	/** 判断是否进行绑定的支付，
	 * 默认回调0，不进行绑定的支付
	 *  */
	public void Channel_CheckPayBindAccount(Charging_CheckBinding_callback callback){
		// Same pattern as the pay check: an immediate call with 0, and a null callback throws.
		callback.callback(BindMobile_NO);
	}

	
	/*****************************************/
	/* 根据特定回调，在渠道支付阶段中改写订单入口     */
	/*****************************************/
	public void Channel_ReplaceOrder(){
		// Only logs; a channel overrides this to change the order during payment.
		Logs.i("info", "Base_Charging do Channel_ReplaceOrder ");
	}

	/*****************************************/
	/*         渠道推广数据接口                */
	/*****************************************/
	public String Channel_Spreads(String ... data){
		// Base only logs and returns null; overriding channels return their own string.
		Logs.i("info", "Base_Charging Channel_Spreads data =" + data);
		return null;
	}
	
	/**
	 * Map-based overload; the base ignores spreadsPack and also returns null.
	 */
	public String Channel_Spreads(HashMap<String, Object> spreadsPack, Object... data){
		Logs.i("info", "Base_Charging Channel_Spreads data =" + data);
		return null;
	}
	
	/****************************************/
	/********** 渠道Activity生命周期回调接口 ********/
	/****************************************/
	public void onNewIntent(Intent intent){
    	// Only logs; the intent is not read.
    	Logs.i("info", "onNewIntent()");
    }
	/**
	 * Lifecycle hooks every concrete channel must implement, even if with empty bodies.
	 */
	public abstract void onPause();
	public abstract void onConfigurationChanged(Configuration newConfig);
    public abstract void onRestart();
    public abstract void onStart();
    public abstract void onResume();
    public abstract void onStop();
    public abstract void Destroyed();
    public abstract void logout();

    
	/**
	 * Optional Activity hooks default to empty bodies.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
	}
    public void onBackPressed() {
    }
    /****************************************/
	/********** 渠道个性化接口 ********/
	/****************************************/
    /**
     * 需要渠道继承并处理各个渠道独有的登陆注册逻辑
     */
    public void OpenUserAgreement() {
    }

    /**
     * False reports the key event as not consumed by the channel.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
    /**
     * False reports the touch event as not consumed.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public void attachBaseContext(Context context) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Permission results are ignored unless a channel overrides this.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void GoSnsShare(int goSnsType, String shareTitle, String shareContent, String filePath, String linkUrl) {
        // Only logs the share data.
        Logs.i("info", "GoSnsShare, thirdType == " + goSnsType + ", shareTitle == " + shareTitle
                + ", shareContent == " + shareContent + ", shareLocalImgPath == " + filePath + ", shareNetUrl == " + linkUrl);
    }

    //支付渠道特殊回调
    public void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data) {
        // Only logs the activity result; overriding channels handle their pay-specific results
        // here.
        Logs.i("info", "Base_Charging onActivityResultqjvxwemkPay requestCode =" + requestCode + ",resultCode = " + resultCode + ",data = " + data);
    }
    
    /*****************************************/
	/***    渠道初始化参数分发器     ***/
	/*****************************************/
    public boolean ChannelsDispatcher(final Activity activity, HashMap<String, Object> savedInfo,final solnetia_DispatcherCallBack callBack){
		// Returns false and never invokes callBack, so by default no dispatcher result is
		// delivered; activity and savedInfo are unused.
		return false;
	}

    //支持外开网页
    public boolean openSpecificWebView(String url) {
        // False means the channel does not open the URL itself.
        return false;
    }
}
