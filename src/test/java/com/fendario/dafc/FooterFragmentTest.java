/*
 * Checks which footer tabs the main frame shows and which page it opens first. Both follow from
 * the version and product list that the test's PlatformServer answers in productInfo for the
 * user's identity. assertTabs rewrites that answer through reflection on the server's private data
 * and launches a new main frame. visibleTabs waits for the tabs to appear and names them by
 * resource id. page idles the main looper before reading the fragment, so a tab click's
 * transaction has already run.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendario.dafc.application.MyAppFragment;
import com.fendario.dafc.course.CourseFragment;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.dafc.userCenter.ContactFragment;
import com.fendario.dafc.userCenter.HippoFragment;
import com.fendario.stubs.server.PlatformServer;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FooterFragmentTest extends AppTestCase {

	/** Job 7: a student's 2.4 products show their tabs, the first opens; a click opens its page and swaps the icons. */
	@Test
	public void studentTabsOpenTheirPages() throws Exception {
		MainFrameActivity frame = mainFrame("stu1", "Stu12345");
		// Tab names are the radio buttons' id names without the tab_icon_ prefix, in layout order
		// and joined by spaces.
		assertEquals("course practice message contact resource train", visibleTabs(frame));
		RadioButton course = tab(frame, R.id.tab_icon_course);
		assertEquals("学习", course.getText().toString());
		assertTrue(page(frame) instanceof CourseFragment);
		// The selected tab shows the blue icon; once another tab is clicked, the earlier one
		// switches to grey.
		assertIcon(R.drawable.course_blue, course);

		RadioButton contact = tab(frame, R.id.tab_icon_contact);
		contact.performClick();
		assertTrue(page(frame) instanceof ContactFragment);
		assertIcon(R.drawable.contact_blue, contact);
		assertIcon(R.drawable.course_grey, course);
	}

	/** The product rules up to 2.4, the tabs from 3.0 and the live rule, each as productInfo answers for the identity. */
	@Test
	public void versionAndProductRules() throws Exception {
		// The teacher signs in once; each assertTabs then launches a fresh main frame against a
		// changed productInfo answer.
		signIn("tea1", "Tea12345");
		// Up to 2.4 the products decide the tabs: hippo puts the practice tab first, and skills
		// puts the course tab first, whose label differs from the student's.
		assertTabs("2.4", "[\"hippo\"]", "practice message contact", HippoFragment.class);
		MainFrameActivity frame = assertTabs("2.4", "[\"skills\"]", "course message contact", CourseFragment.class);
		assertEquals("教学", tab(frame, R.id.tab_icon_course).getText().toString());
		// a server that answers no version gets the older tab set
		assertTabs(null, "[\"hippo\"]", "practice message contact", HippoFragment.class);
		// For 3.4 and 4.0 an empty product list still gives the application tab first, and 4.0
		// adds live to the 3.4 set; 2.5 instead gives the live tab, with a web page first.
		assertTabs("3.4", "[]", "appliction wait_to_do download account_settings", MyAppFragment.class);
		assertTabs("2.5", "[]", "appliction live account_settings", WebViewFragment.class);
		assertTabs("4.0", "[]", "appliction wait_to_do download live account_settings", MyAppFragment.class);
	}

	/** The server answers the version and products for the signed-in teacher; a new main frame shows them. */
	private MainFrameActivity assertTabs(String version, String products, String tabs, Class<?> firstPage) throws Exception {
		// Reflection reaches the server's private JSON, so the answer for the teacher identity is
		// replaced before the frame asks for it.
		Field f = PlatformServer.class.getDeclaredField("data");
		f.setAccessible(true);
		((JSONObject) f.get(server)).getJSONObject("productInfo")
				.put("teacher", new JSONObject().put("version", version).put("products", new JSONArray(products)));
		MainFrameActivity frame = launch(MainFrameActivity.class, new Intent(app, MainFrameActivity.class));
		// The version serves as the failure message, so a wrong tab set names the case that broke.
		assertEquals(version, tabs, visibleTabs(frame));
		assertSame(version, firstPage, page(frame).getClass());
		return frame;
	}

	/** The visible tabs, by id name, once productInfo has answered. */
	private String visibleTabs(MainFrameActivity frame) throws Exception {
		RadioGroup group = (RadioGroup) frame.findViewById(R.id.main_radio);
		StringBuilder visible = new StringBuilder();
		// The builder is cleared on each poll, and polling stops as soon as any tab is visible, so
		// the result is the set shown at that moment.
		waitFor(() -> {
			visible.setLength(0);
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					String name = frame.getResources().getResourceEntryName(child.getId());
					visible.append(visible.length() > 0 ? " " : "").append(name.replace("tab_icon_", ""));
				}
			}
			return visible.length() > 0;
		});
		return visible.toString();
	}

	private static RadioButton tab(MainFrameActivity frame, int id) {
		return (RadioButton) frame.findViewById(id);
	}

	private static Object page(MainFrameActivity frame) {
		// Idles the main looper first so that a click's fragment transaction has been committed.
		shadowOf(Looper.getMainLooper()).idle();
		return frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	private static void assertIcon(int drawable, RadioButton tab) {
		// Index 1 of the compound drawables is the top one; the drawables are compared by constant
		// state because each getDrawable call returns a new instance.
		Drawable top = tab.getCompoundDrawables()[1];
		assertEquals(tab.getResources().getDrawable(drawable).getConstantState(), top.getConstantState());
	}
}
