/*
 * Loads a Properties set from an absolute file path when the name starts with "/", and from an app
 * asset otherwise. The finally block closes whichever stream was opened, even when loading fails.
 */
package com.fendario.config;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件：绝对路径从该文件读取，否则从应用的 assets 读取
 */
public class PropertyLoad {

	public static Properties getProperties(Context context, String fileName) throws IOException {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			if (fileName.startsWith("/")) {
				in = new FileInputStream(fileName);
			} else {
				in = context.getAssets().open(fileName);
			}
			properties.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return properties;
	}
}
