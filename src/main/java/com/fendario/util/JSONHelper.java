package com.fendario.util;

import org.json.JSONObject;

public class JSONHelper {

	/**
	 * 判断 JSON 中 key 的值是否非空（对象为 null、无此键、值为 null、""、"null" 都视为空）
	 */
	public static boolean isNotEmpty(JSONObject jsonObject, String key) {
		if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
			return false;
		}
		String value = jsonObject.optString(key);
		return !"".equals(value) && !"null".equals(value);
	}
}
