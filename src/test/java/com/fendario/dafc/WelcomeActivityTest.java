/*
 * Checks where WelcomeActivity sends the user at start-up, based on what local storage holds. No
 * custom server opens server settings. A saved account that signs in opens the main frame or the
 * bind screen. A missing agreement, account or right password opens login. start() launches the
 * screen from the launcher intent, saveAccount() writes the agreement flag, login name and
 * password it reads, and opened() names the activity it started.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.base.BindMobileActivity;
import com.fendario.dafc.base.ModifyServerWebsite;
import com.fendario.dafc.hippo.MainFrameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTestCase {

	@Test
	public void firstRunOpensServerSettings() throws Exception {
		// Without the custom server entry the screen treats the start as a first run.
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

	@Test
	public void withoutAgreementAccountOrRightPasswordOpensLogin() throws Exception {
		// Before the agreement flag is written, login opens with the agreement toast. Writing the
		// flag alone still leads to login while no account is saved.
		assertEquals(LoginActivity.class.getName(), opened(start()));
		assertEquals("请您先阅读并同意用户协议！", ShadowToast.getTextOfLatestToast());
		AccessSSOKeeper.writeLocalFileInfo(app, "isAgreeProtol", "true");
		assertEquals(LoginActivity.class.getName(), opened(start()));
		// A wrong saved password falls back to login and leaves no user key behind.
		saveAccount("stu1", "wrong");
		assertEquals(LoginActivity.class.getName(), opened(start()));
		assertEquals("", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
	}

	@Test
	public void savedAccountRoutesByBindStatus() throws Exception {
		saveAccount("stu2", "123456");
		assertEquals(MainFrameActivity.class.getName(), opened(start()));
		assertEquals("U1002", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
		// Unlike the login screen, every status here opens the bind screen, 2 and 4 included. The
		// account name is built from the status, so -1 becomes bindm1 and 0 becomes bind0.
		for (String status : new String[] {"-1", "0", "2", "4"}) {
			saveAccount("bind" + status.replace("-", "m"), "Bind1234");
			Intent next = nextStarted(start());
			assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(status, next.getStringExtra("bindStatus"));
		}
	}

	@Test
	public void failedConnectionOpensServerSettings() throws Exception {
		saveAccount("stu1", "Stu12345");
		// An unreachable server sends the user to server settings with a timeout toast rather than
		// to login.
		ServerWebsite.setCustomServerWebsite(app, "http://127.0.0.1:1/suite");
		assertEquals(ModifyServerWebsite.class.getName(), opened(start()));
		assertEquals("连接超时，请检查网络连接或服务器地址设置！", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the welcome screen from the launcher's intent. */
	private WelcomeActivity start() {
		return launch(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private String opened(WelcomeActivity welcome) throws Exception {
		return nextStarted(welcome).getComponent().getClassName();
	}

	private void saveAccount(String loginName, String password) {
		AccessSSOKeeper.writeLocalFileInfo(app, "isAgreeProtol", "true");
		AccessSSOKeeper.writeLocalFileInfo(app, "loginName", loginName);
		AccessSSOKeeper.writeLocalFileInfo(app, "userPwd", password);
	}
}
