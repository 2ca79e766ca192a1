/*
 * Reaches the search page through the server settings screen's first row, then drives its WebView
 * through the shadow's recorded client and JavaScript bridge. It checks that the bridge belongs to
 * the page's banner and how links are routed. A bridge call with two sites makes the first the
 * current site and stores both in the history. That call also starts the server settings screen,
 * which tests the stored site when it opens.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.JavaScriptinterface;
import com.fendario.dafc.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchServerWebsiteTest extends AppTestCase {

	@Test
	public void pageChoiceKeepsSiteAndHistoryThenOpensServerSettings() throws Exception {
		// Without a stored site, the settings screen opens as on a first run.
		AccessSSOKeeper.removeLocalFileInfo(app, "custom.website.server");
		// first run: server settings, then its search row
		ModifyServerWebsite settings = launch(ModifyServerWebsite.class, new Intent(app, ModifyServerWebsite.class));
		((ListView) settings.findViewById(R.id.serverList)).getChildAt(0).performClick();
		// Launching with the intent the settings screen started carries any extras it set.
		SearchServerWebsite search = launch(SearchServerWebsite.class, shadowOf(settings).getNextStartedActivity());
		WebView page = (WebView) search.findViewById(R.id.serverwebId);
		// The bridge registered under the name "android" keeps this page's own banner widget.
		assertSame(search.findViewById(R.id.bannerId), ReflectionHelpers.getField(shadowOf(page).getJavascriptInterface("android"), "mBannerWidget"));
		// a link to another site opens in the browser, not beside the bridge
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/a.html");
		assertEquals("http://other.example/a.html", shadowOf(search).getNextStartedActivity().getDataString());
		// A link to this host stays in the WebView instead of starting an activity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://dl.vendor.example/b.html");
		assertEquals("http://dl.vendor.example/b.html", shadowOf(page).getLastLoadedUrl());
		String other = "http://127.0.0.1:1/suite";
		// what the page's script does: window.android.choiceSchooleServer("a#b")
		((JavaScriptinterface) shadowOf(page).getJavascriptInterface("android")).choiceSchooleServer(server.site() + "#" + other);
		assertEquals(server.site(), ServerWebsite.getCustomServerWebsite(app));
		assertEquals(Arrays.asList(server.site(), other), ServerWebsite.getCustomServerWebsiteList(app));

		// server settings test the chosen site as they open
		launch(ModifyServerWebsite.class, shadowOf(search).getNextStartedActivity());
		// That test answers asynchronously, so the test waits for the connected toast.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "服务器已连接,请登录使用!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
