/*
 * Keeps one shared manager that finds out at start-up which channel implementation to load and
 * then passes payment, login, lifecycle, input and UI calls on to it. init reflectively reads a
 * channel info class for a package name, class name and version, builds the implementation, and
 * also loads optional OpenInstall and Aliyun add-ons. All three instances live in static fields,
 * so init must run before any forwarding call does real work. Until then, every forwarding method
 * logs and returns a fixed default. The step field records how far loading got, so a missing info
 * class can be told apart from a missing implementation class.
 */
package solnetia.android.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import solnetia.android.callback.solnetia_DispatcherCallBack;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.tools.android.logs.Logs;

public class solnetia_Channels_Manage 
{
	private static final String TAG = "solnetia_Channels_Manage";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static solnetia_Channels_Manage mCharging;

	/**
	 * The loaded channel implementation, which every forwarding method checks. It stays null when
	 * names are empty, when the package is the GW package (init_BaseClass returns before
	 * instantiating), or when loading throws.
	 */
	private static solnetia_Base_Charging mCharging_Base     = null;

	/**
	 * Optional add-ons: each is null when its class could not be created. init does not reset
	 * them, and OpenInstall is only (re)loaded when the base implementation exists.
	 */
	private static solnetia_Base_Charging mCharging_Aliyun = null;
	private static solnetia_Base_Charging mCharging_OpenInstall = null;
	/**
	 * Progress marker for init_BaseClass: 1 means the info class is being looked up, 2 means it
	 * was found, 3 means the implementation was created. The ClassNotFoundException handler in
	 * init reads it.
	 */
	private int step = 0;
	
	private solnetia_Channels_Manage()
	{
		
	}

	public static solnetia_Channels_Manage getInstance()
	{
		if (mCharging == null)
			mCharging = new solnetia_Channels_Manage();
		return mCharging;
	}

	/*
	 *
	 * 初始化方法，加载不同渠道
	 *
	 * */
	public void init()
	{
		// Reset first so a repeated init cannot reuse a stale implementation or a stale step when
		// deciding how to treat ClassNotFoundException.
		mCharging_Base = null;
		step = 0;
		try {
			Logs.i("info", "init_BaseClass  init+++++++++++++++++++++++++++++");
			// A return of 1 only happens for the GW package. Success is reported without any
			// implementation, so all forwarding methods fall back to their defaults.
			if(init_BaseClass() == 1){
				solnetia_Statics.mCallBackListener.solnetia_InitSuccess();
			}else {
				// The implementation's Init runs before OpenInstall is created and initialised.
				// Aliyun is only instantiated here; its Init waits for initAliyunCon.
				if(mCharging_Base != null){
					mCharging_Base.Init();
					init_OpenInstallClass();
					if(mCharging_OpenInstall != null){
						mCharging_OpenInstall.Init();
					}
					Logs.i("info", "init_AliyunClass");
					init_AliyunClass();

				}else {
					// Reached when init_BaseClass returned 0 without creating an instance, that
					// is, when IsNull rejected the package or class name, which includes names
					// left null by a failed reflective call.
					solnetia_Statics.mCallBackListener.solnetia_InitFail(-1);
				}
			}
		} catch (ClassNotFoundException e) {
			Logs.i("info", "init_BaseClass  ClassNotFoundException, e = "+e);
			// Step 1 means the info class itself is absent, which is treated as success with a
			// fixed SDKVER. Step 2 means the implementation class it names is absent, which is a
			// failure. The add-on loaders catch their own exceptions, so they never land here.
			if(step == 1){
				solnetia_Statics.SDKVER = "3.5.2.1016";
				solnetia_Statics.mCallBackListener.solnetia_InitSuccess();
			}else{
				solnetia_Statics.mCallBackListener.solnetia_InitFail(-1);
			}
		} catch (IllegalAccessException e) {
			Logs.i("info", "init_BaseClass  IllegalAccessException, e = "+e);
			solnetia_Statics.mCallBackListener.solnetia_InitFail(-1);
		} catch (InstantiationException e) {
			Logs.i("info", "init_BaseClass  InstantiationException, e = "+e);
			solnetia_Statics.mCallBackListener.solnetia_InitFail(-1);
		}
	}


