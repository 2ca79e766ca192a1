/*
 * Checks that a page's enterLive call on the bridge starts HPlayerActivity with the title, live
 * key, user key and stream address. The player then loads its thumbnail through Glide, opens the
 * live room page, plays the stream, and holds a wake lock only while it is resumed. Private player
 * state is read by reflection through the field helper. The second test calls the bridge from the
 * school search screen with no one signed in and an empty image key.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.widget.PlayerView;
import com.fendario.dafc.base.SearchServerWebsite;
import com.fendario.dafc.hippo.MainFrameActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** Job 22: a page's enterLive opens the player with the live's picture as its thumbnail and the live room page. */
public class HPlayerActivityTest extends AppTestCase {

	@Test
	public void enterLiveOpensPlayerRoomAndWakeLock() throws Exception {
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		clickTab(frame, R.id.tab_icon_resource);
		WebView web = (WebView) frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getView()
				.findViewById(R.id.webView);
		bridge(web).enterLive("L02", "rtmp://127.0.0.1:1935/live", "数据库原理 直播答疑", "live-1");
		Intent intent = nextStarted(frame);
		assertEquals(HPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("数据库原理 直播答疑", intent.getStringExtra("title"));
		assertEquals("L02", intent.getStringExtra("liveKey"));
		// The user key comes from the signed-in user, not from the page's arguments.
		assertEquals("U1001", intent.getStringExtra("userKey"));
		assertEquals("rtmp://127.0.0.1:1935/live/L02", intent.getStringExtra(HPlayerActivity.RTMPURL_MESSAGE));

		// The player is built from the started intent, so it sees the same extras the app would
		// pass.
		ActivityController<HPlayerActivity> controller = Robolectric.buildActivity(HPlayerActivity.class, intent).setup();
		HPlayerActivity player = controller.get();
		String site = server.site();
		// The first child of the root view is the thumbnail; its Glide address is the blob of the
		// image key with protocolcheck=true.
		waitForGlide((ImageView) ((ViewGroup) player.rootView).getChildAt(0), site + "/blob?key=live-1&protocolcheck=true");
		assertEquals(site + "/weChat/liveRoom.do?userKey=U1001&liveKey=L02",
				shadowOf((WebView) player.findViewById(R.id.liveWebviewId)).getLastLoadedUrl());
		// The player view, its play source and its playing flag are private, so reflection reads
		// them.
		PlayerView view = (PlayerView) field(player, HPlayerActivity.class, "player");
		VideoijkBean source = ((List<VideoijkBean>) field(view, PlayerView.class, "playSource")).get(0);
		assertEquals("rtmp://127.0.0.1:1935/live/L02", field(source, VideoijkBean.class, "url"));
		assertEquals(Boolean.TRUE, field(view, PlayerView.class, "playing"));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// Pausing stops playback and releases the wake lock, resuming restores both, and back
		// finishes the activity and releases the lock.
		controller.pause();
		assertEquals(Boolean.FALSE, field(view, PlayerView.class, "playing"));
		assertFalse(lock.isHeld());
		controller.resume();
		assertEquals(Boolean.TRUE, field(view, PlayerView.class, "playing"));
		assertTrue(lock.isHeld());
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertFalse(lock.isHeld());
	}

	@Test
	public void withoutImageKeyTheThumbnailIsTheLiveGif() throws Exception {
		// nobody is signed in on the school search page: the bridge has no user key to pass
		SearchServerWebsite search = launch(SearchServerWebsite.class, new Intent(app, SearchServerWebsite.class));
		// An empty image key gives no blob address, so the thumbnail falls back to the live GIF
		// under the site's template folder.
		bridge((WebView) search.findViewById(R.id.serverwebId)).enterLive("L01", "rtmp://127.0.0.1:1935/live", "Java", "");
		HPlayerActivity player = launch(HPlayerActivity.class, nextStarted(search));
		assertEquals(server.site() + "/template/module22/common/live.gif", thumbnail(player));
	}

	private static JavaScriptinterface bridge(WebView web) {
		return (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
	}

	/** The URL Glide loads into the thumbnail the player puts at the top of the screen. */
	private static String thumbnail(HPlayerActivity player) throws Exception {
		// Glide keeps its request in the view's tag, and the request's private model field is the
		// address it loads.
		Object request = ((ViewGroup) player.rootView).getChildAt(0).getTag();
		return (String) field(request, request.getClass(), "model");
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField looks only in the class given, so callers pass the class that declares
		// the field rather than the owner's runtime class.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
