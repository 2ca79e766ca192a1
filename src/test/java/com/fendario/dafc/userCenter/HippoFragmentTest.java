/*
 * Robolectric tests of the practice tab, HippoFragment, for students, teachers and a parent. The
 * grid cells show counts: a count of zero blocks the click, while a cell whose count is hidden
 * opens its page. Users with no practice see a tip and, in some cases, a post search. tip signs
 * in, waits for the tip and checks its text. The parent test switches between children with the
 * banner's spinner and checks that the grid and its links follow the chosen child.
 */
package com.fendario.dafc.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;
import com.fendario.util.customWidget.BannerWidget;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class HippoFragmentTest extends FooterTabCase {

	@Test
	public void studentOpensMenuWithCount() throws Exception {
		HippoFragment hippo = openTab("stu1", "Stu12345", R.id.tab_icon_practice, HippoFragment.class);
		// The grid has seven cells, and the messages cell is the last.
		List<View> cells = rows((GridView) hippo.findViewById(R.id.scheduleGridView), 7);
		assertEquals("消息", text(cells.get(6), R.id.imageTitle));
		assertEquals("3", text(cells.get(6), R.id.imageNum));
		WebViewFragment web = click(cells.get(6).findViewById(R.id.imagewordId), WebViewFragment.class);
		String url = loaded(web);
		assertTrue(url, url.startsWith(server.site() + "/androidHippo/messageList.do?"));
		assertTrue(url, url.contains("userKey=U1001") && url.contains("practiceKey=P2001") && url.contains("logType=message"));
		click(back(web), HippoFragment.class);
		// only the page shown now listens to the frame's touches
		assertEquals(1, ReflectionHelpers.<List<?>>getField(frame, "myTouchListeners").size());
	}

	@Test
	public void zeroCountBlocksUnlessHidden() throws Exception {
		HippoFragment hippo = openTab("tea1", "Tea12345", R.id.tab_icon_practice, HippoFragment.class);
		List<View> cells = rows((GridView) hippo.findViewById(R.id.scheduleGridView), 7);
		assertEquals("总结批阅", text(cells.get(2), R.id.imageTitle));
		assertEquals("0", text(cells.get(2), R.id.imageNum));
		// A count of zero blocks the click, so the same fragment stays shown.
		cells.get(2).findViewById(R.id.imagewordId).performClick();
		assertSame(hippo, page());
		// A cell with its count hidden is not blocked and opens its page.
		assertEquals(View.GONE, cells.get(3).findViewById(R.id.imageNum).getVisibility());
		String url = loaded(click(cells.get(3).findViewById(R.id.imagewordId), WebViewFragment.class));
		assertTrue(url, url.startsWith(server.site() + "/androidHippo/teacherSignList.do?"));
	}

	/** Signs in and waits for the no-practice tip. */
	private HippoFragment tip(String loginName, String password, String tip) throws Exception {
		final HippoFragment hippo = openTab(loginName, password, R.id.tab_icon_practice, HippoFragment.class);
		// The tip only appears once the practice answer is handled, hence the wait.
		waitShown(hippo.findViewById(R.id.noPractice));
		assertEquals(tip, text(hippo.getView(), R.id.noPracticeTips));
		return hippo;
	}

	@Test
	public void noPracticeTipsAndPostSearch() throws Exception {
		tip("stu2", "123456", "您所申请的岗位:软件测试实习岗，尚未开始，请等待。");
		// For a post still under review the post search button is hidden.
		assertEquals(View.GONE, tip("stu3", "Stu12345", "您所申请的岗位：网络运维实习岗,正在审核中，请等待。").findViewById(R.id.seekPost).getVisibility());
		HippoFragment hippo = tip("stu5", "Stu12345", "您当前没有实习");
		String url = loaded(click(hippo.findViewById(R.id.seekPost), WebViewFragment.class));
		// A user with no practice can search posts, at an exact URL.
		assertEquals(server.site() + "/androidHippo/viewPostList.do?userKey=U1013", url);
	}

	@Test
	public void parentPicksChildAndSeesItsCounts() throws Exception {
		final HippoFragment hippo = openTab("par2", "Par12345", R.id.tab_icon_practice, HippoFragment.class);
		final GridView grid = (GridView) hippo.findViewById(R.id.scheduleGridView);
		List<View> cells = rows(grid, 7);
		assertEquals("实习日志", text(cells.get(0), R.id.imageTitle));
		final Spinner children = ((BannerWidget) hippo.findViewById(R.id.bannerWidgetId)).getSpinner();
		// The parent has two children to choose from.
		assertEquals(2, children.getCount());
		children.setSelection(1);
		// The second child has no practice, so the grid is hidden and the tip shows instead.
		waitFor(() -> grid.getVisibility() == View.GONE);
		assertEquals("李小红", text(hippo.getView(), R.id.spinnerTitle));
		assertEquals("您所申请的岗位:软件测试实习岗，尚未开始，请等待。", text(hippo.getView(), R.id.noPracticeTips));
		children.setSelection(0);
		// Choosing the first child again brings the grid and its counts back.
		waitShown(grid);
		View messages = rows(grid, 7).get(6);
		assertEquals("3", text(messages, R.id.imageNum));
		String url = loaded(click(messages.findViewById(R.id.imagewordId), WebViewFragment.class));
		assertTrue(url, url.startsWith(server.site() + "/androidHippo/messageList.do?"));
		// The link uses the child's userKey, U1001, not the parent's.
		assertTrue(url, url.contains("userKey=U1001") && url.contains("practiceKey=P2001"));
	}
}
