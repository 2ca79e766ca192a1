/*
 * Tests the server settings screen's three ways to pick a site: typing an address, tapping a
 * history row and scanning a code. Each pick is tested against the server. A failure shows WRONG,
 * keeps the stored site and starts nothing. A success starts LoginActivity and stores the site as
 * current and in the history list read through ServerWebsite. Opening the screen tests the current
 * site at once, so tests wait for that toast before checking later toasts.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.stubs.server.PlatformServer;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModifyServerWebsiteTest extends AppTestCase {

	private static final String CUSTOM_NAME = "示范职业技术学院";
	private static final String WRONG = "服务器地址错误，请检查！";
	private static final String CONNECTED = "服务器已连接,请登录使用!";
	/**
	 * Nothing listens on port 1 of the loopback address, so a test of this site fails to connect.
	 */
	private static final String UNREACHABLE = "http://127.0.0.1:1/suite";

	@Test
	public void typedAddressGetsSchemeAndBecomesSite() throws Exception {
		// Removing the stored site makes the typed address the first one saved, which the list
		// check below relies on.
		AccessSSOKeeper.removeLocalFileInfo(app, "custom.website.server");
		ModifyServerWebsite screen = open();
		((EditText) screen.findViewById(R.id.serverInputText)).setText(server.site().substring("http://".length()));
		screen.findViewById(R.id.connection).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals(CUSTOM_NAME, usable(screen));
		assertEquals(server.site(), ServerWebsite.getCustomServerWebsite(app));
		assertEquals(Arrays.asList(server.site()), ServerWebsite.getCustomServerWebsiteList(app));
	}

	@Test
	public void emptyRefusedAndHistoryRowsTested() throws Exception {
		// Port 0 lets the system pick a free port for a second stub server.
		PlatformServer other = PlatformServer.start(0);
		try {
			// History order is unreachable first, then the second stub, which puts them at rows 6
			// and 7.
			ServerWebsite.setCustomServerWebsiteList(app, Arrays.asList(UNREACHABLE, other.site()));
			ModifyServerWebsite screen = open();
			// Waiting for the opening test's toast keeps it from replacing the toasts checked
			// below.
			toasted(CONNECTED);
			((EditText) screen.findViewById(R.id.serverInputText)).setText("");
			screen.findViewById(R.id.connection).performClick();
			// An empty address is refused inside the click, before any connection.
			assertEquals("请输入服务器访问地址！", ShadowToast.getTextOfLatestToast());

			row(screen, 6).performClick();
			showsUsable(screen, WRONG);
			assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
			// A failed test leaves the stored site as the stub server it was before.
			assertEquals(server.site(), ServerWebsite.getCustomServerWebsite(app));
			assertNull(shadowOf(screen).getNextStartedActivity());

			row(screen, 7).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
			assertEquals(CUSTOM_NAME, usable(screen));
			// The row's site becomes current only after it answers.
			assertEquals(other.site(), ServerWebsite.getCustomServerWebsite(app));
		} finally {
			// Stopping in finally frees the second server's port even when an assertion fails.
			other.stop();
		}
	}

	@Test
	public void scannedCodeTestedAndSearchRowOpensSearch() throws Exception {
		ModifyServerWebsite screen = open();
		toasted(CONNECTED);
		row(screen, 0).performClick();
		assertEquals(SearchServerWebsite.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Opening the search page also finishes the settings screen.
		assertTrue(screen.isFinishing());

		// Storing an unreachable site makes the reopened screen's opening test fail.
		ServerWebsite.setCustomServerWebsite(app, UNREACHABLE);
		screen = open();
		toasted(WRONG);
		// With the camera already granted, the scan row starts the scanner instead of asking for
		// the permission.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		row(screen, 1).performClick();
		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A result_type of 2 is handled as a failed scan.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
		assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
		// A result_type of 1 with a result_string is tested like a typed address.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result_type", 1).putExtra("result_string", server.site()));
		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals(CUSTOM_NAME, usable(screen));
		assertEquals(server.site(), ServerWebsite.getCustomServerWebsite(app));
	}

	private ModifyServerWebsite open() {
		return launch(ModifyServerWebsite.class, new Intent(app, ModifyServerWebsite.class));
	}

	private String usable(Activity screen) {
		return ((TextView) screen.findViewById(R.id.serverUsable)).getText().toString();
	}

	private void showsUsable(final Activity screen, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(usable(screen));
			}
		});
	}

	/** The starting test of the site answers before the list is laid out: wait for its toast. */
	private void toasted(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The list's row at this position; history rows below the screen as the adapter makes them on scrolling. */
	private View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.serverList);
		// Adapter positions are turned into child indexes by subtracting the first visible
		// position; for example, position 6 with first visible 0 is child 6, and it is null if the
		// list has not laid out that many children.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}
}
