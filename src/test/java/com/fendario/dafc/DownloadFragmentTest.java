/*
 * Exercises the offline download tab. The store helper makes a page's bridge call
 * downloadResource; the tests then walk the tab's list, the course structure page and the resource
 * page by clicking rows built straight from each adapter. The first test follows a course down to
 * opening a downloaded PDF through the file provider, then goes back. The second checks the empty
 * state, then a file stored under resource management whose file is absent. Helpers read the
 * current page from the mainFragment container after idling the main looper.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.dafc.base.SearchServerWebsite;
import com.fendario.dafc.course.CourseStructureFragment;
import com.fendario.dafc.course.ResourceFragment;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.util.customWidget.BannerWidget;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the offline tab lists what the pages' downloadResource stored, down to a file. */
public class DownloadFragmentTest extends AppTestCase {

	@Test
	public void offlineTabOpensCourseSectionAndFile() throws Exception {
		// Stores the whole course C101 (three files), then the single resource R9; the expected
		// counts add up on the same download manager, so they are 3 and then 4.
		store("", "C101", 3);
		store("R9", "", 4);
		MainFrameActivity frame = mainFrame("par1", "Par12345");
		clickTab(frame, R.id.download);
		ListView list = (ListView) frame.findViewById(R.id.download_data);
		// Two rows: the course first, then the resource management row for R9.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("资源管理", text(row(list, 1), R.id.data_text));
		View course = row(list, 0);
		assertEquals("Java程序设计", text(course, R.id.data_text));

		course.performClick();
		idle();
		CourseStructureFragment structure = (CourseStructureFragment) page(frame);
		ListView sections = (ListView) frame.findViewById(R.id.coursestructure_list);
		// The five rows mix chapter headings and sections; clicking a heading row returns false
		// and leaves the page as it is, while a section row opens its resources.
		assertEquals(5, sections.getAdapter().getCount());
		View heading = row(sections, 0);
		assertEquals("第一章 Java概述", text(heading, R.id.firstCS_title));
		assertFalse(heading.performClick());
		idle();
		assertSame(structure, page(frame));
		View section = row(sections, 1);
		assertEquals("1.1 Java简介", text(section, R.id.secondcoursestructure_title));

		section.performClick();
		idle();
		assertTrue(page(frame) instanceof ResourceFragment);
		ListView files = (ListView) frame.findViewById(R.id.resourceList);
		assertEquals(1, files.getAdapter().getCount());
		View file = row(files, 0);
		assertEquals("Java简介.pdf", text(file, R.id.resource_name));
		// the download manager's file arrives
		File pdf = new File(Environment.getExternalStorageDirectory(), "androidSuite/download/R1.pdf");
		// The file is created where the download would have been saved, so clicking its row opens
		// it instead of warning that it is missing; the intent's uri goes through the app's file
		// provider under the external root.
		pdf.getParentFile().mkdirs();
		pdf.createNewFile();
		file.performClick();
		Intent open = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("content://com.fendario.dafc.fileProvider/external/androidSuite/download/R1.pdf", open.getData().toString());

		((BannerWidget) page(frame).getView().findViewById(R.id.bannerWidgetId)).getImageId().performClick();
		// After the banner's back image is clicked, idling lets the fragment transaction run, so
		// the page is the course structure again.
		idle();
		assertTrue(page(frame) instanceof CourseStructureFragment);
	}

	@Test
	public void offlineTabWithoutDataThenResourceManagement() throws Exception {
		MainFrameActivity frame = mainFrame("par1", "Par12345");
		clickTab(frame, R.id.download);
		// With nothing stored, the list is hidden and the no-data line is shown.
		assertEquals(View.GONE, frame.findViewById(R.id.download_data).getVisibility());
		assertEquals(View.VISIBLE, frame.findViewById(R.id.line_nodata).getVisibility());

		// Storing a resource and then clicking the tab again refreshes the list to the single
		// resource management row.
		store("R9", "", 1);
		clickTab(frame, R.id.download);
		ListView list = (ListView) frame.findViewById(R.id.download_data);
		assertEquals(1, list.getAdapter().getCount());
		View management = row(list, 0);
		assertEquals("资源管理", text(management, R.id.data_text));
		management.performClick();
		idle();
		ListView files = (ListView) frame.findViewById(R.id.resourceList);
		View file = row(files, 0);
		assertEquals("校历.txt", text(file, R.id.resource_name));
		file.performClick();
		// No file exists for R9 in this test, so the click only shows a toast that the file is
		// missing and starts nothing.
		assertEquals("校历.txt 不存在,请重新下载!", ShadowToast.getTextOfLatestToast());

		((BannerWidget) page(frame).getView().findViewById(R.id.bannerWidgetId)).getImageId().performClick();
		// Going back from a resource management page returns to the download tab itself, not to a
		// course structure.
		idle();
		assertTrue(page(frame) instanceof DownloadFragment);
	}

	/** A page of the school search screen calls downloadResource; waits for its downloads. */
	private void store(String resKey, String courseKey, final int downloads) throws Exception {
		SearchServerWebsite search = launch(SearchServerWebsite.class, new Intent(app, SearchServerWebsite.class));
		WebView web = (WebView) search.findViewById(R.id.serverwebId);
		((JavaScriptinterface) shadowOf(web).getJavascriptInterface("android")).downloadResource(resKey, courseKey);
		final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(manager).getRequestCount() == downloads;
			}
		});
	}

	private static View row(ListView list, int position) {
		// Builds the row fresh from the adapter with no recycled view, so its text and click
		// handling come from the adapter's own binding.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Fragment page(MainFrameActivity frame) {
		// The fragment now in the mainFragment container; callers idle first so pending
		// transactions have run.
		return frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
