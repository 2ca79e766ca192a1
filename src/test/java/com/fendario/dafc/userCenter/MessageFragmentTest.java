/*
 * Opens the message tab through FooterTabCase.openTab, once as an account with messages and once
 * as one without, and checks what MessageFragment shows: list rows with the empty-state view gone,
 * or the empty-state view with the list left bare.
 */
package com.fendario.dafc.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;

import java.util.List;

import org.junit.Test;

public class MessageFragmentTest extends FooterTabCase {

	@Test
	public void messagesListed() throws Exception {
		MessageFragment message = openTab("stu1", "Stu12345", R.id.tab_icon_message, MessageFragment.class);
		List<View> rows = rows((ListView) message.findViewById(R.id.messageList), 2);
		assertEquals("陈老师", text(rows.get(0), R.id.nameView));
		assertEquals("请在周五前提交第一章作业。", text(rows.get(0), R.id.content));
		assertEquals("2024-03-05 18:00:00", text(rows.get(1), R.id.createTime));
		assertEquals(View.GONE, message.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void noDataText() throws Exception {
		MessageFragment page = openTab("stu5", "Stu12345", R.id.tab_icon_message, MessageFragment.class);
		waitShown(page.findViewById(R.id.nodata));
		// The empty case is marked by a null adapter, not by an adapter holding no rows.
		assertNull(((ListView) page.findViewById(R.id.messageList)).getAdapter());
	}
}
