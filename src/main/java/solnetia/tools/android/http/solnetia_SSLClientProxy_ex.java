/*
 * Sends one HTTP/1.0 request over a TLS socket, either straight to the URL's host or to a
 * configured proxy, and reads the reply by hand. update parses the URL into Host, path and connect
 * target, and the setters pick the method, body, timeout, proxy and extra headers. call opens the
 * socket, writes the text built by getHeader, splits the response head into lines and parses them
 * into responseHeaders. A 301 or 302 re-runs init on the LOCATION value and recurses; otherwise
 * the body is returned as bytes, or for call(String) written into a file, resuming from its
 * current length when the server allows. update must run before setHeader, because init creates
 * the headers table.
 */
package solnetia.tools.android.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import solnetia.tools.android.logs.Logs;

public class solnetia_SSLClientProxy_ex extends solnetia_Client {
	public static final String TAG = "solnetia_https";// 调试使用

	/**
	 * Socket read timeout in milliseconds, applied with setSoTimeout when each socket is opened.
	 */
	private int TimeOut = 30000;
	private String Type = "GET";
	private String path;
	private String Host;
	/**
	 * Request body; when non-null, it is written after the head and its length goes into
	 * Content-Length.
	 */
	private byte postData[] = null;
	private SSLSocket socket;
	/**
	 * Once setProxy sets this, init no longer replaces proxy and port, so redirects still go
	 * through the proxy.
	 */
	private boolean isProxy;

	private Hashtable<String, String> headers;
	private Hashtable<String, String> responseHeaders;

	/**
	 * Host and port the socket actually connects to: the origin server, or the proxy when
	 * isProxy is set.
	 */
	private String proxy;
	private int port;

	/**
	 * 初始url 请求地址，协议，请求类型，端口 字段
	 */
	@Override
	public void update(String url) {
		init(url);
	}

	/**
	 * 初始url 请求地址，协议，请求类型，端口 字段
	 */
	private void init(String url) {
		Logs.i(TAG, "solnetia_ClientProxy, url == " + url);
		// Turns HTML-escaped ampersands back into '&' before the URL is split.
		url = url.replaceAll("&amp;", "&");
		if (url.toUpperCase().startsWith("HTTPS://")) {
			url = url.substring(8);
		}

		// 判断是否存在 斜杠 "/"
		int slashIndex = url.indexOf("/");
		// A slash at index 0 or no slash at all both mean the whole string is the host, and no path
		// asks for "/". Example: "example.com:8443/a?b=1" gives slashIndex 16, Host
		// "example.com:8443" and path "/a?b=1", and then proxy "example.com" with port 8443.
		slashIndex = slashIndex > 0 ? slashIndex : url.length();
		Host = url.substring(0, slashIndex);

		// 没有代理 默认端口
		if (!isProxy) {
			proxy = Host;
			port = 443;
			// 有端口 的时候 截取
			if (Host.indexOf(":") > -1) {
				proxy = Host.substring(0, Host.indexOf(":"));
				port = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
			}
		}
		// 获取请求的子页面
		path = slashIndex < url.length() ? url.substring(slashIndex) : "/";

		if (headers == null) {
			headers = new Hashtable<String, String>();
		}
		// Overwritten on every init, so after a redirect the Host header names the new host.
		headers.put("Host", Host);
	}

	@Override
	public void setPostValue(byte[] postData) {
		this.postData = postData;
		Type = "POST";
	}

	/**
	 * 设置请求类型
	 */
	@Override
	public void SetGet() {
		this.postData = null;
		Type = "GET";
	}

	/**
	 * 设置读取超时
	 */
	@Override
	public void SetTimeOut(int time) {
		TimeOut = time;
	}

	/**
	 * 设置代理
	 */
	@Override
	public void setProxy(String proxy, int port) {
		this.port = port;
		this.proxy = proxy;
		isProxy = true;
	}

	/**
	 * 存储 http 头信息
	 */
	@Override
	public void setHeader(String key, String value) {
		headers.put(key, value);
	}

	/**
	 * 获取 http 头信息
	 */
	private String getHeader() {
		// 添加代理请求 http 头
		if (isProxy) {
			// Puts the origin host into the shared headers table, where it stays for later
			// requests on this object.
			setHeader("X-Online-Host", Host);
		}
		// Request line, e.g. "GET /a?b=1 HTTP/1.0". HTTP/1.0 lets call read the body until the
		// server closes the stream.
		StringBuffer sb = new StringBuffer(Type);
		sb.append(" ").append(path).append(" HTTP/1.0\r\n");
		// Hashtable gives no fixed order, so header order on the wire can vary.
		Enumeration<String> en = headers.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			String value = headers.get(key);
			sb.append(key).append(": ").append(value).append("\r\n");
		}

		// 添加请求参数
		if (postData != null) {
			// Content-Length is always sent, with 0 when there is no body.
			sb.append("Content-Length: ").append(postData.length).append("\r\n");
		} else {
			sb.append("Content-Length: ").append(0).append("\r\n");
		}

