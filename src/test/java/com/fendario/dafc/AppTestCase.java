package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.stubs.server.PlatformServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: a fresh server replacement for each test, the app pointed at it
 * through its own server settings, and helpers that run the main looper while the app's worker
 * threads talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected PlatformServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// AccessSSOKeeper keeps the preferences of the previous test's application in statics.
		AccessSSOKeeper.prdferences = null;
		AccessSSOKeeper.editor = null;
		server = PlatformServer.start(0);
		app = RuntimeEnvironment.getApplication();
		ServerWebsite.setCustomServerWebsite(app, server.site());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the steps and tells whether the UI thread was in a download while a connection opened. */
	protected boolean downloadedOnUiThread(Callable<?> steps) throws Exception {
		final boolean[] waiting = {false};
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI address) {
				waiting[0] |= Arrays.toString(Looper.getMainLooper().getThread().getStackTrace()).contains("save2SDCard");
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI address, SocketAddress socket, IOException e) {
			}
		});
		try {
			steps.call();
		} finally {
			ProxySelector.setDefault(direct);
		}
		return waiting[0];
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until Glide has shown the picture at the address in the image view. */
	protected void waitForGlide(final ImageView image, String url) throws Exception {
		waitFor(() -> image.getTag() instanceof Request && ((Request) image.getTag()).isComplete());
		Field model = image.getTag().getClass().getDeclaredField("model");
		model.setAccessible(true);
		assertEquals(url, model.get(image.getTag()));
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity the intent names, as the system would. */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in through the login screen and returns the intent of the screen it opens. */
	protected Intent signIn(String loginName, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
		((EditText) login.findViewById(R.id.loginName)).setText(loginName);
		((EditText) login.findViewById(R.id.userPwd)).setText(password);
		((Button) login.findViewById(R.id.immediateLogin)).performClick();
		Intent next = nextStarted(login);
		assertNotNull(next);
		return next;
	}

	/** Signs in, opens the main frame the login screen leads to and waits for the footer's first page. */
	protected MainFrameActivity mainFrame(String loginName, String password) throws Exception {
		final MainFrameActivity frame = launch(MainFrameActivity.class, signIn(loginName, password));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !(frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof BlankFragment);
			}
		});
		return frame;
	}

	/** Clicks a footer tab of the main frame once the productInfo reply has shown it. */
	protected void clickTab(MainFrameActivity frame, int tabId) throws Exception {
		final android.view.View tab = frame.findViewById(tabId);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tab.getVisibility() == android.view.View.VISIBLE;
			}
		});
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
