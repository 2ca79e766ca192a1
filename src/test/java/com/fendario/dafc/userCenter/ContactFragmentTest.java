/*
 * Robolectric tests of the contacts tab through FooterTabCase's helpers. They cover the contact
 * rows' fields and faces, the message link, the empty view, and a reused row that has to replace
 * its face. The third test edits the server's private users map before signing in, so the contact
 * list comes back with one face missing.
 */
package com.fendario.dafc.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ContactFragmentTest extends FooterTabCase {

	@Test
	public void contactsWithFacesSendMessage() throws Exception {
		ContactFragment contact = openTab("stu1", "Stu12345", R.id.tab_icon_contact, ContactFragment.class);
		// stu1's contact list has three rows.
		List<View> rows = rows((ListView) contact.findViewById(R.id.contactList), 3);
		assertEquals("陈老师", text(rows.get(0), R.id.nameTitle));
		assertEquals("13900000005", text(rows.get(0), R.id.mobileTitle));
		assertEquals("stu2@school.example", text(rows.get(2), R.id.emailTitle));
		// The first contact's face has to load at 64 by 64.
		waitForImage((ImageView) rows.get(0).findViewById(R.id.userFaceImage), 64, 64);
		WebViewFragment web = click(rows.get(1).findViewById(R.id.sendMessage), WebViewFragment.class);
		String url = loaded(web);
		assertTrue(url, url.startsWith(server.site() + "/androidHippo/toSendMessage.do?"));
		// The sender is the signed-in user and the receiver is the contact in row 1.
		assertTrue(url, url.contains("senderKey=U1001") && url.contains("receiverKey=U1006"));
		click(back(web), ContactFragment.class);
	}

	@Test
	public void noDataText() throws Exception {
		ContactFragment page = openTab("stu5", "Stu12345", R.id.tab_icon_contact, ContactFragment.class);
		waitShown(page.findViewById(R.id.nodata));
		assertNull(((ListView) page.findViewById(R.id.contactList)).getAdapter());
	}

	@Test
	public void reusedRowDropsPreviousFace() throws Exception {
		// The U1006 user loses its face before sign-in, so that contact comes back without one.
		ReflectionHelpers.<Map<String, JSONObject>>getField(server, "users").get("U1006").remove("face");
		ContactFragment contact = openTab("stu1", "Stu12345", R.id.tab_icon_contact, ContactFragment.class);
		ListView list = (ListView) contact.findViewById(R.id.contactList);
		View row = rows(list, 3).get(0);
		ImageView face = (ImageView) row.findViewById(R.id.userFaceImage);
		waitForImage(face, 64, 64);
		Drawable previous = face.getDrawable();
		// Row 0's view is reused for position 1, the contact without a face, so the face loaded
		// for row 0 must be replaced.
		list.getAdapter().getView(1, row, list);
		assertNotSame(previous, face.getDrawable());
	}
}
