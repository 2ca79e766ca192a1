/*
 * Stand-in for the lib_zxing scanner library (com.uuzuche.lib_zxing): the camera screen that scans a
 * QR code. There is no camera scanner here, so it finishes at once with RESULT_CANCELED and no data,
 * which the callers treat as "nothing scanned". A scan result is an Intent whose extras hold
 * CodeUtils.RESULT_TYPE and CodeUtils.RESULT_STRING.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
