/*
 * Robolectric tests of the password-change activity, launched both from the main frame's intent
 * and directly with or without isForce. fill sets the old, new and confirm fields in that order.
 * highlighted reports which strength bars are lit. Together they cover a successful change
 * confirmed by signing in again, strength levels, the submit button's enabling rule, a refused old
 * password and back-key handling.
 */
package com.fendario.dafc.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.R;
import com.fendario.util.customWidget.BannerWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModifyPasswordActivityTest extends AppTestCase {

	/** Job 10: the main frame's password check opens the page; a new password agreed twice is changed on the server. */
	@Test
	public void changesPasswordFromTheMainFrame() throws Exception {
		// The activity is launched with the intent the frame started, so the frame's extras carry
		// over.
		ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, nextStarted(mainFrame("stu2", "123456")));
		fill(modify, "123456", "Abc12345x", "Abc12345x");
		Button submit = (Button) modify.findViewById(R.id.submit_button);
		assertTrue(submit.isEnabled());
		submit.performClick();
		// The page finishes only after the server's answer is handled, so the test waits for it.
		waitFor(() -> modify.isFinishing());
		assertEquals("密码修改成功，下次进入时需要重新输入密码！", ShadowToast.getTextOfLatestToast());
		// Signing in with the new password must reach the main frame, which shows the server took
		// the change.
		assertEquals(MainFrameActivity.class.getName(), signIn("stu2", "Abc12345x").getComponent().getClassName());
	}

	/** Strength bars for each PasswordHelper level, spaces, the button rule, a refused old password, back when forced. */
	@Test
	public void strengthButtonFailureAndForcedBack() throws Exception {
		signIn("stu1", "Stu12345");
		ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class,
				new Intent(app, ModifyPasswordActivity.class).putExtra("isForce", true));
		EditText recent = (EditText) modify.findViewById(R.id.et_recentPassword);
		// The array index is the expected level; the empty text gives level 0, meaning no bar lit.
		String[] byLevel = {"", "abc", "k3mp7zq9", "Xk3mPq7z", "Xk3m!q7z"};
		for (int level = 0; level < byLevel.length; level++) {
			recent.setText(byLevel[level]);
			// An expected value equal to the level means that only the bar for that level is lit,
			// for example 2 means only the middle bar.
			assertEquals(byLevel[level], level, highlighted(modify));
		}

		Button submit = (Button) modify.findViewById(R.id.submit_button);
		EditText affirm = (EditText) modify.findViewById(R.id.et_affirmPassword);
		fill(modify, "wrong 123", "Xk3m!q7z", "Xk3m!q7y");
		// The space typed in the old password is removed, so wrong 123 is stored as wrong123.
		assertEquals("wrong123", ((EditText) modify.findViewById(R.id.et_originalPassword)).getText().toString());
		// Mismatching new and confirm passwords disable submit and put the error on the confirm
		// field.
		assertFalse(submit.isEnabled());
		assertEquals("两次输入的密码不一致！", String.valueOf(affirm.getError()));
		affirm.setText("Xk3m!q7z");
		assertTrue(submit.isEnabled());
		submit.performClick();
		waitFor(() -> "密码修改失败，原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) modify.findViewById(R.id.et_originalPassword)).setText("");
		assertFalse(submit.isEnabled());

		// On a forced page the banner's image view is invisible.
		assertEquals(View.INVISIBLE, ((BannerWidget) modify.findViewById(R.id.passwordBanner)).getImageId().getVisibility());
		modify.onBackPressed();
		// A forced page ignores back; the page launched without the extra finishes on back.
		assertFalse(modify.isFinishing());
		ModifyPasswordActivity free = launch(ModifyPasswordActivity.class, new Intent(app, ModifyPasswordActivity.class));
		free.onBackPressed();
		assertTrue(free.isFinishing());
	}

	private static void fill(ModifyPasswordActivity modify, String old, String recent, String affirm) {
		((EditText) modify.findViewById(R.id.et_originalPassword)).setText(old);
		((EditText) modify.findViewById(R.id.et_recentPassword)).setText(recent);
		((EditText) modify.findViewById(R.id.et_affirmPassword)).setText(affirm);
	}

	/** Which strength bars (1 weak .. 4 very strong) are highlighted, as digits; 0 for none. */
	private static int highlighted(ModifyPasswordActivity modify) {
		// The bar order sets the digits: weak is 1, middle 2, strong 3 and very strong 4.
		int[] bars = {R.id.tv_weak, R.id.tv_middle, R.id.tv_strong, R.id.tv_veryStrong};
		int lit = 0;
		for (int i = 0; i < bars.length; i++) {
			ColorDrawable background = (ColorDrawable) ((TextView) modify.findViewById(bars[i])).getBackground();
			// A bar counts as lit when its background color equals the server_text color.
			if (background.getColor() == modify.getResources().getColor(R.color.server_text)) {
				// Digits are appended in order; for example, if the weak and strong bars are lit,
				// lit goes 0*10+1 = 1, then 1*10+3 = 13.
				lit = lit * 10 + i + 1;
			}
		}
		return lit;
	}
}
