/*
 * Robolectric tests of the resource and training footer tabs, built on FooterTabCase's helpers for
 * opening a tab, clicking through to a fragment, reading list rows, the loaded URL and going back.
 * They check the exact resource URL, the training row's fields and the URL it opens, and the
 * empty-data view.
 */
package com.fendario.dafc.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;

import java.util.List;

import org.junit.Test;

public class TrainFragmentTest extends FooterTabCase {

	@Test
	public void resourceListAndTrainingClass() throws Exception {
		WebViewFragment resource = openTab("stu1", "Stu12345", R.id.tab_icon_resource, WebViewFragment.class);
		// The resource tab is a web page whose URL has to match in full.
		assertEquals(server.site() + "/androidSkills/getResourceList.do?userKey=U1001", loaded(resource));
		TrainFragment train = click(frame.findViewById(R.id.tab_icon_train), TrainFragment.class);
		// The training list is read as row views, with 1 passed as the row count.
		List<View> rows = rows((ListView) train.findViewById(R.id.listView), 1);
		assertEquals("新生入学教育", text(rows.get(0), R.id.train_title));
		assertEquals("陈老师", text(rows.get(0), R.id.train_creator));
		assertEquals("2024-02-26", text(rows.get(0), R.id.train_startTime));
		WebViewFragment web = click(rows.get(0), WebViewFragment.class);
		String url = loaded(web);
		// The query's parameter order is not checked, so only the path prefix and the presence of
		// each parameter are.
		assertTrue(url, url.startsWith(server.site() + "/androidSkills/viewTrainingClass.do?"));
		assertTrue(url, url.contains("userKey=U1001") && url.contains("trainingClassKey=T02"));
		// Going back has to return to the training fragment.
		click(back(web), TrainFragment.class);
	}

	@Test
	public void noDataText() throws Exception {
		TrainFragment page = openTab("stu5", "Stu12345", R.id.tab_icon_train, TrainFragment.class);
		// stu5 has no training classes, so the empty view shows and no adapter is ever set.
		waitShown(page.findViewById(R.id.noTrainingClass));
		assertNull(((ListView) page.findViewById(R.id.listView)).getAdapter());
	}
}
