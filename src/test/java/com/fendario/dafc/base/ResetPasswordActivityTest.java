/*
 * Checks that the reset password screen, opened with a user key, refuses an empty new password, an
 * empty repeat and two entries that differ. Each refusal puts an error on the field it concerns
 * and starts nothing.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.R;

import org.junit.Test;

public class ResetPasswordActivityTest extends AppTestCase {

	@Test
	public void emptyAndDifferingEntriesRefused() {
		ResetPasswordActivity reset = launch(ResetPasswordActivity.class,
				new Intent(app, ResetPasswordActivity.class).putExtra("userKey", "U1001"));
		EditText first = (EditText) reset.findViewById(R.id.newPwdId);
		EditText again = (EditText) reset.findViewById(R.id.againInputPwd);
		reset.findViewById(R.id.finish).performClick();
		assertEquals("请输入新密码！", String.valueOf(first.getError()));
		first.setText("New12345");
		reset.findViewById(R.id.finish).performClick();
		assertEquals("请重复输入密码！", String.valueOf(again.getError()));
		again.setText("New12346");
		reset.findViewById(R.id.finish).performClick();
		assertEquals("两次输入的内容不一致，请重新输入！", String.valueOf(again.getError()));
		// None of the refusals leaves the screen.
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
