/*
 * Checks that HippoButton fills its count, image and title from the imageCount, imageSrc and
 * imageText attributes, and what it shows when the app's grid cell layout sets none of them.
 */
package com.fendario.dafc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HippoButtonTest {

	@Test
	public void showsCountImageAndTitleFromItsAttributes() {
		// The attribute set is built by Robolectric, so the constructor is tested without
		// inflating a layout.
		HippoButton button = new HippoButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.imageCount, "7")
				.addAttribute(R.attr.imageSrc, "@drawable/ic_back")
				.addAttribute(R.attr.imageText, "作业")
				.build());
		assertEquals("7", button.getImageNum().getText().toString());
		assertEquals(View.VISIBLE, button.getImageNum().getVisibility());
		assertEquals("作业", button.getImageTitle().getText().toString());
		assertNotNull(button.getImage().getDrawable());

		// the app's grid cell gives none: count 0, no image, no title
		View cell = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.gridview_imageword, null);
		// Without these attributes the count reads 0, there is no drawable and the title is empty.
		HippoButton plain = (HippoButton) cell.findViewById(R.id.imagewordId);
		assertEquals("0", plain.getImageNum().getText().toString());
		assertNull(plain.getImage().getDrawable());
		assertEquals("", plain.getImageTitle().getText().toString());
	}
}
