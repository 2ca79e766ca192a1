package com.fendario.dafc.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;

import java.util.List;

import org.junit.Test;

public class HippoFragmentTest extends FooterTabCase {

	@Test
	public void studentOpensMenuWithCount() throws Exception {
		HippoFragment hippo = openTab("stu1", "Stu12345", R.id.tab_icon_practice, HippoFragment.class);
		List<View> cells = rows((GridView) hippo.findViewById(R.id.scheduleGridView), 7);
		assertEquals("消息", text(cells.get(6), R.id.imageTitle));
		assertEquals("3", text(cells.get(6), R.id.imageNum));
		WebViewFragment web = click(cells.get(6).findViewById(R.id.imagewordId), WebViewFragment.class);
		String url = loaded(web);
		assertTrue(url, url.startsWith(server.site() + "/androidHippo/messageList.do?"));
		assertTrue(url, url.contains("userKey=U1001") && url.contains("practiceKey=P2001") && url.contains("logType=message"));
		click(back(web), HippoFragment.class);
	}
}
