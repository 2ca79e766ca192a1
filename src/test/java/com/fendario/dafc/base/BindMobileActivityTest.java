/*
 * Checks the bind screen for each bind status: its message, which buttons show, and where they
 * lead. signIn() and fromWelcome() produce the intent that opens it, through the login path or
 * through the welcome screen. backToLoginSignedOut() checks that leaving sends the user to login
 * with the saved password and user key cleared.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.dafc.WelcomeActivity;
import com.fendario.dafc.hippo.MainFrameActivity;

import org.junit.Test;

public class BindMobileActivityTest extends AppTestCase {

	@Test
	public void bindingPostsBindImeiAndOpensMainFrame() throws Exception {
		BindMobileActivity bind = launch(BindMobileActivity.class, signIn("bind0", "Bind1234"));
		assertEquals("周新生 您好，由于您的手机尚未绑定帐号，您必须绑定之后才可以登录。", message(bind));
		bind.findViewById(R.id.bindButton).performClick();
		// Binding succeeds and the bind screen goes on to the main frame.
		assertEquals(MainFrameActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
		// the server now has this phone bound to the account
		assertEquals(MainFrameActivity.class.getName(), signIn("bind0", "Bind1234").getComponent().getClassName());
	}

	@Test
	public void eachStatusTextAndButton() throws Exception {
		BindMobileActivity bind = launch(BindMobileActivity.class, signIn("bindm1", "Bind1234"));
		// With status -1 both buttons are hidden, so the screen offers no way on.
		assertEquals("吴同学 获取手机信息错误，请退出该应用！", message(bind));
		assertEquals(View.GONE, bind.findViewById(R.id.bindButton).getVisibility());
		assertEquals(View.GONE, bind.findViewById(R.id.goBack).getVisibility());

		bind = launch(BindMobileActivity.class, signIn("bind0", "Bind1234"));
		// The bind0 sign-in stores the user key before the bind screen opens, so the go-back check
		// below shows that it is then removed.
		assertEquals("U1009", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
		bind.findViewById(R.id.goBack).performClick();
		backToLoginSignedOut(bind);

		// 2 and 4 come from the welcome screen signing in with a saved account
		bind = launch(BindMobileActivity.class, fromWelcome("bind2"));
		assertEquals("郑老师 您好，由于该手机已经与其他帐号绑定，您不能使用该手机登录您的帐号，请使用该手机绑定的帐号进行登录。", message(bind));
		tapBackToLogin(bind);
		bind = launch(BindMobileActivity.class, fromWelcome("bind4"));
		assertEquals("冯家长 您好，由于该账号已经与其他手机绑定，您不能使用该手机登录这个帐号，请使用其他账号登录。", message(bind));
		tapBackToLogin(bind);
	}

	private String message(BindMobileActivity bind) {
		return ((TextView) bind.findViewById(R.id.bindMessage)).getText().toString();
	}

	private Intent fromWelcome(String loginName) throws Exception {
		// Writes the same saved account the welcome screen reads, with the agreement set so it
		// goes on to sign in.
		AccessSSOKeeper.writeLocalFileInfo(app, "isAgreeProtol", "true");
		AccessSSOKeeper.writeLocalFileInfo(app, "loginName", loginName);
		AccessSSOKeeper.writeLocalFileInfo(app, "userPwd", "Bind1234");
		return nextStarted(launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)));
	}

	private void tapBackToLogin(BindMobileActivity bind) throws Exception {
		Button button = (Button) bind.findViewById(R.id.bindButton);
		// For statuses 2 and 4 the bind button stays visible but serves as a return-to-login
		// button with that label.
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("返回登录", button.getText().toString());
		button.performClick();
		backToLoginSignedOut(bind);
	}

	private void backToLoginSignedOut(BindMobileActivity bind) {
		assertEquals(LoginActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", AccessSSOKeeper.readLocalFileInfo(app, "userPwd"));
		assertEquals("", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
	}
}
