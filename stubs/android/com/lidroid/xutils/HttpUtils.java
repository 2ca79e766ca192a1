/*
 * Stand-in for the xUtils library (com.lidroid.xutils): HttpUtils.send (a form POST whose body text
 * goes to onSuccess) and HttpUtils.download (writes the answer to a file, resuming a partly written
 * one with a Range request; a 416 answer, the file already whole, goes to onFailure with code 416).
 * Each request runs on its own thread over HttpURLConnection; every callback runs on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private static final long LOADING_RATE = 300;// onLoading 的最小间隔（毫秒）
	private Handler handler = new Handler(Looper.getMainLooper());

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		start(callBack);
		// Each request gets a thread of its own and send returns nothing, so a request cannot be
		// stopped; xUtils instead queues requests on a small shared pool and returns an
		// HttpHandler through which a caller can cancel.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write((params == null ? "" : params.getBody()).getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					if (code >= 300) {
						failure(callBack, code, conn.getResponseMessage());
						return;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						body.write(buffer, 0, len);
					}
					in.close();
					success(callBack, new ResponseInfo<String>(body.toString("UTF-8")));
				} catch (IOException e) {
					failure(callBack, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void start(final RequestCallBack<?> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * 下载到 target。autoResume 且文件已有部分时续传（Range），服务器答 416 表示文件已完整；
	 * 文件总留在 target（autoRename 不按服务器给的文件名改名）。
	 */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		start(callBack);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				HttpURLConnection conn = null;
				try {
					long start = autoResume && file.exists() ? file.length() : 0;
					conn = open(url);
					if (start > 0) {
						conn.setRequestProperty("Range", "bytes=" + start + "-");
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						failure(callBack, code, conn.getResponseMessage());
						return;
					}
					// 服务器不支持续传（200）时从头写
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						start = 0;
					}
					long length = conn.getContentLength();
					final long total = length < 0 ? -1 : start + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, start > 0);
					byte[] buffer = new byte[8192];
					long current = start;
					long lastLoading = 0;
					int len;
					try {
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							current += len;
							long now = System.currentTimeMillis();
							if (now - lastLoading >= LOADING_RATE) {
								lastLoading = now;
								loading(callBack, total, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					loading(callBack, total, current);
					success(callBack, new ResponseInfo<File>(file));
				} catch (IOException e) {
					failure(callBack, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private <T> void success(final RequestCallBack<T> callBack, final ResponseInfo<T> responseInfo) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(responseInfo);
			}
		});
	}

	private void failure(final RequestCallBack<?> callBack, int code, final String msg) {
		final HttpException error = new HttpException(code, msg);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
