/*
 * Calls the bridge that pages reach as window.android, taken from the web views of the resource
 * tab, an application page and the school search screen, and checks what each call leads to. That
 * covers download manager requests and stored course rows, full-screen and orientation changes,
 * and a camera permission followed by a QR scan whose result loads a sign-in address. It also
 * covers closing the page and a location lookup through the settings screen, the last known fix
 * and a shadowed Geocoder. Waits poll the download manager's request count or the latest toast
 * through AppTestCase.waitFor.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.DBManager;
import com.fendario.dafc.application.AppWebView;
import com.fendario.dafc.base.SearchServerWebsite;
import com.fendario.dafc.course.sdk.data.CourseStructureBean;
import com.fendario.dafc.course.sdk.data.ResourceBean;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.stubs.server.PlatformServer;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the pages' bridge (window.android) in WebViewFragment, AppWebView and SearchServerWebsite. */
public class JavaScriptinterfaceTest extends AppTestCase {

	@Test
	public void resourcePageDownloadsCourse() throws Exception {
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		JavaScriptinterface page = bridge(resourcePage(frame));

		// a page asking for the whole course passes no resKey
		page.downloadResource(null, "C101");
		// A null resKey with course C101 asks for every file of that course, which the server
		// lists as three.
		final ShadowDownloadManager downloads = downloads();
		waitForRequests(downloads, 3);
		String site = server.site();
		// Each request fetches the blob keyed by the name's first two characters (R1.pdf gives key
		// R1) and saves under that name in androidSuite/download on external storage.
		String[] names = {"R1.pdf", "R2.txt", "R3.pdf"};
		for (int i = 0; i < 3; i++) {
			DownloadManager.Request request = downloads.getRequest(i);
			assertEquals(site + "/blob?key=" + names[i].substring(0, 2), shadowOf(request).getUri().toString());
			assertEquals(new File(Environment.getExternalStorageDirectory(), "androidSuite/download/" + names[i]).getPath(),
					shadowOf(request).getDestination().getPath());
		}
		// the download manager (the system, holding the receiver's permission) reports a file done
		shadowOf(app).grantPermissions("com.fendario.download");
		// Granting the download permission lets the app's receiver accept the completion broadcast
		// for id 1; the test waits for that file's completion toast before reading the database.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		waitForToast("开发环境搭建.txt 下载完成!");
		// The course, its five structure rows and its resources are stored: chapters have the
		// parent root, sections have their chapter's key as parent, and resources are found by a
		// structure key such as S11-1.
		DBManager db = new DBManager(app);
		assertEquals("C101", db.getCourse().get(0).getCourseKey());
		assertEquals("Java程序设计", db.getCourse().get(0).getCourseTitle());
		assertEquals(site + "/courseImg/course_java.png", db.getCourse().get(0).getCourseImage());
		List<CourseStructureBean> structure = db.getCourseStructuresByCourseKey("C101");
		assertEquals(5, structure.size());
		assertEquals("第一章 Java概述", structure.get(0).getCourseStructureTitle());
		assertEquals("root", structure.get(0).getParentKey());
		assertEquals("1.1 Java简介", structure.get(1).getCourseStructureTitle());
		assertEquals("S11", structure.get(1).getParentKey());
		List<ResourceBean> files = db.getResourcesByCourseStructureKey("S11-1");
		assertEquals("R1", files.get(0).getResKey());
		assertEquals("Java简介.pdf", files.get(0).getFileName());
		// Files fetched as part of a course are not marked as resource management and carry a
		// reference id.
		assertFalse(files.get(0).getResManagement());
		assertTrue(files.get(0).getReferenceId() != null);

		// a resKey picks that file of the course only
		page.downloadResource("R4", "C102");
		// Only R4 of course C102 is requested, bringing the total to 4, and a second course row is
		// stored as well.
		waitForRequests(downloads, 4);
		assertEquals(site + "/blob?key=R4", shadowOf(downloads.getRequest(3)).getUri().toString());
		assertEquals(2, db.getCourse().size());
		db.closeDB();
	}

