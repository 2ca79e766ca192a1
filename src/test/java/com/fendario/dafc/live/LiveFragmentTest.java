/*
 * Robolectric tests of the live tab and the push screen. The first test reads the tab's three menu
 * rows and the grid cell in each, checks the status labels and the rebinding of a reused cell, and
 * checks clicks on a live without a push address, clicks without permissions and clicks with them.
 * It then drives StartLiveActivity by firing the surface callbacks by hand and reading private
 * fields of the screen and its session. The second test installs RefusedMicrophone, whose
 * AudioRecord start reports an error, and expects the click to ask for permissions instead of
 * opening the push screen.
 */
package com.fendario.dafc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.R;
import com.fendario.dafc.hippo.MainFrameActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the live tab lists the lives; the teacher's own live opens the push screen. */
public class LiveFragmentTest extends AppTestCase {

	@Test
	public void liveTabListsLivesAndOpensPushScreen() throws Exception {
		MainFrameActivity frame = mainFrame("tea2", "Tea12345");
		ListView menus = liveTab(frame);
		// The teacher's tab has three menu rows.
		assertEquals(3, menus.getAdapter().getCount());
		// Each helper call inflates fresh views, since no view is passed in for reuse.
		View mine = live(menus, 0, 0);
		assertEquals("我的直播", text(menus.getAdapter().getView(0, null, menus), R.id.liveMeunTitle));
		assertEquals("数据库原理 直播答疑", text(mine, R.id.liveGridTitle));
		assertEquals("刘老师", text(mine, R.id.live_person));
		assertEquals("直播中", text(mine, R.id.status));
		assertEquals("2024-01-01 08:00:00 - 2099-12-31 23:00:00", text(mine, R.id.time));
		View other = live(menus, 1, 0);
		assertEquals("已结束", text(other, R.id.status));
		View later = live(menus, 2, 0);
		assertEquals("未开始", text(later, R.id.status));
		// a recycled cell bound to a running live
		GridView grid = (GridView) menus.getAdapter().getView(0, null, menus).findViewById(R.id.liveGridView);
		// A not-started cell passed in as the view to reuse must be rebound to the running live's
		// status.
		assertEquals("直播中", text(grid.getAdapter().getView(0, later, grid), R.id.status));

		// another teacher's live has no push address
		other.performClick();
		// A live with no push address only shows a toast.
		assertEquals("暂无直播服务器地址!", ShadowToast.getTextOfLatestToast());
		ShadowActivity shadow = shadowOf(frame);
		mine.performClick();
		// Without the camera and audio permissions the click asks for both, in that order, with
		// request code 1.
		ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[1]);
		// Robolectric records the permission request as a started activity; it is dropped here so
		// the next read returns the push intent.
		shadow.getNextStartedActivity();

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		mine.performClick();
		Intent push = shadow.getNextStartedActivity();
		assertEquals(StartLiveActivity.class.getName(), push.getComponent().getClassName());
		// The push address travels in the RTMPURL_MESSAGE extra.
		assertEquals("rtmp://127.0.0.1:1935/live/L02", push.getStringExtra(LiveFragment.RTMPURL_MESSAGE));

		// the push screen: back camera preview, start and stop the push, switch to the front camera
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		StartLiveActivity screen = launch(StartLiveActivity.class, push);
		View start = screen.findViewById(R.id.Startbutton);
		View stop = screen.findViewById(R.id.Stopbutton);
		assertFalse(stop.isEnabled());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.surfaceViewEx)).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks itself, so each one is given surfaceCreated
		// to make the screen open the camera and start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera back = (Camera) field(screen, "camera");
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isPreviewing());
		Object session = field(screen, "rtmpSession");
		shadowOf(back).invokePreviewCallback(new byte[16]);
		// Before the push starts, a preview frame adds nothing to videoBytes.
		assertEquals(0L, field(session, "videoBytes"));

		start.performClick();
		assertEquals(Boolean.TRUE, field(session, "started"));
		assertEquals("rtmp://127.0.0.1:1935/live/L02", field(session, "rtmpUrl"));
		assertFalse(start.isEnabled());
		assertTrue(stop.isEnabled());
		shadowOf(back).invokePreviewCallback(new byte[16]);
		// Once started, each 16-byte frame is counted.
		assertEquals(16L, field(session, "videoBytes"));

		screen.findViewById(R.id.SwitchCamera).performClick();
		// Switching releases the back camera, opens camera 1 and starts a new preview on it.
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera front = (Camera) field(screen, "camera");
		assertNotSame(back, front);
		assertTrue(shadowOf(front).isPreviewing());

		stop.performClick();
		// Stopping clears started and swaps the buttons' enabled states back.
		assertEquals(Boolean.FALSE, field(session, "started"));
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
	}

	@Test
	@Config(shadows = RefusedMicrophone.class)
	public void askWhenTheMicrophoneDoesNotRecord() throws Exception {
		// The permissions are granted, yet the microphone cannot record, so the click still asks
		// for them.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		MainFrameActivity frame = mainFrame("tea2", "Tea12345");
		live(liveTab(frame), 0, 0).performClick();
		ShadowActivity shadow = shadowOf(frame);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[1]);
		// The only started intent is the permission request; the null after it shows the push
		// screen never opened.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());
	}

	/** A microphone that another app holds: recording does not start. */
	@Implements(AudioRecord.class)
	public static class RefusedMicrophone {
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
			// A positive minimum buffer size lets the recorder be created, so the failure comes
			// from starting it.
			return 4096;
		}

		@Implementation
		protected int native_start(int syncEvent, int sessionId) {
			// Returning AudioRecord.ERROR from the start makes recording fail.
			return AudioRecord.ERROR;
		}
	}

	private ListView liveTab(MainFrameActivity frame) throws Exception {
		clickTab(frame, R.id.live);
		final ListView menus = (ListView) frame.findViewById(R.id.liveListView);
		// The adapter is set only after the lives are loaded, so the helper polls for it.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return menus.getAdapter() != null;
			}
		});
		return menus;
	}

	/** Row j of the grid of menu row i. */
	private static View live(ListView menus, int i, int j) {
		// Menu row i and cell j are both inflated fresh, with no view passed in for reuse.
		GridView grid = (GridView) menus.getAdapter().getView(i, null, menus).findViewById(R.id.liveGridView);
		return grid.getAdapter().getView(j, null, grid);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void addCamera(int id, int facing) {
		// Only facing is set; the other fields of the info keep their defaults.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** A private field of the push screen or of the push SDK's stand-in. */
	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField only looks at the object's own runtime class, not at its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
