/*
 * Drives the login screen through Robolectric and checks where each outcome leads: which activity
 * is started, which toast appears and which account values end up in local storage through
 * AccessSSOKeeper. Each case goes through login(), which opens a fresh LoginActivity, sets the
 * agreement box and both fields, and taps the login button. opened() then takes the activity that
 * screen started. toasted() polls for texts that only appear after the reply comes back. The login
 * names pick the branch; for example, bind0 leads to the bind screen with status 0.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.base.BindMobileActivity;
import com.fendario.dafc.base.BrowserActivity;
import com.fendario.dafc.base.EnterUserNameActivity;
import com.fendario.dafc.base.ModifyServerWebsite;
import com.fendario.dafc.hippo.MainFrameActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void signInStoresAccountAndOpensMainFrame() throws Exception {
		// A successful sign-in must open the main frame. It must also persist the typed name and
		// password, the user key, name and identity from the reply, and the agreement flag as the
		// string "true".
		assertEquals(MainFrameActivity.class.getName(), opened(login(true, "stu1", "Stu12345")).getComponent().getClassName());
		assertEquals("stu1", AccessSSOKeeper.readLocalFileInfo(app, "loginName"));
		assertEquals("Stu12345", AccessSSOKeeper.readLocalFileInfo(app, "userPwd"));
		assertEquals("U1001", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
		assertEquals("张小明", AccessSSOKeeper.readLocalFileInfo(app, "userName"));
		assertEquals("student", AccessSSOKeeper.readLocalFileInfo(app, "userIdentity"));
		assertEquals("true", AccessSSOKeeper.readLocalFileInfo(app, "isAgreeProtol"));
	}

	@Test
	public void refusalsAndServerErrorsShowTheirTexts() throws Exception {
		login(false, "stu1", "Stu12345");
		// The agreement, empty-name and empty-password refusals are read straight after the click,
		// because the screen raises them itself. The server-side refusals below go through
		// toasted() instead.
		assertEquals("请您先阅读并勾选同意用户协议!", ShadowToast.getTextOfLatestToast());
		login(true, "", "Stu12345");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		login(true, "stu1", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(true, "stu1", "wrong");
		toasted("账号或密码错误!");
		login(true, "aud1", "Aud12345");
		toasted("您的账号正在审核中，请耐心等待...");
		// The account under review is refused, so no user key is stored and the value reads back
		// as an empty string.
		assertEquals("", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
	}

	@Test
	public void offlineWithoutServerStaysOnLogin() throws Exception {
		// With the custom server cleared and the default network marked inactive, the attempt must
		// end in the timeout toast and the screen must not finish.
		ServerWebsite.setCustomServerWebsite(app, "");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		LoginActivity login = login(true, "stu1", "Stu12345");
		toasted("连接超时，请检查网络连接或服务器地址");
		assertFalse(login.isFinishing());
	}

	@Test
	public void bindStatusRoutes() throws Exception {
		// Routing follows the bind status in the reply. stu2 goes straight to the main frame, and
		// bind0 and bindm1 open the bind screen with the status as an extra. Bind0 also passes and
		// stores its user key. Statuses 2 and 4 stay on this screen and only toast.
		assertEquals(MainFrameActivity.class.getName(), opened(login(true, "stu2", "123456")).getComponent().getClassName());
		Intent bind = opened(login(true, "bind0", "Bind1234"));
		assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("0", bind.getStringExtra("bindStatus"));
		assertEquals("U1009", bind.getStringExtra("userKey"));
		assertEquals("U1009", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
		bind = opened(login(true, "bindm1", "Bind1234"));
		assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("-1", bind.getStringExtra("bindStatus"));
		login(true, "bind2", "Bind1234");
		toasted("您的手机已绑定其他账号,请联系管理员解绑");
		login(true, "bind4", "Bind1234");
		toasted("您的账号已绑定其他手机,请联系管理员解绑");
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		login.findViewById(R.id.tv_userAgree).performClick();
		BrowserActivity agreement = launch(BrowserActivity.class, shadowOf(login).getNextStartedActivity());
		assertEquals("http://dl.vendor.example/appDownload/userAgreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.browserWebView)).getLastLoadedUrl());
		assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW,
				((WebView) agreement.findViewById(R.id.browserWebView)).getSettings().getMixedContentMode());

		login.findViewById(R.id.retrievePwd).performClick();
		assertEquals(EnterUserNameActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Opening server settings from a fresh screen must save the typed name as loginName before
		// leaving, and must tag the intent with from=login.
		login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.loginName)).setText("tea1");
		login.findViewById(R.id.setServerWebSite).performClick();
		Intent settings = shadowOf(login).getNextStartedActivity();
		assertEquals(ModifyServerWebsite.class.getName(), settings.getComponent().getClassName());
		assertEquals("login", settings.getStringExtra("from"));
		assertEquals("tea1", AccessSSOKeeper.readLocalFileInfo(app, "loginName"));
	}

	/** Opens the login screen, sets the agreement box, types the account and taps the login button. */
	private LoginActivity login(boolean agree, String loginName, String password) {
		// A new activity for each attempt keeps input from an earlier call in the same test out of
		// the next one.
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(agree);
		((EditText) login.findViewById(R.id.loginName)).setText(loginName);
		((EditText) login.findViewById(R.id.userPwd)).setText(password);
		login.findViewById(R.id.immediateLogin).performClick();
		return login;
	}

	private Intent opened(LoginActivity login) throws Exception {
		return nextStarted(login);
	}

	private void toasted(final String text) throws Exception {
		// Polls until the latest toast equals the text, because these toasts follow the login
		// request rather than appearing during performClick.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
