/*
 * Sends one form-encoded POST to a path built from a base URL, a feature segment and an action
 * ending in ".do", and reports the outcome through the HttpPostHandler given at construction.
 * run() checks connectivity, builds a body from the app version, two fixed flags and the caller's
 * parameters, adds matching cookies from WebViewCookieHandler, and then posts. A 200 reply is
 * parsed into a JSONObject and delivered as Message.obj. Other statuses and exceptions during the
 * request send NETWORK_ERROR, and no connection sends NETWORK_DISCONNECT. Both constructors pass
 * the context to the handler, so the handler must not be null.
 */
package com.fendario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;

import com.fendario.config.ServerWebsite;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONObject;

public class HttpPostRunnable implements Runnable {
	/** 连接超时 */
	private static final int TIME_OUT = 10 * 1000 + 5 * 1000;
	private Map<String, Object> params;
	private File file;
	private Context context;
	private static Context applicationContext;
	private String serverWebsite;
	private String feature;
	private String action;
	private HttpPostHandler httpPostHandler;

	/** 
     * NETWORK_ERROR 服务器或网络原因不可用 
     */  
	public static final int NETWORK_ERROR = -1;

	/** 
     * NETWORK_DISCONNECT 当前无网络连接 
     */  
	public static final int NETWORK_DISCONNECT = -2;
	
	private SharedPreferences preference;

	/**
	 * Reads the base URL from ServerWebsite once, here, so later changes to that setting do not
	 * affect this instance.
	 */
	public HttpPostRunnable(String feature, String action,
			Map<String, Object> params, File file, Context context,
			HttpPostHandler httpPostHandler) {
		super();
		this.feature = feature;
		this.action = action;
		this.params = params;
		this.file = file;
		this.context = context;
		this.serverWebsite = ServerWebsite
				.getServerWebsite(this.context);
		this.httpPostHandler = httpPostHandler;
		this.httpPostHandler.setContext(this.context);

	}

	/**
	 * Uses the given base URL as is instead of looking it up.
	 */
	public HttpPostRunnable(String serverWebsite, String feature, String action,
			Map<String, Object> params, File file, Context context,
			HttpPostHandler httpPostHandler) {
		super();
		this.serverWebsite = serverWebsite;
		this.feature = feature;
		this.action = action;
		this.params = params;
		this.file = file;
		this.context = context;
		this.httpPostHandler = httpPostHandler;
		this.httpPostHandler.setContext(this.context);
	}
	
	static private String updateStr = "http://203.0.113.10:10080/appDownload/androidSuiteV1.0.apk";
	
