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
		verify.findViewById(R.id.btn_fetchVerify).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(verify, "validateDateStr") != null;
			}
		});
		String sent = ReflectionHelpers.getField(verify, "validateDateStr");
		EditText input = (EditText) verify.findViewById(R.id.inputVerifyCode);
		// the code came six minutes ago
		ReflectionHelpers.setField(verify, "validateDateStr",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
		input.setText("123456");
		verify.findViewById(R.id.next_step).performClick();
		assertEquals("输入的验证码已过了有效期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(verify).getNextStartedActivity());

		// the server, not the app, checks the code
		ReflectionHelpers.setField(verify, "validateDateStr", sent);
		input.setText("abcdef");
		verify.findViewById(R.id.next_step).performClick();
		ResetPasswordActivity reset = launch(ResetPasswordActivity.class, nextStarted(verify));
		((EditText) reset.findViewById(R.id.newPwdId)).setText("New12345");
		((EditText) reset.findViewById(R.id.againInputPwd)).setText("New12345");
		reset.findViewById(R.id.finish).performClick();
		waitFor(() -> "输入的验证码有误！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reset).getNextStartedActivity());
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
		assertEquals(View.GONE, verify.findViewById(R.id.btn_fetchVerify).getVisibility());
		verify.findViewById(R.id.next_step).performClick();
		Intent login = nextStarted(verify);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("重置密码的邮件已发送至stu1@school.example", ShadowToast.getTextOfLatestToast());
		launch(LoginActivity.class, login);
		assertEquals("邮件发送成功，请到邮箱中进行查看！", ShadowToast.getTextOfLatestToast());
	}

	/** The identity screen the account-name screen opens for this account. */
	private VerifyIdentityActivity verify(String loginName) throws Exception {
		EnterUserNameActivity enter = launch(EnterUserNameActivity.class, new Intent(app, EnterUserNameActivity.class));
		((EditText) enter.findViewById(R.id.loginName)).setText(loginName);
		((EditText) enter.findViewById(R.id.verificateCode)).setText(SecurityCodeUtil.getInstance().getCode());
		enter.findViewById(R.id.next_step).performClick();
		return launch(VerifyIdentityActivity.class, nextStarted(enter));
	}
}
