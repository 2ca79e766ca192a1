/*
 * Stand-in for the lib_zxing scanner library (com.uuzuche.lib_zxing): the extras of a scan result
 * (ModifyServerWebsite reads the same keys and values as literals).
 */
package com.uuzuche.lib_zxing.activity;

public class CodeUtils {
	public static final String RESULT_TYPE = "result_type";
	public static final String RESULT_STRING = "result_string";
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;
}
