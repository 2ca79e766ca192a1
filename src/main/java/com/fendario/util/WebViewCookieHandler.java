/*
 * Keeps one static cookie list for the whole process and fills it from OkHttp responses. It copies
 * new cookies into the WebView CookieManager and returns those matching each request URL. Reads
 * and writes of the list lock on the class.
 */
package com.fendario.util;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 保存登录会话的 Cookie：供 OkHttp 和 HttpPostRunnable 使用，并同步给 WebView 的 CookieManager
 */
public class WebViewCookieHandler implements CookieJar {
	private static final List<Cookie> cookies = new ArrayList<Cookie>();

	public static synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies);
	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
		synchronized (WebViewCookieHandler.class) {
			for (Cookie newCookie : newCookies) {
				// 同名 Cookie 用新的替换
				Iterator<Cookie> it = cookies.iterator();
				// Matching is by name only, so a new cookie replaces any cookie of the same name,
				// whatever its domain or path.
				while (it.hasNext()) {
					if (it.next().name().equals(newCookie.name())) {
						it.remove();
					}
				}
				cookies.add(newCookie);
			}
		}
		CookieManager cookieManager = CookieManager.getInstance();
		for (Cookie cookie : newCookies) {
			cookieManager.setCookie(url.toString(), cookie.toString());
		}
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		for (Cookie cookie : getCookies()) {
			// Cookie.matches checks domain, path and the secure flag against the request URL.
			if (cookie.matches(url)) {
				result.add(cookie);
			}
		}
		return result;
	}
}
