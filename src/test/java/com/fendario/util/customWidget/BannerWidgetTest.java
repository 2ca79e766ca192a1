/*
 * Checks which parts BannerWidget shows for the attributes it is given, both from three app
 * layouts and from an attribute set built in code; in each case checked, at most one of spinner,
 * save image and balance image shows on the right.
 */
package com.fendario.util.customWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.fendario.dafc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerWidgetTest {

	private static BannerWidget inflate(int layout, int id) {
		return (BannerWidget) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null).findViewById(id);
	}

	private static String shown(BannerWidget b) {
		View[] parts = {b.getBannerTitle(), b.getEditButton(), b.getSave(), b.getSpinner(), b.findViewById(R.id.balanceImg)};
		StringBuilder s = new StringBuilder();
		for (View v : parts) {
			s.append(v.getVisibility() == View.VISIBLE ? 'V' : v.getVisibility() == View.GONE ? 'G' : 'I');
		}
		return s.toString();
	}

	@Test
	public void partsShownFromLayoutAttributes() {
		// back and title only: the balance image stands in for the hidden right-hand parts
		BannerWidget verify = inflate(R.layout.activity_verifyidentity, R.id.bannerId);
		assertEquals("验证身份", verify.getBannerTitle().getText().toString());
		assertNotNull(verify.getImageId().getDrawable());
		assertEquals("VGGGV", shown(verify));
		// the spinner takes the right-hand place
		assertEquals("VGGVG", shown(inflate(R.layout.activity_hippohome, R.id.bannerWidgetId)));
		// the save image takes it
		BannerWidget apps = inflate(R.layout.activity_myapplication, R.id.bannerWidgetId);
		assertEquals("VGVGG", shown(apps));
		// The save image carries a drawable taken from that layout.
		assertNotNull(apps.getSave().getDrawable());

		// the title hidden keeps its room; the button shows its text
		BannerWidget built = new BannerWidget(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.bannerText, "标题")
				.addAttribute(R.attr.showBannerText, "false")
				.addAttribute(R.attr.bannerButtonText, "编辑")
				.addAttribute(R.attr.showBannerSave, "false")
				.build());
		// With the edit button shown, even the balance image is gone, so no right-hand part shows.
		assertEquals("IVGGG", shown(built));
		assertEquals("编辑", built.getEditButton().getText().toString());
	}
}
