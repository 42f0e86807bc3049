/*
 * Sends HTTP/1.0 requests over a raw Socket, either straight to the URL's host or to a proxy set
 * with setProxy, and returns the body as bytes or writes it to a file. update parses the URL into
 * Host, path and the connect target, and creates the headers table that setHeader writes into, so
 * update must run before setHeader. Each call variant connects, writes the head from getHeader and
 * any POST body, reads the status and header lines byte by byte, then either follows a 301/302
 * Location by re-parsing and recursing or reads the body until the stream ends. setProxy must come
 * before update, because update only derives the target when no proxy is set.
 */
package solnetia.tools.android.http;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import solnetia.tools.android.logs.Logs;

/**
 * Socket代理请求的方式
 */
public class solnetia_ClientProxy extends solnetia_Client {
	public static final String TAG = "solnetia_http";
	private Hashtable<String, String> headers;
	private Hashtable<String, String> responseHeaders;
	private String proxy;
	private String path;
	private String Host;
	private int port;
	/**
	 * Milliseconds, used both as the connect timeout and as the socket read timeout.
	 */
	private int TimeOut=30000;//访问超时，默认30000
	private String Type="GET";
	private byte[] postData=null;
	/**
	 * Set only by setProxy and never cleared; when true the socket goes to proxy:port and the
	 * request carries X-Online-Host.
	 */
	private boolean isProxy;
	
	private Socket socket;
	@Override
	public void setPostValue(byte[] data) {
		this.postData=data;
		this.Type="POST";
	}

	@Override
	public void SetGet() {
		this.postData=null;
		this.Type="GET";
	}

	@Override
	public void SetTimeOut(int time) {
		this.TimeOut=time;
	}

	@Override
	public void setProxy(String proxyHost, int port) {
		this.port=port;
		this.proxy=proxyHost;
		this.isProxy=true;
	}
	
	@Override
	public void setHeader(String key, String value) {
		headers.put(key, value);
	}

	@Override
	public void update(String url) {
		init(url);
	}
	
	private void init(String url){
		Logs.i(TAG, "solnetia_ClientProxy, url == " + url);
		url=url.replaceAll("&amp;", "&");
		if (url.toUpperCase().startsWith("HTTP://")) {
			url = url.substring(7);
		}
		int indexOf = url.indexOf("/");
		if(indexOf<=0)
		{
			indexOf=url.length();
		}
		Host=url.substring(0,indexOf);
		// With no proxy the target comes from Host: port 80 unless Host has a colon, when the
		// digits after it are parsed.
		if(isProxy==false){
			proxy=Host;
			port=80;
			if(Host.indexOf(":")>-1)
			{
				proxy=Host.substring(0,Host.indexOf(":"));
				port=Integer.parseInt(Host.substring(Host.indexOf(":")+1));
			}
		}
		path=indexOf<url.length()?url.substring(indexOf):"/";
		// The Host header is rewritten on every init, so a redirect replaces it.
		if(headers==null) headers=new Hashtable<String, String>();
		headers.put("Host", this.Host);
	}

