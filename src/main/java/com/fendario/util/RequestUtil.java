package com.fendario.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fendario.common.AccessSSOKeeper;
import com.lidroid.xutils.http.RequestParams;

/**
 * Static helpers for building request URLs and xUtils RequestParams, and for reading the app
 * version name.
 */
public class RequestUtil {

	public static final String FEATURE_ANDROID = "android";
	public static final String ACTION_VERSION = "version";

	public static String getRequestUrl(String feature, String action,Context context) {
		// The base URL comes from the "custom.website.server" entry read through AccessSSOKeeper;
		// e.g. feature "android" and action "version" give base + "/android/version.do".
		String serverWebsite = AccessSSOKeeper.readLocalFileInfo(context, "custom.website.server");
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
		return url.toString();
	}

	/**
	 * 获取请求参数
	 * @param names
	 * @param values
	 * @return
	 */
	public static RequestParams getParams(String[] names, String[] values) {
		RequestParams params = new RequestParams();
		if (null != names && null != values) {
			// Iterates over names, so values needs at least as many entries; any extra values are
			// ignored.
			for (int i = 0; i < names.length; i++) {
				params.addBodyParameter(names[i], values[i]);
			}
		}
		return params;
	}

	/**
	 * Reads the versionName of this app's own package from PackageManager.
	 */
	public static String getVersion(Context context){
		// 获得当前版本号
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return info.versionName;
	}
}