		// 至此请求头结束
		sb.append("\r\n");

		String header = sb.toString();
		Logs.i(TAG, "//////////////////set header start///////////////////");
		Logs.i(TAG, header);
		Logs.i(TAG, "//////////////////set header end///////////////////");
		return header;
	}

	/**
	 * 关闭 socket
	 */
	@Override
	public void isClose() {
		// Does nothing when no socket was opened or it is already closed; any close error is only
		// logged.
		if (socket != null && !socket.isClosed())
			try {
				socket.close();
			} catch (IOException e) {
				Logs.i(TAG, "Close Socket is error, ex == " + e);
			}
	}

	/**
	 * 创建
	 */
	@Override
	@SuppressWarnings("resource")
	public byte[] call() throws UnknownHostException, IOException,
			SocketTimeoutException, Exception {
		// Holds the raw status line and response header lines in arrival order.
		Vector<String> headerLines = new Vector<String>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Logs.i(TAG, "create new socket");
		// 建立连接
		SSLContext sc = SSLContext.getInstance("SSL");
		// The trust manager passes the server check to the platform's default X509 trust manager.
		sc.init(null, new TrustManager[] { new DefaultTrustManager() },
				new SecureRandom());
		byte[] redirected = null;
		socket = (SSLSocket) sc.getSocketFactory().createSocket(proxy, port);

		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		// Compares the certificate with proxy, which is the URL's host when no proxy is set.
		verifyHostname(socket, proxy);

		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		// 写入http 头文件
		byte[] head = getHeader().getBytes();
		os.write(head, 0, head.length);
		// 写入 POST 请求体
		if (postData != null) {
			os.write(postData, 0, postData.length);
		}
		os.flush();

		// 读取响应头
		StringBuffer sb = new StringBuffer();
		byte[] buffer = new byte[128];
		int count;
		boolean isHead = true;
		// Reads the head one byte at a time, so no body bytes are taken from the stream. CR (13)
		// is dropped, LF (10) ends a line, and an empty line ends the head and triggers parsing.
		while (isHead && ((count = is.read()) > -1)) {
			if (count != 13) {
				if (count != 10) {
					sb.append((char) count);
				} else {
					if (sb.toString().equals("")) {
						isHead = false;
						setRepHeader(headerLines);
					} else {
						headerLines.addElement(sb.toString());
						sb = new StringBuffer();
					}
				}
			}
		}
		Logs.i(TAG, "setRepHeader end");
		// getCode reads the second token of the status line, e.g. "HTTP/1.1 302 Found" gives 302.
		// A LOCATION that starts with "/" is a path on the same host.
		if (getCode(headerLines) == 301 || getCode(headerLines) == 302) {
			Logs.i(TAG, "302 moved");
			String location = responseHeaders.get("LOCATION");
			init(location.startsWith("/") ? Host + location : location);
			// The recursive call opens a new socket, replacing the socket field, and its result is
			// kept in redirected.
			redirected = call();
		} else {
			// A read error or timeout fails the call instead of returning the bytes read so far.
			while ((count = is.read(buffer)) > -1) {
				baos.write(buffer, 0, count);
			}
			baos.flush();
		}
		os.close();
		is.close();
		isClose();

		// After a redirect, baos is empty, so the nested result is returned. A direct reply with
		// an empty body returns null.
		buffer = baos.size() > 0 ? baos.toByteArray() : redirected;

		baos.close();
		return buffer;
	}

	/**
	 * 创建一个支持断点续传的http连接
	 * 
	 * @param filepath
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("resource")
	public void call(String filepath) throws Exception {
		File file = new File(filepath);
		RandomAccessFile raf;
		if (file.exists()) {
			Logs.i(TAG, "filepath exists");
			// Asks for the rest of the file, e.g. a 1000-byte file sends "bytes=1000-". The header
			// is removed once the request head is sent, so later calls do not carry it.
			setHeader("RANGE", "bytes=" + file.length() + "-");
		} else {
			Logs.i(TAG, "filepath  not exists");
			file.createNewFile();
		}

		Vector<String> headerLines = new Vector<String>();
		// 建立连接
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, new TrustManager[] { new DefaultTrustManager() },
				new SecureRandom());
		socket = (SSLSocket) sc.getSocketFactory().createSocket(proxy, port);
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		verifyHostname(socket, proxy);

		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();

		// 写入http 头文件
		byte[] head = getHeader().getBytes();
		headers.remove("RANGE");
		os.write(head, 0, head.length);
		// 写入 POST 请求体
		if (postData != null) {
			os.write(postData, 0, postData.length);
		}
		os.flush();

		// 读取响应头
		StringBuffer sb = new StringBuffer();
		byte[] buffer = new byte[1024];
		int count;
		boolean isHead = true;
		while (isHead && ((count = is.read()) > -1)) {
			if (count != 13) {
				if (count != 10) {
					sb.append((char) count);
				} else {
					if (sb.toString().equals("")) {
						isHead = false;
						setRepHeader(headerLines);
					} else {

						headerLines.addElement(sb.toString());
						sb = new StringBuffer();
					}
				}
			}
		}
		if (getCode(headerLines) == 301 || getCode(headerLines) == 302) {
			Logs.i(TAG, "302 moved");
			String location = responseHeaders.get("LOCATION");
			init(location.startsWith("/") ? Host + location : location);
			// The recursive call reads the file length again, so the Range header is rebuilt for
			// the new location.
			call(filepath);
		} else {
			// Only a 200 or 206 body is written. Mode "rw" does not truncate. Writes start at
			// offset 0 unless the reply is 206 Partial Content, in which case a 1000-byte file is
			// appended to from offset 1000.
			int code = getCode(headerLines);
			if (code != 200 && code != 206) {
				throw new IOException("download file is fail, code == " + code);
			}
			raf = new RandomAccessFile(filepath, "rw");
			if (code == 206) {
				Logs.i(TAG,
						"solnetia_SSLClientProxy_ex, download file raf.seek to "
								+ file.length());
				raf.seek(file.length());
			}

			try {
				while ((count = is.read(buffer)) > -1) {
					raf.write(buffer, 0, count);
				}
			} finally {
				raf.close();
			}
			Logs.i(TAG, "solnetia_SSLClientProxy_ex, download file is success...");
		}
		os.close();
		is.close();
		isClose();
	}

	@Override
	public boolean call(File file, Handler handler, int what)
			throws Exception {
		// Always returns false without using its arguments.
		return false;
	}

	// 校验服务器证书与所连接的主机名是否匹配
	private void verifyHostname(SSLSocket socket, String host) throws IOException {
		// getSession runs the handshake if it has not run yet. The default verifier then checks
		// the certificate against host, and on a mismatch the socket is closed before throwing.
		SSLSession session = socket.getSession();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
			socket.close();
			throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
		}
	}

	// 获取状态码
	private int getCode(Vector<String> headerLines) {
		// With no lines read, 404 is returned.
		if (headerLines != null && headerLines.size() >= 1) {
			String[] code = headerLines.elementAt(0).split(" ");
			return Integer.parseInt(code[1]);
		}
		return 404;
	}

	/**
	 * 获取响应头信息
	 * 
	 * @param headerLines
	 */
	private void setRepHeader(Vector<String> headerLines) {
		int index;
		responseHeaders = new Hashtable<String, String>();
		Logs.i(TAG, "////////////////////setRepHeader is start///////////////");
		String key;
		String value;
		// 跳过第一个
		Logs.i(TAG, headerLines.elementAt(0));

		for (int i = 1; i < headerLines.size(); i++) {
			String header = headerLines.elementAt(i);
			Logs.i(TAG, header);

			// Only lines containing ": " are kept. Keys are upper-cased, so lookups use names such
			// as "LOCATION", and for a repeated header the later value wins.
			index = header.indexOf(": ");
			if (index > -1) {
				key = header.substring(0, index).toUpperCase();
				// 跳过冒号和空格
				value = header.substring(index + 2);
				responseHeaders.put(key, value);
			}
		}
		Logs.i(TAG, "///////////////////setRepHeader is end//////////////////");

	}

	/**
	 * Client chains are only logged; server chains are checked by the default trust manager.
	 */
	class DefaultTrustManager implements X509TrustManager {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			Logs.i(TAG, "get acceptedissuer");
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			Logs.i(TAG, " checkClientTrusted");
			if (chain == null) {
				return;
			}
			for (int i = 0; i < chain.length; i++) {
				X509Certificate cert = chain[i];
				print(cert);
			}
		}

		// 使用系统默认的证书校验服务器证书
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			TrustManagerFactory factory;
			try {
				// Builds a factory on every check; init with a null KeyStore loads the platform's
				// default trust store.
				factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					((X509TrustManager) manager).checkServerTrusted(chain, authType);
					return;
				}
			}
			// Reached only when the default factory offers no X509TrustManager.
			throw new CertificateException("No default X509TrustManager");
		}
	}

	/**
	 * Logs version, signature algorithm, type, key algorithm, serial number and issuer name; it is
	 * called only from checkClientTrusted.
	 */
	private void print(X509Certificate cert) {
		// print out various items:
		int version = cert.getVersion();
		String sinname = cert.getSigAlgName();
		String type = cert.getType();
		String algorname = cert.getPublicKey().getAlgorithm();
		BigInteger serialnum = cert.getSerialNumber();

		String principalname = cert.getIssuerDN().getName();
		Logs.i(TAG, "version=" + version + ", sinname=" + sinname + ", type="
				+ type + ", algorname=" + algorname + ", " + "serialnum="
				+ serialnum + ", principalname=" + principalname);
	}

}
