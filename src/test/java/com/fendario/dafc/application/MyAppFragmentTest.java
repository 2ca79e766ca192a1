/*
 * Checks the application tab inside the main frame: the advert banner, the menu groups and their
 * badges, the practice group a student sees in each state, and the scan button. groups() waits for
 * the list's header and returns it with the group rows. opened() clicks a view and returns the
 * webUrl of the AppWebView it starts for result on the frame. scan() feeds a capture result back
 * to the frame. Each expected address is the server's site plus a path and the signed-in user's
 * key, such as U1007 for par1.
 */
package com.fendario.dafc.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ImageCycleView;
import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.base.MineFragment;
import com.fendario.util.customWidget.BannerWidget;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyAppFragmentTest extends FooterTabCase {

	/** Waits for the advert header and the menu groups, and returns the rows (header first). */
	private List<View> groups(MyAppFragment page, int count) throws Exception {
		final ListView list = (ListView) page.findViewById(R.id.myListView);
		// The header holds the advert banner, so rows are read only once it is attached. count + 1
		// asks for the header plus that many groups, so group n sits at index n.
		waitFor(() -> list.getHeaderViewsCount() == 1);
		return rows(list, count + 1);
	}

	/** Clicks the view and returns the address of the AppWebView it starts. */
	private String opened(View view) {
		view.performClick();
		// The tab lives in the frame, so started activities are read from the frame's shadow
		// rather than the fragment.
		Intent next = shadowOf(frame).getNextStartedActivityForResult().intent;
		assertEquals(AppWebView.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("webUrl");
	}

	@Test
	public void advertBannerAndMenuWithBadge() throws Exception {
		MyAppFragment page = openTab("par1", "Par12345", R.id.tab_icon_appliction, MyAppFragment.class);
		List<View> rows = groups(page, 1);
		ViewPager pager = (ViewPager) ((ImageCycleView) page.findViewById(R.id.ad_view)).getChildAt(0);
		// The banner's first child is its pager, and two adverts are expected. The second advert
		// is instantiated to check that its picture arrives at 160 by 64.
		assertEquals(2, pager.getAdapter().getCount());
		waitForImage((ImageView) pager.getAdapter().instantiateItem(pager, 1), 160, 64);
		assertEquals("常用应用", text(rows.get(1), R.id.listAppTitle));
		GridView grid = (GridView) rows.get(1).findViewById(R.id.myGridView);
		View notice = grid.getAdapter().getView(0, null, grid);
		assertEquals("通知公告", text(notice, R.id.appGridTitle));
		// Only the notice cell carries a count; a cell without one hides its badge.
		assertEquals("1", text(notice, R.id.imageNum));
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageNum).getVisibility());
		assertEquals(server.site() + "/android/moreNotice.do?userKey=U1007&logType=notice", opened(notice));
	}

	@Test
	public void expertGetsTheTeachersApplications() throws Exception {
		List<View> rows = groups(openTab("exp1", "Exp12345", R.id.tab_icon_appliction, MyAppFragment.class), 2);
		assertEquals("教学应用", text(rows.get(2), R.id.listAppTitle));
	}

	/** Signs in, picks the student identity on the Mine page and opens the application tab. */
	private List<View> asStudent(String loginName, int groups) throws Exception {
		MineFragment mine = openTab(loginName, "Tea12345", R.id.tab_icon_account_settings, MineFragment.class);
		final Spinner identity = ((BannerWidget) mine.findViewById(R.id.bannerId)).getSpinner();
		// The identity choices arrive after sign-in, so the spinner is only used once it has an
		// adapter.
		waitFor(() -> identity.getAdapter() != null);
		// Index 1 is the student identity. The wait ends once that choice is stored as identity,
		// so the application tab opened next builds the student groups.
		identity.setSelection(1);
		waitFor(() -> "student".equals(AccessSSOKeeper.readLocalFileInfo(app, "identity")));
		List<View> rows = groups(click(frame.findViewById(R.id.tab_icon_appliction), MyAppFragment.class), groups);
		// As a student, the second group is the practice group whose content the callers check.
		assertEquals("实习管理", text(rows.get(2), R.id.listAppTitle));
		return rows;
	}

	@Test
	public void practiceResultsAndTests() throws Exception {
		GridView practice = (GridView) asStudent("tea2", 2).get(2).findViewById(R.id.myGridView);
		assertEquals(server.site() + "/androidHippo/studentLogList.do?userKey=U1006&practiceKey=P2102&logType=log",
				opened(practice.getAdapter().getView(0, null, practice)));

		// For ts1 the post has not started, so the grid is hidden and only the message shows.
		View group = asStudent("ts1", 2).get(2);
		assertEquals(View.GONE, group.findViewById(R.id.myGridView).getVisibility());
		assertEquals("你所申请的岗位：教学助理岗尚未开始，请等待。", text(group, R.id.practicePost));

		// ts2 must pick a pre-post test. Each test is a child of tests, and tapping one opens it
		// with its test and activity keys.
		group = asStudent("ts2", 2).get(2);
		assertEquals("请选择岗前考核", text(group, R.id.practicePost));
		ViewGroup tests = (ViewGroup) group.findViewById(R.id.tests);
		assertEquals("助教上岗考核", ((TextView) tests.getChildAt(0)).getText().toString());
		assertEquals(server.site() + "/androidHippo/begin.do?userKey=U1016&testKey=E03&practiceActivityKey=PA02&comfrom=app",
				opened(tests.getChildAt(0)));

		// ts3 has not applied, and the serverPost link opens the list of posts.
		group = asStudent("ts3", 2).get(2);
		assertEquals("你还没有申请实习。", text(group, R.id.practicePost));
		assertEquals(server.site() + "/androidHippo/viewPostList.do?userKey=U1017", opened(group.findViewById(R.id.serverPost)));
	}

	/** Scans the text with the page's scan button and returns the address opened, or null. */
	private String scan(MyAppFragment page, String text) {
		((BannerWidget) page.findViewById(R.id.bannerWidgetId)).getSave().performClick();
		// The scan button starts the capture screen for result. Its reply is then delivered to the
		// frame as a successful decode carrying the text.
		Intent capture = shadowOf(frame).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		Intent result = new Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS).putExtra(CodeUtils.RESULT_STRING, text);
		shadowOf(frame).receiveResult(capture, Activity.RESULT_OK, result);
		ShadowActivity.IntentForResult next = shadowOf(frame).getNextStartedActivityForResult();
		// Null means the scanned text started nothing.
		return next == null ? null : next.intent.getStringExtra("webUrl");
	}

	@Test
	public void scanOnlyOpensThisSite() throws Exception {
		MyAppFragment page = openTab("par1", "Par12345", R.id.tab_icon_appliction, MyAppFragment.class);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		String url = scan(page, server.site() + "/androidHippo/qrSign.do?signKey=S1");
		// A scan of this site's sign page opens it with the user key, the location and the address
		// appended.
		assertTrue(url, url.startsWith(server.site() + "/androidHippo/qrSign.do?signKey=S1&userKey=U1007&latitude="));
		assertTrue(url, url.contains("&longitude=") && url.contains("&address="));
		assertNull(scan(page, "http://203.0.113.7/other/page.do?k=1"));
		assertEquals("解析失败,请稍后重试!", ShadowToast.getTextOfLatestToast());
		// Clearing the toast makes the next check depend on the second refusal, not on the toast
		// left by the first.
		ShadowToast.reset();
		assertNull(scan(page, "123456"));
		assertEquals("解析失败,请稍后重试!", ShadowToast.getTextOfLatestToast());
	}
}