	/**
	 * Returns 1 on success and 0 on any exception, which it catches, so the declared exceptions
	 * never leave it; init ignores the return value.
	 */
	private  int init_AliyunClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException{
		try{
			mCharging_Aliyun = (solnetia_Base_Charging)Class.forName("solnetia.android.channels.aliyun.solnetia_aliyun_Charging").newInstance();
			return 1;
		}catch (Exception e){
			Logs.i("info", "solnetia_aliyun_Charging e ="+e);
			mCharging_Aliyun = null;
		}
		return 0;
	}

	/**
	 * Must follow init. It does nothing when the Aliyun class could not be created.
	 */
	public void initAliyunCon(){
		if(mCharging_Aliyun != null){
			mCharging_Aliyun.Init();
		}
	}

	public void AliyunSpreads(String functionName,String action,String extraAction,String logId){
		if(mCharging_Aliyun == null){
			return;
		}
		// Only the "Aliyun_NetMonitor" function is forwarded; other names are dropped silently.
		// functionName must be non-null.
		if(functionName.equals("Aliyun_NetMonitor")){
			mCharging_Aliyun.Channel_Spreads(functionName,action,extraAction,logId);
		}
	}

	/**
	 * Same pattern as init_AliyunClass: 1 on success, 0 with the field nulled on any exception.
	 */
	private  int init_OpenInstallClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException{
		try{
			mCharging_OpenInstall = (solnetia_Base_Charging)Class.forName("solnetia.android.channels.Invite.OpenInstall.solnetia_Invite_OpenInstall").newInstance();
			return 1;
		}catch (Exception e){
			Logs.i("info", "init_OpenInstallClass e ="+e);
			mCharging_OpenInstall = null;
		}
		return 0;
	}

	private  int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		String packageName = null;
		String className = null;

		step = 1;
		// A ClassNotFoundException here propagates to init while step is still 1.
		Class<?> cls = Class.forName("solnetia.android.channels.Info.solnetia_Channels_Info");
		step = 2;
		try {

			Method getPackageNameMethod = cls.getDeclaredMethod("getPackageName");
			Method getClassNameMethod = cls.getDeclaredMethod("getClassName");
			Method getChannelsVerMethod = cls.getDeclaredMethod("getChannelsVer");
			// Each getter is called with no arguments on a fresh instance made by
			// cls.newInstance(). Instantiation errors propagate to init rather than being caught
			// below.
			packageName = (String) getPackageNameMethod.invoke(cls.newInstance()); //渠道包名
			className = (String) getClassNameMethod.invoke(cls.newInstance()); //渠道类名

			// The version is set before the GW check, so it is recorded on that path too. A
			// channel version of "1016" gives "3.5.2.1016".
			solnetia_Statics.SDKVER = "3.5.2."+(String) getChannelsVerMethod.invoke(cls.newInstance());
			Logs.i("info", "init_BaseClass  channels packageName = "+packageName+" ,className = "+className+" , solnetia_Statics.SDKVER = "+solnetia_Statics.SDKVER);

			if(packageName != null && "solnetia.android.channels.GW".equals(packageName)){
				return 1;
			}
		} catch (SecurityException e) {
			Logs.i("info", "init_BaseClass  SecurityException e = "+e);
		} catch (NoSuchMethodException e) {
			Logs.i("info", "init_BaseClass  NoSuchMethodException e = "+e);
		} catch (IllegalArgumentException e) {
			Logs.i("info", "init_BaseClass  IllegalArgumentException e = "+e);
		} catch (InvocationTargetException e) {
			Logs.i("info", "init_BaseClass  InvocationTargetException e = "+e);
		}

