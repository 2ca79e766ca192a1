package com.fendario.dafc.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;

import java.util.List;

import org.junit.Test;

public class CourseFragmentTest extends FooterTabCase {

	@Test
	public void studentOpensCourseFromGrid() throws Exception {
		CourseFragment course = openTab("stu1", "Stu12345", R.id.tab_icon_course, CourseFragment.class);
		GridView grid = (GridView) course.findViewById(R.id.courseList);
		List<View> rows = rows(grid, 2);
		assertEquals("Java程序设计", text(rows.get(0), R.id.courseTitle));
		assertEquals("数据库原理", text(rows.get(1), R.id.courseTitle));
		WebViewFragment web = click(grid, rows.get(1), 1, WebViewFragment.class);
		String url = loaded(web);
		assertTrue(url, url.startsWith(server.site() + "/androidSkills/learningCourse.do?"));
		assertTrue(url, url.contains("userKey=U1001") && url.contains("classKey=K202") && url.contains("courseKey=C102"));
		click(back(web), CourseFragment.class);
	}
}
