/*
 * Signs in as a student, opens the password page from the side menu of MainFrameActivity and
 * checks the page's answers in field order. Local checks set errors on the fields; the
 * old-password check and the change itself are answered by the stub server as toasts.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.R;
import com.fendario.dafc.hippo.MainFrameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModifyPasswordFragmentTest extends AppTestCase {

	/** Job 10: the side menu's password page refuses each empty field and a mismatch, shows a wrong old password, then changes it to one that signs in as typed. */
	@Test
	public void checksEntriesAndChangesPassword() throws Exception {
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		frame.findViewById(R.id.modifyPasswordLayout).performClick();
		// Idling the main looper commits the fragment transaction, so the page can be found below.
		shadowOf(Looper.getMainLooper()).idle();
		View page = frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getView();
		TextView old = (TextView) page.findViewById(R.id.oldPwdId);
		TextView now = (TextView) page.findViewById(R.id.newPwdId);
		TextView again = (TextView) page.findViewById(R.id.againInputPwd);
		View ok = page.findViewById(R.id.immediateLogin);

		// Each click stops at the first empty field, so the fields are filled one at a time and
		// each error is checked in turn.
		ok.performClick();
		assertEquals("请输入旧密码！", String.valueOf(old.getError()));
		old.setText("wrong123");
		ok.performClick();
		assertEquals("请输入新密码！", String.valueOf(now.getError()));
		now.setText("Ab&c+1234x");
		ok.performClick();
		assertEquals("请重复输入密码！", String.valueOf(again.getError()));
		again.setText("Ab&c+1234y");
		ok.performClick();
		assertEquals("两次输入的内容不一致，请重新输入！", String.valueOf(again.getError()));

		again.setText("Ab&c+1234x");
		ok.performClick();
		waitFor(() -> "旧密码输入错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused old password leaves the new password as typed.
		assertEquals("Ab&c+1234x", now.getText().toString());
		old.setText("Stu12345");
		ok.performClick();
		waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The joined text is empty only if all three fields were cleared after the change.
		assertEquals("", old.getText().toString() + now.getText() + again.getText());
		signIn("stu1", "Ab&c+1234x");
	}
}
