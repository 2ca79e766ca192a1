/*
 * Fetches an image over HTTP on whatever thread runs it and decodes it to a Bitmap. It always
 * sends one message to the handler, with the bitmap in obj, or null when the reply is not 200,
 * decoding fails or any exception occurs.
 */
package com.fendario.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片，下载完成后把 Bitmap（失败时为 null）放在 Message.obj 中发给 handler
 */
public class NetImageDownloadRunnable implements Runnable {
	private static final int TIME_OUT = 15 * 1000;
	private String url;
	private Context context;
	private Handler handler;

	public NetImageDownloadRunnable(String url, Context context, Handler handler) {
		this.url = url;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The message is sent after the finally block, so the handler hears back even on failure;
		// a null handler throws here.
		Message message = handler.obtainMessage();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
