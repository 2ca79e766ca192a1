package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fendario.common.AccessSSOKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends AppTestCase {

	@Test
	public void getUserInfoGivesTheSignedInUser() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(CommonUploadFileActivity.class).setup().get();
		assertNull(activity.getUserInfo());
		signIn("tea2", "Tea12345");
		BaseActivity.UserInfo user = activity.getUserInfo();
		assertEquals("U1006", user.getUserKey());
		assertEquals("teacher,student", user.getIdentity());
		assertEquals("刘老师", user.getUserName());
		AccessSSOKeeper.clear(app);
		assertNull(activity.getUserInfo());
	}
}