	@Test
	public void filesAlreadyThereOrOutsideTheDownloadFolderAreNotFetched() throws Exception {
		SearchServerWebsite search = launch(SearchServerWebsite.class, new Intent(app, SearchServerWebsite.class));
		JavaScriptinterface page = bridge((WebView) search.findViewById(R.id.serverwebId));
		// An existing R9.txt in the download folder means no request is made, only a toast saying
		// it is already downloaded.
		File there = new File(Environment.getExternalStorageDirectory(), "androidSuite/download/R9.txt");
		there.getParentFile().mkdirs();
		there.createNewFile();
		page.downloadResource("R9", "");
		waitForToast("校历.txt 已经下载!");

		// a resource whose key would put the file above the download folder
		Field data = PlatformServer.class.getDeclaredField("data");
		data.setAccessible(true);
		((JSONObject) data.get(server)).getJSONObject("resources")
				.put("../../R8", new JSONObject().put("name", "outside.txt").put("path", "files/calendar.txt"));
		// The key ../../R8 would put the file above the download folder, so the bridge refuses it
		// with a toast and makes no request.
		page.downloadResource("../../R8", "");
		waitForToast("outside.txt 无法下载!");
		// Zero requests in total prove that neither the existing file nor the outside key was
		// fetched, while R9 is still stored under resource management.
		assertEquals(0, downloads().getRequestCount());
		DBManager db = new DBManager(app);
		assertEquals("校历.txt", db.getResourceBeansIsResManagement().get(0).getFileName());
		db.closeDB();
	}

