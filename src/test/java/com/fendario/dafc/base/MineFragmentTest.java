package com.fendario.dafc.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.widget.ImageView;

import com.fendario.dafc.FooterTabCase;
import com.fendario.dafc.R;
import com.fendario.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MineFragmentTest extends FooterTabCase {

	@Test
	public void profileWithDownloadedFace() throws Exception {
		final MineFragment mine = openTab("tea2", "Tea12345", R.id.tab_icon_account_settings, MineFragment.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "刘老师".equals(text(mine.getView(), R.id.userName));
			}
		});
		assertEquals("（tea2）", text(mine.getView(), R.id.userLoginName));
		assertEquals("（机电工程学院）", text(mine.getView(), R.id.userInstutution));
		assertEquals("这家伙很懒，什么都没留下", text(mine.getView(), R.id.signature));
		assertEquals("13900000006", text(mine.getView(), R.id.mobilePhone));
		assertEquals(server.site(), text(mine.getView(), R.id.serverWebsite));
		File face = new File(new FileUtils().getSDPATH() + "androidSuite/userFace/face-pink/face_pink.png");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/img/face_pink.png").toPath()), Files.readAllBytes(face.toPath()));
		// Robolectric's legacy graphics cannot decode a file address into a drawable, so the
		// address the face view was given is read instead.
		java.lang.reflect.Field uri = ImageView.class.getDeclaredField("mUri");
		uri.setAccessible(true);
		assertEquals(Uri.fromFile(face), uri.get(mine.findViewById(R.id.personInfo)));
	}
}
