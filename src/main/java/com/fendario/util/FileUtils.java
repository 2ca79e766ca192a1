/*
 * Resolves paths against the external storage root, which is read once at construction with a
 * trailing slash. So isFileExist("a/b.txt") checks root/a/b.txt.
 */
package com.fendario.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		//外部存储路径
		SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 判断外部存储上的文件是否存在
	 * @param fileName 相对外部存储根目录的路径
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
}
