/*
 * Collects UI and logging helpers: modal alerts, progress spinners, long toasts and Log wrappers
 * that use the "ICON" tag by default. showSimpleProgress and closeSimpleProgress share the static
 * pd, so only the most recently shown simple progress dialog can be closed, and a close with
 * nothing shown does nothing.
 */
package com.fendario.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

public class DebugUtil {

    public static final boolean DEBUG = true;

    public static final String TAG = "ICON";

    public static void alertMessage(Context context, String title,
                                    String message, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create().show();
    }

    /**
     * This dialog is not stored in pd, so closeSimpleProgress cannot dismiss it; only the user can
     * cancel it.
     */
    public static void showProgressMessage(Context context, String title, String message) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle(title);
        pd.setMessage(message);
        pd.setIndeterminate(false);
        pd.setCancelable(true);
        pd.show();
    }

    private static ProgressDialog pd;

    /**
     * Returns null, and clears pd, when the context is not an Activity or the activity is
     * finishing; otherwise shows an indeterminate, cancelable dialog and keeps it in pd.
     */
    public static ProgressDialog showSimpleProgress(Context context, String message) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                pd = ProgressDialog.show(context, "请稍等", message, true, true);
            } else {
                pd = null;
            }
        } else {
            pd = null;
        }
        return pd;
    }

    public static void closeSimpleProgress() {
        if (pd != null) {
            if (pd.isShowing()) {
                // The dialog's context is unwrapped to its base context to test whether it is an
                // Activity that is still alive.
                ContextWrapper contextWrapper = (ContextWrapper) pd.getContext();
                Context context = contextWrapper.getBaseContext();
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // activity已结束或销毁时不能再dismiss
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        pd.dismiss();
                    }
                } else {
                    pd.dismiss();
                }
            }
            // pd is cleared even when the dialog was not showing or was not dismissed, so a later
            // call does nothing.
            pd = null;
        }
    }

    public static void toast(Context context, String message) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
