/*
 * Reaches the identity screen through the account-name screen, using the security code that screen
 * holds. The first test fetches a code, then checks that a wrong code is refused and that the
 * right code is refused once it is backdated past its validity. The second test switches to the
 * email route, which sends a mail and returns to the login screen. That screen then shows the
 * success toast.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.util.SecurityCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VerifyIdentityActivityTest extends AppTestCase {

	@Test
	public void wrongAndExpiredCodesRefused() throws Exception {
		final VerifyIdentityActivity verify = verify("stu1");
		// Fetching asks the server, and verifyCodeStr is set only when it answers.
		verify.findViewById(R.id.btn_fetchVerify).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(verify, "verifyCodeStr") != null;
			}
		});
		EditText input = (EditText) verify.findViewById(R.id.inputVerifyCode);
		input.setText("abcdef");
		verify.findViewById(R.id.next_step).performClick();
		assertEquals("输入的验证码有误！", String.valueOf(input.getError()));

		// the code came six minutes ago
		ReflectionHelpers.setField(verify, "validateDateStr",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
		// With the right code entered, only the time check can refuse it.
		input.setText(ReflectionHelpers.<String>getField(verify, "verifyCodeStr"));
		verify.findViewById(R.id.next_step).performClick();
		assertEquals("输入的验证码已过了有效期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void emailRouteSendsMailAndReturnsToLogin() throws Exception {
		VerifyIdentityActivity verify = verify("stu1");
		((Spinner) verify.findViewById(R.id.verifyMethod)).setSelection(1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "完成".equals(((Button) verify.findViewById(R.id.next_step)).getText().toString());
			}
		});
		// The email route needs no code, so the fetch button is gone.
		assertEquals(View.GONE, verify.findViewById(R.id.btn_fetchVerify).getVisibility());
		verify.findViewById(R.id.next_step).performClick();
		Intent login = nextStarted(verify);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The toast names the address the stub holds for this account.
		assertEquals("重置密码的邮件已发送至stu1@school.example", ShadowToast.getTextOfLatestToast());
		// The intent it started leads the login screen to show the mail-sent toast.
		launch(LoginActivity.class, login);
		assertEquals("邮件发送成功，请到邮箱中进行查看！", ShadowToast.getTextOfLatestToast());
	}

	/** The identity screen the account-name screen opens for this account. */
	private VerifyIdentityActivity verify(String loginName) throws Exception {
		EnterUserNameActivity enter = launch(EnterUserNameActivity.class, new Intent(app, EnterUserNameActivity.class));
		((EditText) enter.findViewById(R.id.loginName)).setText(loginName);
		((EditText) enter.findViewById(R.id.verificateCode)).setText(SecurityCodeUtil.getInstance().getCode());
		enter.findViewById(R.id.next_step).performClick();
		// The identity screen is launched with the intent the account-name screen started, which
		// carries the account.
		return launch(VerifyIdentityActivity.class, nextStarted(enter));
	}
}
