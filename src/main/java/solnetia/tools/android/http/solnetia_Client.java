package solnetia.tools.android.http;

import android.os.Handler;

import java.io.File;

/**
 * 基本客户端
 */
public abstract class solnetia_Client {
	public static final String TAG = "solnetia_http";
	public abstract void setProxy(String proxyHost, int port);
	public abstract void setPostValue(byte[] data);
	public abstract void setHeader(String key,String value);
	public abstract void SetGet();
	public abstract void update(String url);
	/**
	 * 直接访问，有返回
	 * @return
	 * byte
	 */
	public abstract byte[] call()throws Exception;
	/**
	 * 下载到指定文件路径，支持断点续传
	 * @param filepath
	 */
	public abstract void call(String filepath) throws Exception;
	/**
	 * 下载到文件，并通过_handler通知已下载的大小
	 * @param file
	 * @param handler
	 * @param what
	 * @return
	 * boolean
	 */
	public abstract boolean call(File file, final Handler handler,final int what)throws Exception;
	/**
	 * 关闭链接
	 * void
	 */
	public abstract void isClose();
	public abstract void SetTimeOut(int time);
}