		if (solnetia_Statics.IsNull(packageName)
				|| solnetia_Statics.IsNull(className)) {
			return 0;
		}
		// The full name is package plus "." plus class, so "a.b" and "C" give "a.b.C". If that
		// class is missing, ClassNotFoundException reaches init with step 2.
		mCharging_Base = (solnetia_Base_Charging) Class.forName(packageName + "." + className).newInstance();
		// Step 3 is set only once the instance has been cast and stored.
		step = 3;
		return 0;
	}

	//充值接口
	public boolean Pay()
	{
		// Like each forwarding method below, this logs and returns a fixed default when no
		// implementation is loaded; here the default is false.
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Pay() mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Pay();
	}

	//登陆接口
	public boolean Login()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Login() mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Login();
	}

	//销毁
	public void Destroyed()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Destroyed() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Destroyed();
	}
	
	public void ConfigurationChanged(Configuration newConfig)
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onConfigurationChanged(newConfig);					
	}

	//退出
	public boolean Exit()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Exit() mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Exit();
	}	

	//切换帐号
	public String SwitchAccount()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->SwitchAccount() mCharging_Base is NULL!!!");
			// The string tells the caller which login path to use. "solnetia" is returned without
			// a channel, and "channel" after delegating; the implementation's own result is not
			// used.
			return "solnetia";//默认登陆方式
		}
		mCharging_Base.SwitchAccount();	
		return "channel";//使用渠道登陆
	}

	//进入用户中心
	public void Goto_UserCenter()
    {
		
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Goto_UserCenter() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Goto_UserCenter();
	}   

	//解析充值信息
	public boolean Analysis_ChargrInfo(JSONObject info)
    {
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Analysis_ChargrInfo() mCharging_Base is NULL!!!");
			return false;
		}

		return mCharging_Base.Analysis_ChargrInfo(info);
	}  

	//登出
	public void logout()
    {
		
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->logout() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.logout();
	}  

	public void onStart()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->onStart() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onStart();
	}

	public void onResume()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->onResume() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onResume();
	}

	public void onPause()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->onPause() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onPause();
	}

	public void onStop()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->onStop() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onStop();
	}

	public void onRestart()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->onRestart() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onRestart();
	}
	
	public void onActivityResultqjvxwemkPay(int requestCode, int resultCode, Intent data)
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->onActivityResultqjvxwemkPay() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onActivityResultqjvxwemkPay(requestCode, resultCode, data);
	}
	
	public void onNewIntent(Intent intent)
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->onNewIntent() mCharging_Base is NULL!!!");
			return;
		}
		// The add-ons receive the intent before the base implementation, and none of them receive
		// it when no base implementation is loaded.
		if(mCharging_OpenInstall != null){
			mCharging_OpenInstall.onNewIntent(intent);
		}
		if(mCharging_Aliyun != null){
			mCharging_Aliyun.onNewIntent(intent);
		}
		mCharging_Base.onNewIntent(intent);
	}

	//获取渠道可调用的功能接口
	public String GetEnableInterface()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->GetEnableInterface() mCharging_Base is NULL!!!");
			// An empty string means no channel interfaces are available.
			return "";
		}

		return mCharging_Base.GetEnableInterface();
	}
	
	public void Action_Pause()
	{
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Action_Pause() mCharging_Base is NULL!!!");
			return;
		}
		
		mCharging_Base.Action_Pause();
	}
	
	public void ShowFloatFrame(){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->ShowFloatFrame() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.ShowFloatFrame();
	}
	
	public void CloseFloatFrame(){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->CloseFloatFrame() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.CloseFloatFrame();
	}
	
	
	public void SendRoleInfo(int type,String gameServerId,String roleName,String roleId){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->SendRoleInfo() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.sendRoleInfo(type, gameServerId, roleName, roleId);
	}
	
	public void GoSnsShare(int type,String title,String contents,String WebLink,String imagepath){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->GoSnsShare() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.GoSnsShare(type, title, contents, WebLink, imagepath);
	}
	
	public String Channel_Spreads(String... values){

		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Channel_Spreads() mCharging_Base is NULL!!!");
			return null;
		}

		// values[0] is read only when OpenInstall is loaded, thanks to the short-circuit.
		// OpenInstall's result is discarded, and the base still gets the same values and supplies
		// the return value.
		if(mCharging_OpenInstall != null && values[0].equals("OpenInstall_sendShareInvite")){
			mCharging_OpenInstall.Channel_Spreads(values);
		}
		return mCharging_Base.Channel_Spreads(values);
	}

	public String Channel_Spreads(HashMap<String, Object> map, Object... values){
		// values[0] is always read, so values must not be empty. The static AppsFlyer method gets
		// the entry activity and the map, with or without a channel implementation. Its failure is
		// only logged, and the base implementation, when there is one, is still called.
		if(values[0].equals("appsflyer_Link_url")){
			try{
				Class.forName("solnetia.android.channels.Analytics.appsFlyer.solnetia_Analytics_appsflyer").getDeclaredMethod("appsflyer_Link_url",Context.class,HashMap.class).invoke(null,solnetia_Entry_Model.mActivity,map);
			}catch (Exception e){
				e.printStackTrace();
				Log.e("info","solnetia_Base_Appsfler, appsflyer_Link_url, e == "+e);
			}
		}
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Channel_Spreads() mCharging_Base is NULL!!!");
			return null;
		}
		return mCharging_Base.Channel_Spreads(map,values);

	}

	public void Channel_ReplaceOrder(){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Channel_ReplaceOrder() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.Channel_ReplaceOrder();
	}

	public boolean Channel_EnableMusic(){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Channel_EnableMusic() mCharging_Base is NULL!!!");
			// With no channel, the default is true.
			return true;
		}
		return mCharging_Base.Channel_EnableMusic();
	}

	/**
	 * 查询账号支付渠道是否有绑定
	 * @param back
	 */
	public void Channel_CheckPayBindAccount(solnetia_Base_Charging.Charging_CheckBinding_callback back){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Channel_CheckPayBindAccount() mCharging_Base is NULL!!!");
			// The callback is answered with 0 so a caller waiting on it is not left hanging when
			// no channel exists.
			back.callback(solnetia_Base_Charging.BindMobile_NO);
			return;
		}

		mCharging_Base.Channel_CheckPayBindAccount(back);
	}

	/**
	 * 是否存在异步支付的成功订单
	 * @param back
	 */
	public void Channel_CheckAsynchronousPay(solnetia_Base_Charging.Charging_CheckAsynchronousPay_callback back){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->Channel_CheckAsynchronousPay() mCharging_Base is NULL!!!");
			// As above, the callback gets 0 when there is no channel, so the caller always hears
			// back.
			back.callback(solnetia_Base_Charging.AsynchronousPay_NO);
			return;
		}

		mCharging_Base.Channel_CheckAsynchronousPay(back);
	}

	/**
	 * 打开用户协议
	 */
	public void OpenUserAgreement(){
		if(mCharging_Base == null)
		{
			Logs.i("info", "solnetia_Channels_Manage--->OpenUserAgreement() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.OpenUserAgreement();
	}
	/**
	 * False reports the event as not consumed when no channel is loaded.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		if( mCharging_Base == null ){
			Logs.i("info", "solnetia_Channels_Manage--->dispatchKeyEvent mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.dispatchKeyEvent(event);
	}
	public boolean dispatchTouchEvent(MotionEvent event){
		if( mCharging_Base == null ){
			Logs.i("info", "solnetia_Channels_Manage--->dispatchTouchEvent mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.dispatchTouchEvent(event);
	}
	public void onBackPressed(){
		if( mCharging_Base == null ){
			Logs.i("info", "solnetia_Channels_Manage--->onBackPressed mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onBackPressed();
	}
	public void attachBaseContext(Context base){
		if( mCharging_Base == null ){
			Logs.i("info", "solnetia_Channels_Manage--->attachBaseContext mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.attachBaseContext(base);
	}
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if( mCharging_Base == null ){
			Logs.i("info", "solnetia_Channels_Manage--->onRequestPermissionsResult() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	public void onWindowFocusChanged(boolean hasFocus){
		if( mCharging_Base == null ){
			Logs.i("info", "solnetia_Channels_Manage--->onWindowFocusChanged() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 执行渠道特殊逻辑
	 * @param context
	 * @param values
	 * @param callback
	 */
	public boolean ChannelsDispatcher(Activity context, HashMap<String, Object>values,
											 solnetia_DispatcherCallBack callback){
		if( mCharging_Base == null ){
			Logs.i("info", "solnetia_Channels_Manage--->ChannelsDispatcher() mCharging_Base is NULL!!!");
			return false;
		}
		// With no channel, false is returned and the callback is never invoked.
		return mCharging_Base.ChannelsDispatcher(context,values,callback);
	}
	public void onSaveInstanceState(Bundle outState){
		if(mCharging_Base == null){
			Logs.i("info","solnetia_Channels_Manage--->onSaveInstanceState() mCharging_Base is NULL");
			return;
		}
		mCharging_Base.onSaveInstanceState(outState);
	}

	public boolean openSpecificWebView(String url) {
		if(mCharging_Base == null){
			Logs.i("info","solnetia_Channels_Manage--->OpenSpecificWebView() mCharging_Base is NULL");
			return false;
		}
		// False when no channel is loaded; otherwise the implementation decides whether it handled
		// the URL.
		return mCharging_Base.openSpecificWebView(url);
	}
}
