/*
 * Checks CSTransfer against the stub server started by the base class. It covers a login reply,
 * non-ASCII text surviving a save and reload, and a version reply that yields null plus an update
 * dialog and toast whose buttons steer checkUpdate. It also checks that a stopped server yields
 * null and an error toast.
 */
package com.fendario.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fendario.dafc.AppTestCase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CSTransferTest extends AppTestCase {

	@Test
	public void postAndTestConnReturnTheServersAnswer() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("loginName", "stu1");
		data.put("password", "U3R1MTIzNDU="); // Base64 of Stu12345
		JSONObject answer = CSTransfer.post("android", "login", data, null, app);
		assertEquals("U1001", answer.getString("userKey"));
		assertEquals("student", answer.getString("identity"));
		// the first call keeps checkUpdate on
		assertEquals("true", AccessSSOKeeper.readLocalFileInfo(app, "checkUpdate"));

		assertEquals("示范职业技术学院", CSTransfer.testConn(server.site(), app).getString("customName"));
	}

	@Test
	public void nonAsciiValuesReachTheServer() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userKey", "U1001");
		data.put("password", "Stu12345");
		data.put("emailInfo", "张小明@学校.cn");
		CSTransfer.post("android", "savePhoneAndEmail", data, null, app);
		// The e-mail is read back in a second request, so the value must pass through encoding
		// both ways unchanged.
		assertEquals("张小明@学校.cn", CSTransfer.post("android", "getUserDetailInfo", data, null, app).getString("email"));
	}

	@Test
	public void versionAnswerGivesNullAndItsDialog() throws Exception {
		// A real Activity is passed because the version reply shows a dialog, which needs an
		// activity context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the app is 3.6.0 (the APPversion sent), the server's latest 3.7.0: an update is offered
		assertNull(onWorker(() -> CSTransfer.post("android", "version", null, null, activity)));
		AlertDialog dialog = shownDialog();
		assertEquals("当前客户端版本过低，是否升级？(可选择)", shadowOf(dialog).getTitle());
		assertEquals("当前客户端版本过低，建议升级！", ShadowToast.getTextOfLatestToast());
		// Accepting the update starts an ACTION_VIEW intent, recorded by the shadow application,
		// that points at the APK download path.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(true, download.getDataString().endsWith("/appDownload/androidSuiteV3.7.0.apk"));

		// declining turns checkUpdate off until the next login
		assertNull(CSTransfer.post("android", "version", null, null, activity));
		click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("false", AccessSSOKeeper.readLocalFileInfo(app, "checkUpdate"));
		CSTransfer.post("android", "testConn", null, null, activity);
		assertEquals("false", AccessSSOKeeper.readLocalFileInfo(app, "checkUpdate"));
		CSTransfer.post("android", "login", null, null, activity);
		assertEquals("true", AccessSSOKeeper.readLocalFileInfo(app, "checkUpdate"));
	}

	@Test
	public void failedConnectionGivesNullAndToast() throws Exception {
		// The server is stopped before the request, so the connection itself fails rather than
		// returning a reply.
		server.stop();
		assertNull(onWorker(() -> CSTransfer.testConn(server.site(), app)));
		// The toast only shows once pending main-looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常！是否已联网或查看是否登录服务器配置不正确或联系管理员！", ShadowToast.getTextOfLatestToast());
	}

	/** Runs the request on a worker thread, as the app must. */
	private static JSONObject onWorker(Callable<JSONObject> request) throws Exception {
		// get blocks until the request finishes and rethrows any failure wrapped in an
		// ExecutionException.
		FutureTask<JSONObject> task = new FutureTask<JSONObject>(request);
		new Thread(task).start();
		return task.get();
	}

	/**
	 * Idles the main looper after the click so the button's handler, and anything it posts, has
	 * run before assertions.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling first lets a dialog posted from another thread appear; the assert fails if the latest
	 * dialog is not showing.
	 */
	private static AlertDialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(true, dialog.isShowing());
		return dialog;
	}
}
