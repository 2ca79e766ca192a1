/*
 * Stand-in for the SVProgressHUD library (com.bigkoo.svprogresshud): a progress dialog showing its
 * status text.
 */
package com.bigkoo.svprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class SVProgressHUD {
	private ProgressDialog dialog;

	public SVProgressHUD(Context context) {
		dialog = new ProgressDialog(context);
	}

	public void showWithStatus(String status) {
		dialog.setMessage(status);
		dialog.show();
	}

	public void dismissImmediately() {
		dialog.dismiss();
	}
}
