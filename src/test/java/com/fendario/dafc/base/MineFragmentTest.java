/*
 * Drives the Mine tab against the stub server through the sign-in, tab and wait helpers of
 * FooterTabCase, which also hold the shared frame activity, app and server. The tests check that
 * the profile fields match what the server sent and that the face image is downloaded into
 * external storage off the main thread. They also check that the identity picker writes its choice
 * through AccessSSOKeeper and that the choice survives a return visit. The binding form is checked
 * for local field errors and for server replies shown as toasts, and the last test covers the
 * server info page, the password page and logout. Every test first calls mine(), which waits for
 * the user's name, because details arrive after the tab is shown.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.hippo.ModifyPasswordActivity;
import com.fendario.dafc.R;
import com.fendario.util.customWidget.BannerWidget;
import com.fendario.util.FileUtils;
import com.fendario.util.HttpDownUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MineFragmentTest extends FooterTabCase {

	@Test
	public void profileWithDownloadedFace() throws Exception {
		// HttpDownUtil keeps the storage folder of the test that loaded it first, while each test
		// has its own: give this test that folder, as a device has one.
		java.lang.reflect.Field storage = HttpDownUtil.class.getDeclaredField("SDPATH");
		// getDeclaredField returns the field whatever its access, so access is opened before it is
		// read.
		storage.setAccessible(true);
		// Pointing Robolectric's external storage at that stored path makes the folder FileUtils
		// reports and the folder HttpDownUtil writes to the same one.
		ShadowEnvironment.setExternalStorageDirectory(new File((String) storage.get(null)).toPath());
		// Removing any face left by an earlier test means the byte comparison below can only pass
		// on a fresh download; the concatenation relies on the stored path ending in a separator.
		new File(storage.get(null) + "androidSuite/userFace/face-pink/face_pink.png").delete();
		MineFragment mine = mine("tea2", "Tea12345", "刘老师");
		assertEquals("（tea2）", text(mine.getView(), R.id.userLoginName));
		assertEquals("（机电工程学院）", text(mine.getView(), R.id.userInstutution));
		assertEquals("这家伙很懒，什么都没留下", text(mine.getView(), R.id.signature));
		assertEquals("13900000006", text(mine.getView(), R.id.mobilePhone));
		assertEquals(server.site(), text(mine.getView(), R.id.serverWebsite));
		File face = new File(new FileUtils().getSDPATH() + "androidSuite/userFace/face-pink/face_pink.png");
		// The downloaded file must match, byte for byte, the image the stub server holds for this
		// face key.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/img/face_pink.png").toPath()), Files.readAllBytes(face.toPath()));
		// Robolectric's legacy graphics cannot decode a file address into a drawable, so the
		// address the face view was given is read instead.
		java.lang.reflect.Field uri = ImageView.class.getDeclaredField("mUri");
		uri.setAccessible(true);
		// The view must be given the local file's address rather than a remote one.
		assertEquals(Uri.fromFile(face), uri.get(mine.findViewById(R.id.personInfo)));
		// a face missing on a later visit is fetched while the page's thread goes on
		face.delete();
		// Switching to the to-do tab first makes the next tab click build a new MineFragment,
		// which checks for the face again.
		click(frame.findViewById(R.id.wait_to_do), WaitToDoFragment.class);
		// The lambda runs while downloads are watched, and false means no download happened on the
		// UI thread; it returns once the new fragment has set an address on its face view.
		assertFalse(downloadedOnUiThread(() -> {
			final MineFragment again = click(frame.findViewById(R.id.tab_icon_account_settings), MineFragment.class);
			waitFor(() -> uri.get(again.findViewById(R.id.personInfo)) != null);
			return null;
		}));
		// The face deleted above has been fetched again.
		assertTrue(face.exists());
		// Mine does not show a face whose key leads out of the face folder (the side menu's own
		// face code has no such check and may fetch it)
		mine = mine("ts3", "Tea12345", "吴助教");
		// A null address means the face view was never given an image for this account.
		assertNull(uri.get(mine.findViewById(R.id.personInfo)));
	}

	@Test
	public void profileWithoutFace() throws Exception {
		assertEquals("老师", text(mine("exp1", "Exp12345", "孙专家").getView(), R.id.userIndentifyInfo));
	}

	@Test
	public void faceDownloadThatFailsEndsWithFailure() throws Exception {
		// Stopping the stub makes the request fail to connect.
		server.stop();
		// The download runs on its own thread, and get waits at most ten seconds, so a hang fails
		// the test instead of blocking it.
		FutureTask<Integer> save = new FutureTask<Integer>(() -> new HttpDownUtil().save2SDCard(
				server.site() + "/blob?key=face-pink", "androidSuite/userFace/failed/", "face.png"));
		new Thread(save).start();
		// -1 is the result save2SDCard gives for this failure.
		assertEquals(-1, (int) save.get(10, TimeUnit.SECONDS));
	}

	/** Signs in, opens the Mine tab and waits for the user's details. */
	private MineFragment mine(String loginName, String password, final String userName) throws Exception {
		final MineFragment mine = openTab(loginName, password, R.id.tab_icon_account_settings, MineFragment.class);
		// The user's name is filled when the server's reply arrives, so the helper polls for it
		// rather than reading it at once.
		waitFor(() -> userName.equals(text(mine.getView(), R.id.userName)));
		return mine;
	}

	@Test
	public void identityLabelsAndPickerKeptAcrossVisits() throws Exception {
		assertEquals("家长", text(mine("par1", "Par12345", "张家长").getView(), R.id.userIndentifyInfo));
		MineFragment mine = mine("tea2", "Tea12345", "刘老师");
		// The identity picker lives inside the page's banner widget.
		final Spinner identity = ((BannerWidget) mine.findViewById(R.id.bannerId)).getSpinner();
		assertEquals(View.VISIBLE, identity.getVisibility());
		assertEquals("老师", text(mine.getView(), R.id.userIndentifyInfo));
		assertEquals("学生", identity.getAdapter().getItem(1));
		// Position 1 is the student entry checked just above.
		identity.setSelection(1);
		// The choice is written to local storage asynchronously, so the test waits for the stored
		// value before reading the label.
		waitFor(() -> "student".equals(AccessSSOKeeper.readLocalFileInfo(app, "identity")));
		assertEquals("学生", text(mine.getView(), R.id.userIndentifyInfo));
		click(frame.findViewById(R.id.wait_to_do), WaitToDoFragment.class);
		// A return visit builds a new fragment, which must read the stored identity back.
		final MineFragment again = click(frame.findViewById(R.id.tab_icon_account_settings), MineFragment.class);
		waitFor(() -> "学生".equals(text(again.getView(), R.id.userIndentifyInfo)));
		// The picker is restored to the same position, not only the label.
		assertEquals(1, ((BannerWidget) again.findViewById(R.id.bannerId)).getSpinner().getSelectedItemPosition());
	}

	/** Fills the binding form, saves it and returns the toast shown, if any. */
	private String save(BindMobilePhoneFragment bind, String phone, String email, String password) {
		// Resetting makes the latest toast null when a save shows no toast, so local field errors
		// return null.
		ShadowToast.reset();
		((TextView) bind.findViewById(R.id.userMobileId)).setText(phone);
		((TextView) bind.findViewById(R.id.emailId)).setText(email);
		((TextView) bind.findViewById(R.id.passwordId)).setText(password);
		// Local checks run inside the click; a server check answers later with a toast, which
		// waitForToast waits for.
		bind.findViewById(R.id.immediateLogin).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast a reply of the server brings. */
	private void waitForToast(final String toast) throws Exception {
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindPhoneAndEmail() throws Exception {
		MineFragment mine = mine("par1", "Par12345", "张家长");
		BindMobilePhoneFragment bind = click(mine.findViewById(R.id.mobileLayout), BindMobilePhoneFragment.class);
		assertEquals("13700000007", text(bind.getView(), R.id.userMobileId));
		assertEquals("par1@home.example", text(bind.getView(), R.id.emailId));
		// With both phone and email empty, the form refuses at once with a toast.
		assertEquals("请输入手机号码或邮箱！", save(bind, "", "", "Par12345"));
		// With an empty password, the error is put on the password field and no toast is shown.
		save(bind, "12345", "", "");
		assertEquals("请输入密码", ((TextView) bind.findViewById(R.id.passwordId)).getError().toString());
		// "12345" fails the phone format check once a password is given.
		save(bind, "12345", "", "Par12345");
		assertEquals("请输入正确的手机号码!", ((TextView) bind.findViewById(R.id.userMobileId)).getError().toString());
		// "par1@" fails the email format check, even with a valid phone.
		save(bind, "13812345678", "par1@", "Par12345");
		assertEquals("请输入正确的邮箱地址!", ((TextView) bind.findViewById(R.id.emailId)).getError().toString());
		// A well-formed form with a wrong password is sent to the server, which refuses it.
		save(bind, "13812345678", "", "wrong");
		waitForToast("密码错误");
		// Storing a key the stub does not know turns the reply into a missing-user error.
		AccessSSOKeeper.writeLocalFileInfo(app, "userKey", "U9999");
		save(bind, "13812345678", "", "Par12345");
		waitForToast("用户不存在");
		// This is a key the stub accepts, so the next save goes through.
		AccessSSOKeeper.writeLocalFileInfo(app, "userKey", "U1007");
		save(bind, "13812345678", "new@school.example", "Par12345");
		waitForToast("保存成功");
		// After a successful save the visible page is the Mine tab again.
		final MineFragment saved = (MineFragment) page();
		// Mine reloads the details from the server, so the new phone number appears only after
		// that reply.
		waitFor(() -> "13812345678".equals(text(saved.getView(), R.id.mobilePhone)));
		assertEquals("new@school.example", text(saved.getView(), R.id.email));
	}

	@Test
	public void serverInfoPasswordAndLogout() throws Exception {
		MineFragment mine = mine("par1", "Par12345", "张家长");
		// The server info page shows the custom name only after the server answers.
		final ServerInfoFragment info = click(mine.findViewById(R.id.serverWebsiteLayout), ServerInfoFragment.class);
		waitFor(() -> "示范职业技术学院".equals(text(info.getView(), R.id.customInfo)));
		assertEquals(String.valueOf(server.getPort()), text(info.getView(), R.id.portInfo));
		// The banner's image leads back to the Mine tab.
		mine = click(((BannerWidget) info.findViewById(R.id.bannerId)).getImageId(), MineFragment.class);
		mine.findViewById(R.id.modifyPasswordLayout).performClick();
		Intent next = shadowOf(frame).getNextStartedActivity();
		assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
		// Defaulting to true makes this pass only if the extra is present and set to false.
		assertFalse(next.getBooleanExtra("isForce", true));
		mine.findViewById(R.id.exitUserBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		// Logout starts the login screen, finishes the frame and clears the stored user key to an
		// empty string.
		assertTrue(frame.isFinishing());
		assertEquals("", AccessSSOKeeper.readLocalFileInfo(app, "userKey"));
	}
}
