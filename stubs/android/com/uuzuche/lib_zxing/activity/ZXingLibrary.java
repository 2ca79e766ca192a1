/*
 * Stand-in for the lib_zxing scanner library (com.uuzuche.lib_zxing): its set-up of the scanner's
 * display sizes, which the stand-in CaptureActivity does not need.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

	public static void initDisplayOpinion(Context context) {
	}
}