	public static void handleSSLHandleShake() {
		try {
			TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}
			} };

			SSLContext sc = SSLContext.getInstance("TLS");

			// trustAllCerts信任所有的证书

			sc.init(null, trustAllCerts, null);

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			HttpsURLConnection
					.setDefaultHostnameVerifier(new HostnameVerifier() {

						@Override
						public boolean verify(String hostname, SSLSession session) {
							return true;
						}
					});
		} catch (Exception e) {
		}

	}

	@Override
	public void run() {

		if(context != null){
			// Without a connected network no request is attempted, and the handler receives only
			// NETWORK_DISCONNECT.
			if(!isNetworkAvailable(context)){
				this.httpPostHandler.sendEmptyMessage(NETWORK_DISCONNECT);//返回网络未连接错误码
				return;
			}
		}
		
		applicationContext = this.context;

		PackageManager manager = context.getPackageManager();
		// The body is form-encoded text; if the package lookup fails, the version pair is left out
		// and the body starts with the '&' of appLanguage.
		StringBuffer params_buffer = new StringBuffer();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			params_buffer.append("APPversion=" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		params_buffer.append("&appLanguage=android");

		params_buffer.append("&oldVersion=true");
		
		if (null != params && !params.isEmpty()) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				try {
					// Values are URL-encoded as UTF-8, with null becoming empty, while keys are
					// appended as given; e.g. id mapped to "a b" adds "&id=a+b".
					params_buffer
							.append("&" + entry.getKey() + "=" + URLEncoder.encode(null == entry.getValue() ? "" : entry.getValue().toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// Returns with no message sent, so the handler gets no callback for an empty base URL.
		if (null == serverWebsite || "".equals(serverWebsite)) {
			return; // 服务器路径不能为空
		}
		// E.g. base B, feature "user" and action "login" give B/user/login.do; ".do" is added only
		// when there is an action.
		StringBuffer url = new StringBuffer(serverWebsite);
		if (feature != null && !"".equals(feature)) {
			url.append("/");
			url.append(feature);
		}

		if (action != null && !"".equals(action)) {
			url.append("/");
			url.append(action);
			url.append(".do");
		}

		StringBuffer result = new StringBuffer();

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		try {
			URL _url = new URL((url.toString())); // 创建一个URL对象
			conn = (HttpURLConnection) _url.openConnection(); // 打开URL连接
			conn.setDoOutput(true); // 设置可输出
			conn.setDoInput(true); // 设置可输入
			conn.setUseCaches(false); // 忽略缓存
			// Redirects are not followed, so a 3xx reply takes the NETWORK_ERROR branch below.
			conn.setInstanceFollowRedirects(false); // 设置是否允许转发
			conn.setRequestMethod("POST"); // 设置请求方式

			conn.setRequestProperty("Accept-Language", "zh-Hans-CN,zh-Hans;q=0.8");
			conn.setRequestProperty("Accept", "*/*");

			List<Cookie> cookies = WebViewCookieHandler.getCookies();
			if (null != cookies && !cookies.isEmpty()) {
				String cookieValue = "";
				for (Cookie cookie : cookies) {

					// Only cookies whose domain, path and secure rules match this URL are sent,
					// joined as "a=1;b=2" once the trailing ';' is trimmed.
					if (HttpUrl.parse(url.toString()) != null) {
						if (cookie.matches(HttpUrl.parse(url.toString()))) {
							cookieValue += cookie.name() + "=" + cookie.value()
									+ ";";
						}
					}

				}
				if (!TextUtils.isEmpty(cookieValue)) {
					cookieValue = cookieValue.substring(0,
							cookieValue.length() - 1);
				}
				conn.addRequestProperty("Cookie", cookieValue);
			}

			// The bytes use the platform default charset, which is UTF-8 on Android; the values
			// are already percent-encoded.
			byte[] paramsBytes = params_buffer.toString().getBytes();
			// 设置其他的Request属性
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);

			conn.connect(); // 连接
			dos = new DataOutputStream(conn.getOutputStream());
			dos.write(paramsBytes);  
			dos.flush();
			dos.close();

			// Only status 200 counts as success; the lines are rejoined with '\n' and must form
			// one JSON object, otherwise the JSONException is caught and reported as
			// NETWORK_ERROR.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8")); // 读取服务器返回的数据
				String temp;
				while ((temp = reader.readLine()) != null) {
					result.append(temp);
					result.append("\n");
				}
				reader.close();

				JSONObject jsonData = new JSONObject(result.toString());
				// 信息传递
				Message message = this.httpPostHandler.obtainMessage();
				message.obj = jsonData;
				this.httpPostHandler.sendMessage(message);

			} else {
				this.httpPostHandler.sendEmptyMessage(NETWORK_ERROR);//服务器或网络原因不可用
			}

		} catch (Exception e) {
			// Covers timeouts, I/O failures, bad URLs and JSON parse errors alike.
			this.httpPostHandler.sendEmptyMessage(NETWORK_ERROR);//服务器或网络原因不可用
			e.printStackTrace();
		} finally {
			// Runs on every path once a connection was opened, releasing it whether the request
			// succeeded or failed.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
	
    /** 
     * check network if connected 
     * 
     * @return true if connected else false 
     */  
    public static boolean isNetworkAvailable(Context context) {  
        // Returns true as soon as any network reports CONNECTED, and false when the list is null
        // or none is connected.
        ConnectivityManager cm = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo[] info = cm.getAllNetworkInfo();  
        if (info != null) {  
            for (int i = 0; i < info.length; i++) {  
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                    return true;  
                }  
            }  
        }  
        return false;  
    }  

}
