/*
 * Walks password recovery from the login screen's link through EnterUserNameActivity,
 * VerifyIdentityActivity and ResetPasswordActivity, then signs in with the new password. The
 * second test checks each refusal on the first screen. next() types the login name and captcha and
 * taps next. The expected captcha comes from SecurityCodeUtil's shared instance. toasted() polls
 * for texts that follow a server reply.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.util.SecurityCodeUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EnterUserNameActivityTest extends AppTestCase {

	@Test
	public void recoveredPasswordSignsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		login.findViewById(R.id.retrievePwd).performClick();
		EnterUserNameActivity enter = launch(EnterUserNameActivity.class, shadowOf(login).getNextStartedActivity());
		// The captcha is typed with its letters' case swapped, so passing here shows it is
		// compared without regard to case.
		next(enter, "stu1", captchaInOtherCase(enter));
		Intent verifyIntent = nextStarted(enter);
		// The account's phone number is handed on to the verify step.
		assertEquals("13800000001", verifyIntent.getStringExtra("userPhone"));

		final VerifyIdentityActivity verify = launch(VerifyIdentityActivity.class, verifyIntent);
		final Button fetch = (Button) verify.findViewById(R.id.btn_fetchVerify);
		fetch.performClick();
		// The button turns into a countdown once the code is requested, so the code is only read
		// after that.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fetch.getText().toString().endsWith("秒后可点");
			}
		});
		assertEquals(View.VISIBLE, verify.findViewById(R.id.showTips).getVisibility());
		// the code the text message brings
		String code = ReflectionHelpers.getField(verify, "verifyCodeStr");
		((EditText) verify.findViewById(R.id.inputVerifyCode)).setText(code);
		verify.findViewById(R.id.next_step).performClick();

		ResetPasswordActivity reset = launch(ResetPasswordActivity.class, nextStarted(verify));
		((EditText) reset.findViewById(R.id.newPwdId)).setText("New12345");
		((EditText) reset.findViewById(R.id.againInputPwd)).setText("New12345");
		reset.findViewById(R.id.finish).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
		// Signing in with the new password shows the reset took effect for the account.
		assertEquals(MainFrameActivity.class.getName(), signIn("stu1", "New12345").getComponent().getClassName());
	}

	@Test
	public void refusalsUnknownAccountAndNoPhoneOrEmail() throws Exception {
		EnterUserNameActivity enter = launch(EnterUserNameActivity.class, new Intent(app, EnterUserNameActivity.class));
		// Using the current captcha answer lets each case fail only on the field under test.
		String code = SecurityCodeUtil.getInstance().getCode();
		next(enter, "", code);
		assertEquals("请输入登录账号！", String.valueOf(((EditText) enter.findViewById(R.id.loginName)).getError()));
		next(enter, "stu1", "");
		assertEquals("请输入验证码！", String.valueOf(((EditText) enter.findViewById(R.id.verificateCode)).getError()));
		// Appending a character makes the code wrong while keeping it non-empty, so the mismatch
		// error is hit rather than the empty one.
		next(enter, "stu1", code + "x");
		assertEquals("验证码输入错误！", String.valueOf(((EditText) enter.findViewById(R.id.verificateCode)).getError()));
		// None of the three field errors starts another screen.
		assertNull(shadowOf(enter).getNextStartedActivity());

		next(enter, "nobody", code);
		toasted("没有找到账户信息！");
		// stu4 has neither phone nor email, so recovery is refused and the user is sent back to
		// login.
		next(enter, "stu4", code);
		assertEquals(LoginActivity.class.getName(), nextStarted(enter).getComponent().getClassName());
		assertEquals("没有绑定的手机和邮箱，无法使用找回密码功能，请联系管理员！", ShadowToast.getTextOfLatestToast());
	}

	private void next(EnterUserNameActivity enter, String loginName, String code) {
		((EditText) enter.findViewById(R.id.loginName)).setText(loginName);
		((EditText) enter.findViewById(R.id.verificateCode)).setText(code);
		enter.findViewById(R.id.next_step).performClick();
	}

	/** Redraws the captcha until it holds a letter, and returns it with each letter's case swapped. */
	private String captchaInOtherCase(EnterUserNameActivity enter) {
		// A code of digits only is unchanged by case swapping, so the captcha is redrawn until it
		// holds a letter; otherwise the case check would prove nothing.
		while (!SecurityCodeUtil.getInstance().getCode().matches(".*[a-zA-Z].*")) {
			enter.findViewById(R.id.change_verficateCode).performClick();
		}
		StringBuilder typed = new StringBuilder();
		for (char c : SecurityCodeUtil.getInstance().getCode().toCharArray()) {
			// Swaps each letter's case and keeps digits unchanged, so for example aB3x becomes
			// Ab3X.
			typed.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
		}
		return typed.toString();
	}

	private void toasted(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
