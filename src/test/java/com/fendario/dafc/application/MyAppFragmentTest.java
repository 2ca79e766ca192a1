package com.fendario.dafc.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendario.config.ImageCycleView;
import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MyAppFragmentTest extends FooterTabCase {

	/** Waits for the advert header and the menu groups, and returns the rows (header first). */
	private List<View> groups(MyAppFragment page, int count) throws Exception {
		final ListView list = (ListView) page.findViewById(R.id.myListView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getHeaderViewsCount() == 1;
			}
		});
		return rows(list, count + 1);
	}

	/** Clicks the view and returns the address of the AppWebView it starts. */
	private String opened(View view) {
		view.performClick();
		android.content.Intent next = shadowOf(frame).getNextStartedActivityForResult().intent;
		assertEquals(AppWebView.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("webUrl");
	}

	@Test
	public void advertBannerAndMenuWithBadge() throws Exception {
		MyAppFragment page = openTab("par1", "Par12345", R.id.tab_icon_appliction, MyAppFragment.class);
		List<View> rows = groups(page, 1);
		ViewPager pager = (ViewPager) ((ImageCycleView) page.findViewById(R.id.ad_view)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		waitForImage((ImageView) pager.getAdapter().instantiateItem(pager, 1), 160, 64);
		assertEquals("常用应用", text(rows.get(1), R.id.listAppTitle));
		GridView grid = (GridView) rows.get(1).findViewById(R.id.myGridView);
		View notice = grid.getAdapter().getView(0, null, grid);
		assertEquals("通知公告", text(notice, R.id.appGridTitle));
		assertEquals("1", text(notice, R.id.imageNum));
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageNum).getVisibility());
		assertEquals(server.site() + "/android/moreNotice.do?userKey=U1007&logType=notice", opened(notice));
	}
}
