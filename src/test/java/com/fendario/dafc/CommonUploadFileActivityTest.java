/*
 * Drives the attachment picker of CommonUploadFileActivity from end to end. A click on the select
 * button starts an image GET_CONTENT pick, and the Picked provider answers the returned content
 * uri with a path column. The activity keeps that path in the static ACCESSORYCONTENTPATH only
 * when its ending is listed in FILESUFFIX; otherwise it shows a refusal dialog, and confirming the
 * dialog clears the kept path. Because both fields are static, the test resets
 * ACCESSORYCONTENTPATH before building the activity, and its assertions depend on running the
 * steps in this order.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonUploadFileActivityTest {

	/** The picker's files: a content uri whose path is the file's path on the device. */
	public static class Picked extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {uri.getPath()});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private CommonUploadFileActivity activity;
	private Intent pick;

	private void choose(String path) {
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked" + path)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts that the latest alert dialog is showing the refusal message and returns it, so
	 * callers can compare dialogs by identity to prove that a new one appeared.
	 */
	private AlertDialog refused() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(true, dialog != null && dialog.isShowing());
		assertEquals("您选择的不是有效的图片", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void pickedFileKeptOnlyWithListedSuffix() {
		// Registers Picked under the authority picked, so the activity's query of the returned uri
		// reaches it.
		Robolectric.setupContentProvider(Picked.class, "picked");
		CommonUploadFileActivity.ACCESSORYCONTENTPATH = null;
		activity = Robolectric.buildActivity(CommonUploadFileActivity.class).setup().get();
		assertEquals(".jpg,.jpeg,.png,.gif,.bmp", CommonUploadFileActivity.FILESUFFIX);
		View select = new View(activity);
		select.setId(R.id.selectAccessory);
		activity.onClick(select);
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// The upper-case .JPG is accepted against the lower-case suffix list, and no dialog
		// appears.
		choose("/sdcard/DCIM/Photo.JPG");
		assertEquals("/sdcard/DCIM/Photo.JPG", CommonUploadFileActivity.ACCESSORYCONTENTPATH);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A cancelled pick with no data leaves the kept path unchanged.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("/sdcard/DCIM/Photo.JPG", CommonUploadFileActivity.ACCESSORYCONTENTPATH);

		// a refused pick keeps the earlier file until its dialog is confirmed
		choose("/sdcard/notes.jpg.txt");
		// notes.jpg.txt contains .jpg but ends in .txt and is refused, so only the ending counts.
		AlertDialog dialog = refused();
		assertEquals("/sdcard/DCIM/Photo.JPG", CommonUploadFileActivity.ACCESSORYCONTENTPATH);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CommonUploadFileActivity.ACCESSORYCONTENTPATH);

		// without a suffix list every file is refused
		CommonUploadFileActivity.FILESUFFIX = null;
		// With FILESUFFIX null even .png is refused, and the != comparison shows that a fresh
		// dialog was shown.
		choose("/sdcard/a.png");
		assertEquals(true, refused() != dialog);
		assertNull(CommonUploadFileActivity.ACCESSORYCONTENTPATH);

		// saving with no file kept warns
		dialog = refused();
		// The last refusal dialog is taken before save is clicked, so the later != check proves
		// that save shows its own warning when no path is kept.
		select.setId(R.id.save);
		activity.onClick(select);
		assertEquals(true, refused() != dialog);
	}
}