	@Test
	public void fileNameWithoutSuffixIsFetched() throws Exception {
		SearchServerWebsite search = launch(SearchServerWebsite.class, new Intent(app, SearchServerWebsite.class));
		// The resource named README has no suffix, yet it is fetched, with a destination that is
		// just the key R7 and no extension.
		Field data = PlatformServer.class.getDeclaredField("data");
		data.setAccessible(true);
		((JSONObject) data.get(server)).getJSONObject("resources")
				.put("R7", new JSONObject().put("name", "README").put("path", "files/calendar.txt"));
		bridge((WebView) search.findViewById(R.id.serverwebId)).downloadResource("R7", "");
		waitForRequests(downloads(), 1);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "androidSuite/download/R7").getPath(),
				shadowOf(downloads().getRequest(0)).getDestination().getPath());
	}

	@Test
	public void appPageFullScreenScanSignInAndClose() throws Exception {
		MainFrameActivity frame = mainFrame("par1", "Par12345");
		ActivityController<AppWebView> controller = openAppPage(frame);
		AppWebView appPage = controller.get();
		WebView web = (WebView) appPage.findViewById(R.id.webView);
		JavaScriptinterface page = bridge(web);
		ShadowActivity shadow = shadowOf(appPage);

		// The first call switches to landscape full screen and stores isLandscape as true.
		page.showFullScreen();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, appPage.getRequestedOrientation());
		assertTrue((appPage.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("true", AccessSSOKeeper.readLocalFileInfo(appPage, "isLandscape"));
		// The landscape configuration is applied so that the second call finds the page in
		// landscape and switches back to portrait, clears the full-screen flag and stores an empty
		// isLandscape.
		Configuration land = new Configuration(appPage.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		page.showFullScreen();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, appPage.getRequestedOrientation());
		assertEquals(0, appPage.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("", AccessSSOKeeper.readLocalFileInfo(appPage, "isLandscape"));

		// scan sign-in: the camera first, then the scanner, whose result the page's activity handles
		page.qrcodeSignIn();
		// Without the camera permission, the call only requests it.
		assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// With the permission granted, the scanner starts with request code 333.
		page.qrcodeSignIn();
		ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(333, scan.requestCode);
		String signUrl = server.site() + "/androidHippo/sign.do?signKey=S1";
		// A scanned sign-in address on the server's site is loaded with userKey and latitude
		// appended.
		shadow.receiveResult(scan.intent, Activity.RESULT_OK, scanResult(CodeUtils.RESULT_SUCCESS, signUrl));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(signUrl + "&userKey=U1007&latitude="));
		// A scanned address on another host is refused with a toast, and a failed scan shows a
		// toast too; neither changes the loaded address.
		shadow.receiveResult(scan.intent, Activity.RESULT_OK, scanResult(CodeUtils.RESULT_SUCCESS, "http://other.example/sign.do?a=1"));
		assertEquals("解析失败,请稍后重试!", ShadowToast.getTextOfLatestToast());
		shadow.receiveResult(scan.intent, Activity.RESULT_OK, scanResult(CodeUtils.RESULT_FAILED, null));
		assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(signUrl));

		// myAppLication finishes the application page.
		page.myAppLication();
		assertTrue(appPage.isFinishing());
	}

	@Test
	@Config(shadows = QuotedAddressGeocoder.class)
	public void appPageGetsLocation() throws Exception {
		MainFrameActivity frame = mainFrame("par1", "Par12345");
		AppWebView appPage = openAppPage(frame).get();
		WebView web = (WebView) appPage.findViewById(R.id.webView);
		String pageUrl = shadowOf(web).getLastLoadedUrl();
		JavaScriptinterface page = bridge(web);
		ShadowActivity shadow = shadowOf(appPage);

		// Without location permission, the call requests it with code 106 and loads nothing into
		// the web view.
		page.getCurrentLocation();
		assertEquals(106, shadow.getLastRequestedPermission().requestCode);
		assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the call opens the location settings with code 888 and asks by
		// toast for location to be turned on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		page.getCurrentLocation();
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(888, settings.requestCode);
		assertEquals("为了位置的准确性,请您打开定位服务", ShadowToast.getTextOfLatestToast());

		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		page.getCurrentLocation();
		idle();
		// The single quotes in the address line and the backslash in the feature name are
		// backslash-escaped inside the javascript string; the address is the line followed by the
		// feature name, and longitude comes before latitude.
		String located = "javascript:addressSet('人民路1号\\'东门\\'图书馆\\\\','121.5','31.25')";
		assertEquals(located, shadowOf(web).getLastLoadedUrl());

		// asked again with no fix: after five failed tries the page gets the last place
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// Reloading the page address first means only the bridge's answer can set the located
		// string again; idling five seconds lets the failed tries run out.
		web.loadUrl(pageUrl);
		page.getCurrentLocation();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals(located, shadowOf(web).getLastLoadedUrl());
	}

	/** Geocoder's answer for the fix: an address with quotes and a backslash. */
	@Implements(Geocoder.class)
	public static class QuotedAddressGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "人民路1号'东门'");
			address.setFeatureName("图书馆\\");
			return Collections.singletonList(address);
		}
	}

	/** The resource tab's page of the main frame (a WebViewFragment). */
	private WebView resourcePage(MainFrameActivity frame) throws Exception {
		// Clicks the resource tab, whose page is a WebViewFragment with the bridge on its web
		// view.
		clickTab(frame, R.id.tab_icon_resource);
		WebViewFragment fragment = (WebViewFragment) frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
		return (WebView) fragment.getView().findViewById(R.id.webView);
	}

	/** Opens the first application of the application tab (MyAppFragment) as the app does. */
	private ActivityController<AppWebView> openAppPage(final MainFrameActivity frame) throws Exception {
		// Waits until the application menu list has rows; the list may wrap its adapter in a
		// HeaderViewListAdapter, so counts are read from the inner adapter.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView menus = (ListView) frame.findViewById(R.id.myListView);
				return menus != null && unwrap(menus.getAdapter()) != null && unwrap(menus.getAdapter()).getCount() > 0;
			}
		});
		ListView menus = (ListView) frame.findViewById(R.id.myListView);
		View row = unwrap(menus.getAdapter()).getView(0, null, menus);
		GridView grid = (GridView) row.findViewById(R.id.myGridView);
		// Clicking the first grid cell of the first menu row starts the application page, whose
		// intent then builds AppWebView as the app would start it.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent intent = nextStarted(frame);
		return Robolectric.buildActivity(AppWebView.class, intent).setup();
	}

	private static ListAdapter unwrap(ListAdapter adapter) {
		// A list with header or footer views wraps its adapter; unwrapping gives the menu rows
		// without those views.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static JavaScriptinterface bridge(WebView web) {
		return (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
	}

	private static Intent scanResult(int type, String text) {
		// Builds the scanner's result intent from its type and text extras.
		return new Intent().putExtra(CodeUtils.RESULT_TYPE, type).putExtra(CodeUtils.RESULT_STRING, text);
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * Polls until the download manager holds exactly the given number of requests.
	 */
	private void waitForRequests(final ShadowDownloadManager downloads, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return downloads.getRequestCount() == count;
			}
		});
	}

	/**
	 * Polls until the latest toast has exactly the given text.
	 */
	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, such as the full-screen changes, before the
		// test asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
