/*
 * Opens the server info page from the side menu and reads the four values it shows: host, port,
 * application name taken from the site's path, and the custom name from the testConn reply. A
 * second site with no port is reached through a proxy selector that sends one host name to the
 * stub, so the default port 80 can be shown. The second test sets an https site on the fragment
 * and calls bindData directly, so no network is needed.
 */
package com.fendario.dafc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.fendario.config.ServerWebsite;
import com.fendario.dafc.AppTestCase;
import com.fendario.dafc.R;
import com.fendario.dafc.hippo.MainFrameActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ServerInfoFragmentTest extends AppTestCase {

	/** Job 11: host, port, application name and customName of the site; a site without a port shows 80. */
	@Test
	public void showsTheSiteParts() throws Exception {
		// The default verifier is captured before sign-in so it can be compared after the app has
		// made its requests.
		HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		assertEquals("127.0.0.1 " + server.getPort() + " suite 示范职业技术学院", serverInfo(frame));
		// the app's requests leave the platform's certificate and host checks in place
		assertSame(platform, HttpsURLConnection.getDefaultHostnameVerifier());

		// 无端口的地址：经代理到达服务器替身
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList("platform.test".equals(uri.getHost())
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// No port is given, so the page must show 80.
			ServerWebsite.setCustomServerWebsite(app, "http://platform.test/suite");
			assertEquals("platform.test 80 suite 示范职业技术学院", serverInfo(frame));
		} finally {
			// The previous selector is restored so later tests connect directly.
			ProxySelector.setDefault(direct);
		}
	}

	/** An https site's application name, and a reply whose customName is null. */
	@Test
	public void httpsSiteAndNullName() throws Exception {
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		// Opening the page first makes the fragment exist and answer once before its fields are
		// overwritten.
		serverInfo(frame);
		Object info = frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
		// Setting the field directly gives the fragment an https site without a request to it.
		ReflectionHelpers.setField(info, "customWebsite", "https://platform.test/suite");
		// A null customName in the reply must not stop bindData from filling the host and
		// application name.
		ReflectionHelpers.callInstanceMethod(info, "bindData",
				ClassParameter.from(JSONObject.class, new JSONObject().put("customName", JSONObject.NULL)));
		assertEquals("platform.test suite", text(frame, R.id.serverInfo) + " " + text(frame, R.id.applicationNameInfo));
	}

	/** Opens server info from the side menu and reads its four values once testConn has answered (the port is set with them). */
	private String serverInfo(MainFrameActivity frame) throws Exception {
		frame.findViewById(R.id.serverInfoLayout).performClick();
		// The current port view is kept so the wait below accepts only the new page's view, since
		// each click builds a new one.
		TextView port = (TextView) frame.findViewById(R.id.portInfo);
		waitFor(() -> {
			TextView shown = (TextView) frame.findViewById(R.id.portInfo);
			// The port text is set only when the reply arrives, together with the other values.
			return shown != null && shown != port && shown.getText().length() > 0;
		});
		return text(frame, R.id.serverInfo) + " " + text(frame, R.id.portInfo) + " " + text(frame, R.id.applicationNameInfo)
				+ " " + text(frame, R.id.customInfo);
	}

	private static String text(MainFrameActivity frame, int id) {
		return ((TextView) frame.findViewById(id)).getText().toString();
	}
}
