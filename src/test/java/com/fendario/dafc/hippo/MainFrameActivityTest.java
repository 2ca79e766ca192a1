/*
 * Robolectric tests of the main frame activity: the side menu's profile fields, its rows opening
 * pages, logout, the menu face loaded off the main thread, the version check with its dialogs and
 * download, the redirect for simple passwords, location and the back key. Most tests launch the
 * frame through the inherited mainFrame helper and poll with waitFor, because the frame fills its
 * views from answers that arrive later. The shared app and server objects come from AppTestCase.
 * serverData edits the server's data in place, so the change applies to every later launch in the
 * same test.
 */
package com.fendario.dafc.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.dafc.base.BindMobilePhoneFragment;
import com.fendario.dafc.base.ModifyPasswordFragment;
import com.fendario.dafc.base.ServerInfoFragment;
import com.fendario.stubs.server.PlatformServer;
import com.fendario.util.HttpDownUtil;
import com.fendario.util.ThreadPoolUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainFrameActivityTest extends AppTestCase {

	/** Job 8: the side menu fills from getUserDetailInfo and the version answer; its rows open their pages; logout. */
	@Test
	public void sideMenuShowsProfileAndOpensItsPages() throws Exception {
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		// The other profile fields are read without waiting, so they must be set no later than the
		// user name.
		waitFor(() -> "张小明".equals(text(frame, R.id.userName)));
		assertEquals("stu1", text(frame, R.id.userLoginName));
		assertEquals("学生", text(frame, R.id.userIndentifyInfo));
		assertEquals("（信息工程学院）", text(frame, R.id.userInstutution));
		assertEquals("好好学习，天天向上", text(frame, R.id.signature));
		// The version row is filled from a separate answer, so it needs its own wait.
		waitFor(() -> "有新版本".equals(text(frame, R.id.versionInfo)));

		// Each row replaces the fragment in mainFragment; page idles the looper so the transaction
		// is committed before the lookup.
		frame.findViewById(R.id.modifyEmailLayout).performClick();
		assertTrue(page(frame) instanceof BindMobilePhoneFragment);
		frame.findViewById(R.id.modifyPasswordLayout).performClick();
		assertTrue(page(frame) instanceof ModifyPasswordFragment);
		frame.findViewById(R.id.serverInfoLayout).performClick();
		assertTrue(page(frame) instanceof ServerInfoFragment);

		frame.findViewById(R.id.logoutLayout).performClick();
		// Logout must leave the stored userKey as an empty string, start LoginActivity and finish
		// the frame.
		assertEquals("", AccessSSOKeeper.readLocalFileInfo(frame, "userKey"));
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		assertTrue(frame.isFinishing());
	}

	/** The menu's face is fetched while the UI thread goes on; a user without a face still gets the menu's profile. */
	@Test
	public void menuFaceFetchedAsideAndMenuWithoutFace() throws Exception {
		// ImageView's private mUri is set when the view is given an image by URI, so a non-null
		// value shows that the face was applied.
		Field uri = ImageView.class.getDeclaredField("mUri");
		uri.setAccessible(true);
		// the folder HttpDownUtil saves to, as on a device
		Field storage = HttpDownUtil.class.getDeclaredField("SDPATH");
		storage.setAccessible(true);
		// External storage is pointed at HttpDownUtil's folder so the app's saved files land where
		// the test looks.
		ShadowEnvironment.setExternalStorageDirectory(new File((String) storage.get(null)).toPath());
		// The cached face is deleted so the frame has to download it again; delete simply returns
		// false when the file is absent.
		new File(storage.get(null) + "androidSuite/userFace/face-blue/face_blue.png").delete();
		// The block runs on the main thread, and the assertion fails if a download took place
		// there while it ran.
		assertFalse(downloadedOnUiThread(() -> {
			MainFrameActivity frame = mainFrame("stu1", "Stu12345");
			waitFor(() -> uri.get(frame.findViewById(R.id.personInfo)) != null);
			return null;
		}));
		// The exp1 user has no face, so the name appearing shows the profile still fills.
		MainFrameActivity faceless = mainFrame("exp1", "Exp12345");
		waitFor(() -> "孙专家".equals(text(faceless, R.id.userName)));
	}

	/** The menu's identity label and default signature; an up-to-date version shows no dialog and the version row says so. */
	@Test
	public void upToDateVersionAndMenuDefaults() throws Exception {
		// The installed version is set to 3.7.0, the version the update dialog in
		// versionCheckDownloadsUpdateAndInstalls offers, so the check must not show that dialog.
		versionName("3.7.0");
		MainFrameActivity frame = mainFrame("tea2", "Tea12345");
		waitFor(() -> "刘老师".equals(text(frame, R.id.userName)));
		// Every request has to finish first, or a late version answer could open a dialog after
		// the scan.
		waitForRequests();
		// All shown dialogs are scanned, not only the latest, because another dialog may have come
		// after the update one.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof AlertDialog && "版本升级".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())));
		}
		assertEquals("老师", text(frame, R.id.userIndentifyInfo));
		assertEquals("这家伙很懒，什么都没留下", text(frame, R.id.signature));
		// The click is repeated on each poll because the row only answers with the toast once the
		// version answer has been handled.
		waitFor(() -> {
			frame.findViewById(R.id.versionInfoLayout).performClick();
			return "当前版本已是最新，无需更新！".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals("版本更新", text(frame, R.id.versionInfo));
	}

	/** Job 9: SystemError 1 shows the update dialog; confirming downloads the package and goes on to the install step. */
	@Test
	public void versionCheckDownloadsUpdateAndInstalls() throws Exception {
		// The write permission and mounted storage let the download go to the external storage
		// root.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		AlertDialog dialog = versionDialog();
		assertEquals("发现新版本3.7.0：新增直播课堂，修复已知问题。", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The file name carries the version from the update answer.
		File apk = new File(Environment.getExternalStorageDirectory(), "androidSuiteV3.7.0.apk");
		waitFor(() -> installDialogShown());
		// The install dialog appears only after the download, so by then the file must hold all
		// 8192 bytes.
		assertEquals(8192, apk.length());
		assertTrue(ShadowToast.showedToast("文件下载至" + apk.getAbsolutePath()));

		// 再次升级：文件已完整（416），直接进入安装（安装包校验）
		ShadowToast.reset();
		// Allowing package installs keeps this run from stopping at the permission dialog seen in
		// the first run.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		// A new launch makes a new version check and opens a new update dialog.
		launch(MainFrameActivity.class, new Intent(app, MainFrameActivity.class));
		versionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "安装包校验失败，请重新下载！".equals(ShadowToast.getTextOfLatestToast()));
		// No download toast appears, and the file keeps its size, so the existing file was used as
		// it stood.
		assertFalse(ShadowToast.showedToast("文件下载至" + apk.getAbsolutePath()));
		assertEquals(8192, apk.length());
	}

	/** SystemError 4 shows a dialog that cannot be cancelled; the menu's version row downloads the update too. */
	@Test
	public void tooOldVersionAndVersionRow() throws Exception {
		versionName("2.9.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		// The dialog for a too-old version must not be cancellable.
		assertFalse(shadowOf(versionDialog()).isCancelable());
		waitFor(() -> "有新版本".equals(text(frame, R.id.versionInfo)));
		// Once the row says a new version exists, clicking it asks for confirmation before
		// downloading.
		frame.findViewById(R.id.versionInfoLayout).performClick();
		AlertDialog row = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否升级到最新版本？", shadowOf(row).getMessage());
		row.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> installDialogShown());
		// After the download the row goes back to its plain label.
		assertEquals("版本更新", text(frame, R.id.versionInfo));
	}

	/** Job 9: a simple password opens ModifyPasswordActivity, forced when appConf answers 2. */
	@Test
	public void simplePasswordOpensModifyPassword() throws Exception {
		MainFrameActivity frame = mainFrame("stu2", "123456");
		// The simple password 123456 makes the frame start ModifyPasswordActivity at once.
		Intent modify = nextStarted(frame);
		assertEquals(ModifyPasswordActivity.class.getName(), modify.getComponent().getClassName());
		// The default of true means a missing extra fails the test, so the extra must be present
		// and false.
		assertFalse(modify.getBooleanExtra("isForce", true));

		serverData().getJSONObject("appConf").getJSONObject("security").put("simplePasswordCheck", 2);
		frame = launch(MainFrameActivity.class, new Intent(app, MainFrameActivity.class));
		// The default here is false, so the relaunched frame must send isForce as true.
		assertTrue(nextStarted(frame).getBooleanExtra("isForce", false));
	}

	/** Job 12: the location stand-in's fix reaches the frame; the first back only warns. */
	@Test
	public void locationAndBack() throws Exception {
		// The permissions are granted before launch so the frame's location request is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.5);
		fix.setLongitude(116.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		// The frame reports the last known GPS location through static getters as strings, and
		// only after it starts, hence the wait.
		waitFor(() -> "39.5".equals(MainFrameActivity.getLatitude()));
		assertEquals("116.25", MainFrameActivity.getLongitude());
		assertEquals("", MainFrameActivity.getAddress());

		// The first back key is consumed: onKeyDown returns true, a toast warns, and the frame
		// keeps running.
		assertTrue(frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(frame.isFinishing());
	}

	private static String text(MainFrameActivity frame, int id) {
		return ((TextView) frame.findViewById(id)).getText().toString();
	}

	private static Object page(MainFrameActivity frame) {
		// Idles the main looper so pending fragment transactions are committed before the
		// container is read.
		shadowOf(Looper.getMainLooper()).idle();
		return frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	private void versionName(String name) {
		// Changes the versionName in Robolectric's package info, which is what the app reads back
		// as its own version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	/** The update dialog the version answer opens. */
	private AlertDialog versionDialog() throws Exception {
		// Polls until the latest alert dialog is showing with the update title.
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && "版本升级".equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean installDialogShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is recognised by its message, the one about allowing unknown sources.
		return "升级新版本安装应用需要打开未知来源权限，请去设置中开启权限".equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	/** Waits until the app's thread pool has run every request and their answers are handled. */
	private void waitForRequests() throws Exception {
		Field f = ThreadPoolUtils.class.getDeclaredField("threadPool");
		f.setAccessible(true);
		// ThreadPoolUtils keeps its executor in a private static field, so it is read by
		// reflection.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		// Equal completed and total counts mean nothing is queued or running; the looper is then
		// idled so posted results are handled.
		waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The server replacement's data, as a platform administrator would change it. */
	private JSONObject serverData() throws Exception {
		Field f = PlatformServer.class.getDeclaredField("data");
		f.setAccessible(true);
		// The live JSON object is returned, so a put on it changes what the server answers next.
		return (JSONObject) f.get(server);
	}
}
