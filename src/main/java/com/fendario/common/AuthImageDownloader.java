/*
 * Downloads images for Universal Image Loader over HttpURLConnection, adding keep-alive, language
 * and accept headers and the configured timeouts. On HTTPS connections it installs a socket
 * factory built once per instance in the constructor. A malformed URL falls back to the base
 * downloader's own network handling.
 */
package com.fendario.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AuthImageDownloader extends BaseImageDownloader {
	/**
	 * Stays null when no SSL context could be built; HTTPS then uses the connection's default
	 * factory.
	 */
	private SSLSocketFactory mSSLSocketFactory;

	public AuthImageDownloader(Context context) {
		super(context);
		SSLContext sslContext = sslContextForTrustedCertificates();
		if (sslContext != null) {
			mSSLSocketFactory = sslContext.getSocketFactory();
		}
	}

	public AuthImageDownloader(Context context, int connectTimeout,
			int readTimeout) {
		super(context, connectTimeout, readTimeout);
		SSLContext sslContext = sslContextForTrustedCertificates();
		if (sslContext != null) {
			mSSLSocketFactory = sslContext.getSocketFactory();
		}
	}

	@Override
	protected InputStream getStreamFromNetwork(String url, Object extra)
			throws IOException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestProperty("Accept-Language", "zh-Hans-CN,zh-Hans;q=0.8");
			conn.setRequestProperty("Accept", "*/*");
			// The custom factory is applied only to HTTPS connections, and only if construction
			// produced one.
			if (conn instanceof HttpsURLConnection && mSSLSocketFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(mSSLSocketFactory);
			}
			return new BufferedInputStream(conn.getInputStream(),
					BUFFER_SIZE);
		} catch (MalformedURLException e) {
			// Only MalformedURLException falls back; other IOExceptions propagate to the caller.
			return super.getStreamFromNetwork(url, extra);
		}
	}
	
    public SSLContext sslContextForTrustedCertificates() {
        SSLContext context = null;
        try {
            // init with null key managers, trust managers and random uses the platform defaults
            // for each.
            context = SSLContext.getInstance("SSL");
            context.init(null, null, null);
        } catch (Throwable e) {
            // If getInstance itself throws, context is still null and null is returned.
            return context;
        }
        return context;
    }
}
