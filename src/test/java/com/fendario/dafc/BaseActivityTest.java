/*
 * Checks two things BaseActivity gives its subclasses: reading the signed-in user, and driving the
 * horizontal progress bar. CommonUploadFileActivity is built by Robolectric as the concrete
 * activity. Both tests use AppTestCase for signIn, the app context and the waitFor polling.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ProgressBar;

import com.fendario.common.AccessSSOKeeper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends AppTestCase {

	@Test
	public void getUserInfoGivesTheSignedInUser() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(CommonUploadFileActivity.class).setup().get();
		// The same activity reports no user before signIn, the user after it, and null again after
		// AccessSSOKeeper.clear, so getUserInfo must read the stored sign-in on each call.
		assertNull(activity.getUserInfo());
		signIn("tea2", "Tea12345");
		BaseActivity.UserInfo user = activity.getUserInfo();
		assertEquals("U1006", user.getUserKey());
		assertEquals("teacher,student", user.getIdentity());
		assertEquals("刘老师", user.getUserName());
		AccessSSOKeeper.clear(app);
		assertNull(activity.getUserInfo());
	}

	@Test
	public void progressBarFillsToItsMaxThenHides() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(CommonUploadFileActivity.class).setup().get();
		final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(10);
		// The bar is put straight into the field so the test can watch it; waitFor polls until
		// both the primary and secondary progress reach the max of 10, and endProgressBar must
		// then hide the bar with GONE.
		activity.rectangleProgressBar = bar;
		activity.startProgressBar();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bar.getProgress() == 10 && bar.getSecondaryProgress() == 10;
			}
		});
		activity.endProgressBar();
		assertEquals(View.GONE, bar.getVisibility());
	}
}
