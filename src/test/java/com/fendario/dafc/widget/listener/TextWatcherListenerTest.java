package com.fendario.dafc.widget.listener;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextWatcherListenerTest {

	@Test
	public void countsHalfWidthAsHalfAndCutsAtTheCursor() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		TextView tips = new TextView(RuntimeEnvironment.getApplication());
		edit.addTextChangedListener(TextWatcherListener.getInstance(edit, tips, 5));
		// a, b, c count half each, 中 one: 2.5 rounds up to 3
		edit.append("abc中");
		assertEquals("还可以输入2个字", tips.getText().toString());
		// 6.5 is too long: the characters before the cursor go until 4.5 (5) fits
		edit.append("文de中国");
		assertEquals("abc中文de", edit.getText().toString());
		assertEquals(7, edit.getSelectionStart());
		assertEquals("还可以输入0个字", tips.getText().toString());

		// a second field gets a watcher of its own, with its own limit
		EditText other = new EditText(RuntimeEnvironment.getApplication());
		other.addTextChangedListener(TextWatcherListener.getInstance(other, tips, 1));
		other.append("中文");
		assertEquals("中", other.getText().toString());
		assertEquals("abc中文de", edit.getText().toString());
	}

	@Test
	public void textTooLongWithTheCursorAtTheStartIsCutAtItsEnd() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		TextView tips = new TextView(RuntimeEnvironment.getApplication());
		edit.addTextChangedListener(TextWatcherListener.getInstance(edit, tips, 2));
		edit.setText("中文课程");
		assertEquals("中文", edit.getText().toString());
	}
}
