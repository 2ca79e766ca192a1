/*
 * String checks: hasVal is true only for non-null, non-empty input, while noVal on its own throws
 * on null.
 */
package com.fendario.util;

public class StrUtil {

	public static boolean isNull(String str) {
		return str == null;
	}

	/**
	 * 字符串没有内容（空串）
	 */
	public static boolean noVal(String str) {
		return str.length() == 0;
	}

	public static boolean hasVal(String str) {
		return !isNull(str) && !noVal(str);
	}
}
