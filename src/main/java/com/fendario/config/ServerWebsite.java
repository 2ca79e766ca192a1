/*
 * Keeps the server base URL and a history of entered URLs in the local key/value store reached
 * through AccessSSOKeeper. The current URL is stored as a plain string; the history is stored as a
 * JSON array string under a second key. getServerWebsite returns exactly what
 * getCustomServerWebsite returns.
 */
package com.fendario.config;

import android.content.Context;

import com.fendario.common.AccessSSOKeeper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器地址的存储与读取（当前服务器地址和历史设置列表）
 */
public class ServerWebsite {
	/** 当前服务器地址（LoginActivity、WelcomeActivity、RequestUtil 直接读取此键） */
	private static final String CUSTOM_WEBSITE = "custom.website.server";
	/** 历史设置列表，JSON 数组字符串 */
	private static final String CUSTOM_WEBSITE_LIST = "custom.website.server.list";

	/**
	 * 请求使用的服务器地址，即设置的服务器地址
	 */
	public static String getServerWebsite(Context context) {
		return getCustomServerWebsite(context);
	}

	public static String getCustomServerWebsite(Context context) {
		return AccessSSOKeeper.readLocalFileInfo(context, CUSTOM_WEBSITE);
	}

	public static void setCustomServerWebsite(Context context, String website) {
		AccessSSOKeeper.writeLocalFileInfo(context, CUSTOM_WEBSITE, website);
	}

	/**
	 * 历史设置列表，返回的列表可由调用者添加后再存回
	 */
	public static List<String> getCustomServerWebsiteList(Context context) {
		List<String> list = new ArrayList<String>();
		String value = AccessSSOKeeper.readLocalFileInfo(context, CUSTOM_WEBSITE_LIST);
		// A null or empty stored value gives an empty list. Malformed JSON is caught and logged,
		// and the list built so far is returned instead of an exception.
		if (value != null && !"".equals(value)) {
			try {
				JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 存储历史设置列表，同一地址只保留一次（按首次出现的顺序）
	 */
	public static void setCustomServerWebsiteList(Context context, List<String> list) {
		JSONArray array = new JSONArray();
		List<String> saved = new ArrayList<String>();
		for (String website : list) {
			// Nulls, empty strings and repeats are dropped while first-seen order is kept: [a, b,
			// a, ""] is stored as ["a","b"].
			if (website != null && !"".equals(website) && !saved.contains(website)) {
				saved.add(website);
				array.put(website);
			}
		}
		AccessSSOKeeper.writeLocalFileInfo(context, CUSTOM_WEBSITE_LIST, array.toString());
	}
}
