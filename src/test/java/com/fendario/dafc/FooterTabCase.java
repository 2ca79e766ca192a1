package com.fendario.dafc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.dafc.hippo.MainFrameActivity;

import java.util.ArrayList;
import java.util.List;

/** Signs in and opens a page from its footer tab, as a user would. */
public abstract class FooterTabCase extends AppTestCase {

	protected MainFrameActivity frame;

	/** Signs in, waits for the footer to show the tab, clicks it and returns the page it opens. */
	protected <T extends Fragment> T openTab(String loginName, String password, int tabId, Class<T> type) throws Exception {
		frame = mainFrame(loginName, password);
		final View tab = frame.findViewById(tabId);
		waitFor(() -> tab.getVisibility() == View.VISIBLE && page() != null);
		return click(tab, type);
	}

	/** The page shown in the main frame. */
	protected Fragment page() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return frame.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	/** Clicks the view and waits for a new page of the type. */
	protected <T extends Fragment> T click(View view, Class<T> type) throws Exception {
		return click(view, null, 0, type);
	}

	/** Clicks the row of the list and waits for a new page of the type. */
	protected <T extends Fragment> T click(View list, View row, int position, final Class<T> type) throws Exception {
		final Fragment before = page();
		if (row == null) {
			list.performClick();
		} else {
			((AdapterView<?>) list).performItemClick(row, position, 0);
		}
		waitFor(() -> {
			Fragment now = page();
			return now != before && type.isInstance(now) && now.isResumed();
		});
		return type.cast(page());
	}

	/** Waits until the list shows the number of rows and returns their views, laid out as on screen. */
	protected List<View> rows(final AdapterView<?> list, final int count) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The back image of the page's banner. */
	protected static View back(Fragment page) {
		return ((com.fendario.util.customWidget.BannerWidget) page.getView().findViewById(R.id.bannerWidgetId)).getImageId();
	}

	/** The address the page's web view loaded; the page must also have added the web bridge. */
	protected static String loaded(Fragment page) {
		android.webkit.WebView web = (android.webkit.WebView) page.getView().findViewById(R.id.webView);
		org.junit.Assert.assertNotNull(shadowOf(web).getJavascriptInterface("android"));
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Waits until the image view shows a downloaded picture of the size given (the server's pictures differ in size). */
	protected void waitForImage(ImageView image, int width, int height) throws Exception {
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == height);
	}

	/** Waits until the view is shown. */
	protected void waitShown(View view) throws Exception {
		waitFor(() -> view.getVisibility() == View.VISIBLE);
	}

	/** The text of the view with the id inside the row. */
	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
