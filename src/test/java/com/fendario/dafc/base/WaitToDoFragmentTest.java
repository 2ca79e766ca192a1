/*
 * Signs in as a teacher, opens the to-do tab and checks the rows' titles, counts and icon from the
 * stub server. Tapping a row starts AppWebView for a result with a webUrl built from the site, the
 * user key and an action. Launching that page loads the same address, registers an "android"
 * bridge and finishes from the banner's image.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.application.AppWebView;

import java.util.List;

import org.junit.Test;

public class WaitToDoFragmentTest extends FooterTabCase {

	@Test
	public void toDoRowOpensItsPage() throws Exception {
		WaitToDoFragment todo = openTab("tea2", "Tea12345", R.id.wait_to_do, WaitToDoFragment.class);
		List<View> rows = rows((ListView) todo.findViewById(R.id.wait_myListView), 2);
		assertEquals("待参加考试", text(rows.get(0), R.id.title));
		assertEquals("0", text(rows.get(0), R.id.number));
		assertEquals("待批阅作业", text(rows.get(1), R.id.title));
		assertEquals("1", text(rows.get(1), R.id.number));
		// The icon is loaded by Glide from the stub's site, so the test waits for that load.
		waitForGlide((ImageView) rows.get(1).findViewById(R.id.icon), server.site() + "/mobile/img/waitToDo/icon_blue.png");
		rows.get(1).performClick();
		// The row starts its page for a result, so the result record holds the intent.
		Intent next = shadowOf(frame).getNextStartedActivityForResult().intent;
		assertEquals(AppWebView.class.getName(), next.getComponent().getClassName());
		String url = server.site() + "/androidSkills/teacherTaskList.do?userKey=U1006&action=teacherTaskList";
		assertEquals(url, next.getStringExtra("webUrl"));
		AppWebView page = launch(AppWebView.class, next);
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView);
		// The launched page loads exactly the webUrl it was given.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getJavascriptInterface("android") != null);
		((com.fendario.util.customWidget.BannerWidget) page.findViewById(R.id.bannerWidgetId)).getImageId().performClick();
		// The banner's image finishes the page.
		assertTrue(page.isFinishing());
	}
}
