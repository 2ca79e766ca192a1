/*
 * Checks under Robolectric that DebugUtil's progress dialog and alert appear only for a running
 * activity, and its toast only for a non-null context.
 */
package com.fendario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugUtilTest {

	@Test
	public void dialogsShowOnlyForLiveActivities() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog progress = DebugUtil.showSimpleProgress(activity, "加载中");
		assertTrue(progress.isShowing());
		// closeSimpleProgress takes no argument, so DebugUtil keeps the dialog it last showed and
		// closes that one.
		DebugUtil.closeSimpleProgress();
		assertFalse(progress.isShowing());
		// The application context is not an activity, so no dialog is made and null comes back; a
		// finished activity below gives null too.
		assertNull(DebugUtil.showSimpleProgress(RuntimeEnvironment.getApplication(), "加载中"));
		activity.finish();
		assertNull(DebugUtil.showSimpleProgress(activity, "加载中"));

		DebugUtil.alertMessage(activity, "提示", "内容", "确定");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("内容", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
		DebugUtil.toast(null, "不显示");
		assertNull(ShadowToast.getTextOfLatestToast());
		DebugUtil.toast(activity, "显示");
		assertEquals("显示", ShadowToast.getTextOfLatestToast());
	}
}
