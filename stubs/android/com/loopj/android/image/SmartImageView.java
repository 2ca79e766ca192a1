/*
 * Stand-in for the android-smart-image-view library (com.loopj.android.image.SmartImageView): an
 * ImageView that loads a URL's image on its own thread (HttpURLConnection + BitmapFactory) and shows
 * it on the main thread; the three-argument form shows the loading image meanwhile and the fallback
 * image when loading fails.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {
	private static final int TIMEOUT = 10000;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private String currentUrl;// 列表中视图复用时只显示最后一次请求的图片

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		request(url, null, null);
	}

	public void setImageUrl(String url, int fallbackResource, int loadingResource) {
		request(url, fallbackResource, loadingResource);
	}

	private void request(final String url, final Integer fallbackResource, Integer loadingResource) {
		currentUrl = url;
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(currentUrl)) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
