package com.fendario.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AutoLoginTest {

	/** The properties file sits at a fixed device path; here it is pointed at a temporary file. */
	@Test
	public void readsSavedAccountFromItsFile() throws Exception {
		Field path = AutoLogin.class.getDeclaredField("path");
		path.setAccessible(true);
		Object devicePath = path.get(null);
		File file = File.createTempFile("common", ".properties");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write("suite.android.userName=stu1\nsuite.android.password=Stu12345\n".getBytes(StandardCharsets.ISO_8859_1));
			out.close();
			path.set(null, file.getPath());
			AutoLogin.getAutoLogin(null);
			assertEquals("stu1", AutoLogin.getUserName());
			assertEquals("Stu12345", AutoLogin.getPassWord());

			// a file without the keys gives empty values
			new FileOutputStream(file).close();
			AutoLogin.getAutoLogin(null);
			assertEquals("", AutoLogin.getUserName());
			assertEquals("", AutoLogin.getPassWord());
		} finally {
			path.set(null, devicePath);
			file.delete();
		}
	}
}