	/**
	 * 设置头信息
	 * @return
	 * String
	 */
	private String getHeader(){
		// The head is the request line, every stored header in Hashtable order rather than
		// insertion order, Content-Length (0 without a body) and a blank line.
		if(isProxy) this.setHeader("X-Online-Host",this.Host);
		StringBuffer buffer=new StringBuffer(Type);
		buffer.append(" ").append(this.path).append(" HTTP/1.0").append("\r\n");
		Enumeration<String> keys = headers.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String val=headers.get(key);
			buffer.append(key).append(": ").append(val).append("\r\n");
		}
		if(postData!=null){
			buffer.append("Content-Length: ").append(postData.length).append("\r\n");
		}else{
			buffer.append("Content-Length: ").append("0").append("\r\n");
		}
		buffer.append("\r\n");
		String header=buffer.toString();
		Logs.i(TAG, "//////////////////set header start///////////////////");
		Logs.i(TAG, header);
		Logs.i(TAG, "//////////////////set header end///////////////////");
		return header;
	}

	@Override
	public void isClose() {
		// The isClosed check makes a repeated close a no-op; close failures are only logged.
		if(socket!=null && !socket.isClosed()){
			try {
				socket.close();
			} catch (IOException e) {
				Logs.i(TAG, "Close Socket is error, ex == " + e);
			}
		}
	}
	@Override
	public byte[] call() throws UnknownHostException, IOException, SocketTimeoutException, Exception{
		Vector<String> headerLines=new Vector<String>();
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		Logs.i(TAG, "create new socket");
		// Each call makes a new socket and stores it in the field, so isClose acts on the latest
		// one.
		socket=new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(this.TimeOut);
		socket.connect(new InetSocketAddress(proxy, port), TimeOut);
		InputStream is=socket.getInputStream();
		OutputStream os=socket.getOutputStream();
		//发送header
		byte[] head=getHeader().getBytes();
		os.write(head, 0, head.length);//发送header
		if(postData!=null){
			os.write(postData, 0, postData.length);
		}
		os.flush();
		StringBuffer sb=new StringBuffer();
		// Reading one byte at a time leaves the body unread; CR (13) is skipped, LF (10) ends a
		// line, and an empty line ends the head and fills responseHeaders. If the stream ends
		// first, setRepHeader is not called.
		boolean isHead=true;
		while(isHead){
			int val=is.read();
			if(val>-1){
				if(val==13) continue;
				if(val==10){
					if(sb.toString().equals("")){
						setRepHeader(headerLines);
						isHead=false;
					}else{
						headerLines.addElement(sb.toString());
						sb=new StringBuffer();
					}
				}else{
					sb.append((char)val);
				}
			}else{
				isHead=false;
			}
		}
		//如果返回值是301或者302，则需要重定向 
		byte[] result=null;
		// A Location starting with "/" gets the current Host prefixed, e.g. Host "a.com" and "/x"
		// give init("a.com/x"). The recursive result is kept because baos stays empty here.
		if((getCode(headerLines)==301) || (getCode(headerLines)==302)){
			Logs.i(TAG, "302 moved");
			String location=responseHeaders.get("LOCATION");
			init(location.startsWith("/")?Host+location:location);
			result=call();
		}else{
			byte buff[]=new byte[128];
			int n;
			// Reads until the server closes the connection, which marks the end of an HTTP/1.0
			// response.
			while((n=is.read(buff))>-1){
				baos.write(buff, 0, n);
			}
			baos.flush();
		}
		os.close();
		is.close();
		isClose();
		// An empty body returns null, not an empty array.
		if(baos.size()>0) result=baos.toByteArray();
		baos.close();
		
		return result;
	}
	@Override
	public boolean call(File file,final Handler handler, final int what)throws UnknownHostException, IOException, SocketTimeoutException, Exception{
		Vector<String> headerLines=new Vector<String>();
		Logs.i(TAG, "create new socket");
		socket=new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(this.TimeOut);
		socket.connect(new InetSocketAddress(proxy, port), this.TimeOut);
		InputStream is=socket.getInputStream();
		OutputStream os=socket.getOutputStream();
		//发送header
		byte[] head=getHeader().getBytes();
		os.write(head, 0, head.length);//发送header
		if(postData!=null){
			os.write(postData, 0, postData.length);
		}
		os.flush();
		StringBuffer sb=new StringBuffer();
		boolean isHead=true;
		while(isHead){
			int val=is.read();
			if(val>-1){
				if(val==13) continue;
				if(val==10){
					if(sb.toString().equals("")){
						setRepHeader(headerLines);
						isHead=false;
					}else{
						headerLines.addElement(sb.toString());
						sb=new StringBuffer();
					}
				}else{
					sb.append((char)val);
				}
			}else{
				isHead=false;
			}
		}
		//如果返回值是301或者302，则需要重定向 
		FileOutputStream fos;
		if((getCode(headerLines)==301) || (getCode(headerLines)==302)){
			Logs.i(TAG, "302 moved");
			String location=responseHeaders.get("LOCATION");
			init(location.startsWith("/")?Host+location:location);
			call(file, handler, what);
		}else{
			// The file is appended to only when Accept-Ranges is "bytes" and the status is 206; in
			// every other case it is truncated. This variant sends no Range header itself, so a
			// 206 needs one set through setHeader.
			if(responseHeaders.containsKey("ACCEPT-RANGES")){
				String val=responseHeaders.get("ACCEPT-RANGES");
				if(val!=null){
					if(val.equals("bytes") && getCode(headerLines)==206){
						fos = new FileOutputStream(file,true);//追加写入已有文件
					}else{
						fos = new FileOutputStream(file);
					}
				}else{
					fos = new FileOutputStream(file);
				}
			}else{
				fos = new FileOutputStream(file);
			}
			byte buff[]=new byte[128];
			int n;
			int chunk=0;
			try{
				while((n=is.read(buff))>-1){
					fos.write(buff, 0, n);
					chunk++;//累加
					// With 128-byte reads, the handler hears at most every 2560 bytes; arg1 is the
					// file length cast to int, and one more message after the loop reports the
					// final size.
					if(chunk==20){//每读取20次通知一次
						Message msg=new Message();
						msg.arg1=(int)file.length();
						msg.what=what;
						handler.sendMessage(msg);
						chunk=0;
					}
				}
			}finally{
				fos.close();
			}
			Message msg=new Message();
			msg.arg1=(int)file.length();
			msg.what=what;
			handler.sendMessage(msg);
		}
		os.close();
		is.close();
		isClose();
		return true; 
	}
	@Override
	public void call(String filepath)throws UnknownHostException, IOException, SocketTimeoutException, Exception {
		File f=new File(filepath);
		// An existing file's length becomes the resume offset, e.g. 5000 bytes sends "RANGE:
		// bytes=5000-".
		if(f.exists()){
			setHeader("RANGE", "bytes="+f.length()+"-");
		}
		Vector<String> headerLines=new Vector<String>();
		socket=new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(this.TimeOut);
		socket.connect(new InetSocketAddress(proxy, port), this.TimeOut);
		InputStream is=socket.getInputStream();
		OutputStream os=socket.getOutputStream();
		//发送header
		byte[] head=getHeader().getBytes();
		// Removed as soon as the head is built, so it stays out of later requests; the redirected
		// call recomputes it from the file.
		headers.remove("RANGE");
		os.write(head, 0, head.length);//发送header
		if(postData!=null){
			os.write(postData, 0, postData.length);
		}
		os.flush();
		StringBuffer sb=new StringBuffer();
		boolean isHead=true;
		while(isHead){
			int val=is.read();
			if(val>-1){
				if(val==13) continue;
				if(val==10){
					if(sb.toString().equals("")){
						setRepHeader(headerLines);
						isHead=false;
					}else{
						headerLines.addElement(sb.toString());
						sb=new StringBuffer();
					}
				}else{
					sb.append((char)val);
				}
			}else{
				isHead=false;
			}
		}
		//如果返回值是301或者302，则需要重定向 
		if((getCode(headerLines)==301) || (getCode(headerLines)==302)){
			Logs.i(TAG, "302 moved");
			String location=responseHeaders.get("LOCATION");
			init(location.startsWith("/")?Host+location:location);
			call(filepath);
		}else{
			int code=getCode(headerLines);//只写入200或206的内容，206时续写
			// Any status other than 200 or 206 ends the download with an IOException before the
			// file is opened.
			if(code!=200 && code!=206){
				throw new IOException("download file is fail, code == " + code);
			}
			RandomAccessFile raf = new RandomAccessFile(filepath, "rw");
			// On 206 writing starts at the current file end; on 200 it starts at offset 0.
			if(code==206){
				Logs.i(TAG, "solnetia_ClientProxy, download file raf.seek to " + f.length());
			 	raf.seek(f.length());
			}
			byte buff[]=new byte[1024];
			int n;
			try{
				while((n=is.read(buff))>-1){
					raf.write(buff, 0, n);
				}
			}finally{
				raf.close();
			}
			Logs.i(TAG, "solnetia_ClientProxy, download file is success...");
		}
		os.close();
		is.close();
		isClose();
		
	}
	/**
	 * 获取状态码
	 * @param headerLines
	 * @return
	 * int
	 */
	private int getCode(Vector<String> headerLines){
		// The status is the second space-separated token of the first line, e.g. "HTTP/1.1 206
		// Partial Content" gives 206; with no lines the result is 404.
		if(headerLines!=null && headerLines.size()>=1){
			String val=headerLines.elementAt(0);
			return Integer.parseInt(val.split(" ")[1]);
		}
		return 404;
	}
	
	private void setRepHeader(Vector<String> headerLines){
		
		responseHeaders=new Hashtable<String, String>();
		Logs.i(TAG, "////////////////////setRepHeader is start///////////////");
		Logs.i(TAG, headerLines.elementAt(0));
	
		// Index 0 is the status line and is skipped. Lines without ": " are dropped, and names are
		// upper-cased, so lookups use "LOCATION" and "ACCEPT-RANGES"; a repeated name keeps its
		// last value.
		for (int i = 1; i < headerLines.size(); i++) {
			String val=headerLines.elementAt(i);
			Logs.i(TAG, val);
			int indexOf=val.indexOf(": ");
			if(indexOf<=-1){
				continue;
			}
			responseHeaders.put(val.substring(0, indexOf).toUpperCase(), val.substring(indexOf+2));
		}
		Logs.i(TAG, "///////////////////setRepHeader is end//////////////////");
	}
}
