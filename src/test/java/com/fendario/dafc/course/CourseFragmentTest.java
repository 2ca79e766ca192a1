/*
 * Drives the course tab for students and teachers. A student's grid of courses and a teacher's
 * list of courses and their classes each open a WebViewFragment whose address carries the user,
 * class and course keys. Going back builds a new CourseFragment, so later views are looked up on
 * the returned fragment. The teacher test also checks the schedule counts, then a notice and an
 * advert in the two flippers, which fill after separate replies.
 */
package com.fendario.dafc.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;

import com.loopj.android.image.SmartImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CourseFragmentTest extends FooterTabCase {

	@Test
	public void studentOpensCourseFromGrid() throws Exception {
		CourseFragment course = openTab("stu1", "Stu12345", R.id.tab_icon_course, CourseFragment.class);
		GridView grid = (GridView) course.findViewById(R.id.courseList);
		List<View> rows = rows(grid, 2);
		assertEquals("Java程序设计", text(rows.get(0), R.id.courseTitle));
		assertEquals("数据库原理", text(rows.get(1), R.id.courseTitle));
		// The click helper performs an item click at position 1 and returns the page shown
		// afterwards.
		WebViewFragment web = click(grid, rows.get(1), 1, WebViewFragment.class);
		String url = loaded(web);
		assertTrue(url, url.startsWith(server.site() + "/androidSkills/learningCourse.do?"));
		// Parameters are checked with contains, so their order in the address does not matter.
		assertTrue(url, url.contains("userKey=U1001") && url.contains("classKey=K202") && url.contains("courseKey=C102"));
		click(back(web), CourseFragment.class);
		// only the page shown now listens to the frame's touches
		assertEquals(1, ReflectionHelpers.<List<?>>getField(frame, "myTouchListeners").size());
	}

	@Test
	public void teacherClassesCountsNoticesAndAdverts() throws Exception {
		final CourseFragment course = openTab("tea1", "Tea12345", R.id.tab_icon_course, CourseFragment.class);
		ListView classes = (ListView) course.findViewById(R.id.courseClassList);
		// Row 0 is a course row and rows 1 to 3 are class rows, as the assertions on titles and
		// times show.
		List<View> rows = rows(classes, 4);
		assertEquals("Java程序设计", text(rows.get(0), R.id.courseTitle));
		assertEquals("Java程序设计 1班", text(rows.get(1), R.id.classTitle));
		assertEquals("2024-02-21 08:00:00", text(rows.get(3), R.id.classTime));
		List<View> counts = rows((GridView) course.findViewById(R.id.scheduleGridView), 4);
		// Title and count pairs are kept flat, so cell i reads entries 2i and 2i+1; for example,
		// cell 2 expects its title with count 4.
		String[] expected = {"测验", "1", "作业", "3", "批阅", "4", "答疑", "2"};
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[2 * i], text(counts.get(i), R.id.imageTitle));
			assertEquals(expected[2 * i + 1], text(counts.get(i), R.id.imageNum));
		}
		// a course row takes no tap, a class row opens the class's posts
		classes.performItemClick(rows.get(0), 0, 0);
		// The tap on the course row left the same fragment on screen.
		assertSame(course, page());
		WebViewFragment web = click(classes, rows.get(3), 3, WebViewFragment.class);
		String url = loaded(web);
		assertTrue(url, url.startsWith(server.site() + "/androidSkills/getMicroBlogs.do?"));
		assertTrue(url, url.contains("userKey=U1005") && url.contains("classKey=K202") && url.contains("courseKey=C102"));
		CourseFragment again = click(back(web), CourseFragment.class);

		final ViewFlipper notices = (ViewFlipper) again.findViewById(R.id.publishList);
		final ViewFlipper adverts = (ViewFlipper) again.findViewById(R.id.myImageFlipper);
		// Notices and adverts come from separate replies; a SmartImageView as the first advert
		// child shows the adverts are in place.
		waitFor(() -> notices.getChildCount() == 2 && adverts.getChildAt(0) instanceof SmartImageView);
		assertEquals(View.VISIBLE, notices.getVisibility());
		assertEquals("教师教学能力培训通知", ((TextView) notices.getChildAt(1)).getText().toString());
		// Notice 1 opens the notices page with the teacher's key, identity and product.
		url = loaded(click(notices.getChildAt(1), WebViewFragment.class));
		assertTrue(url, url.startsWith(server.site() + "/android/moreNotice.do?"));
		assertTrue(url, url.contains("userKey=U1005") && url.contains("identity=teacher") && url.contains("product=skills"));

		CourseFragment third = click(back(page()), CourseFragment.class);
		final ViewFlipper banner = (ViewFlipper) third.findViewById(R.id.myImageFlipper);
		waitFor(() -> banner.getChildCount() == 2 && banner.getChildAt(0) instanceof SmartImageView);
		// The first advert's image is fetched from the blob address with protocolcheck=true.
		waitForGlide((SmartImageView) banner.getChildAt(0), server.site() + "/blob?key=advert-1&protocolcheck=true");
		url = loaded(click(banner.getChildAt(1), WebViewFragment.class));
		// Advert 2 opens its page by advert key alone.
		assertEquals(server.site() + "/androidAdvert/viewAdvert.do?advertKey=A2", url);
	}

	@Test
	public void studentWithoutCoursesSeesNotice() throws Exception {
		final CourseFragment course = openTab("stu5", "Stu12345", R.id.tab_icon_course, CourseFragment.class);
		// A student with no courses gets the notice view, and the grid is never given an adapter.
		waitShown(course.findViewById(R.id.noPractice));
		assertNull(((GridView) course.findViewById(R.id.courseList)).getAdapter());
	}
}
