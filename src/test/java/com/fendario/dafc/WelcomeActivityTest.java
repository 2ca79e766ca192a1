package com.fendario.dafc;

import static org.junit.Assert.assertEquals;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.dafc.base.ModifyServerWebsite;
import com.fendario.dafc.hippo.MainFrameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestCase {

	@Test
	public void firstRunOpensServerSettings() throws Exception {
		AccessSSOKeeper.removeLocalFileInfo(app, "custom.website.server");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(ModifyServerWebsite.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void savedAccountSignsInAndOpensMainFrame() throws Exception {
		signIn("stu1", "Stu12345");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainFrameActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}
}
