/*
 * Fetches one byte range of a remote file for a multi-part download. The URL, the part count and
 * this part's 1-based number must be set first. While startPos is unset, either getter asks the
 * server for the length and fills in the range. The stream then comes from an HTTP Range request.
 */
package com.fendario.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载文件的辅助类：负责第 currentThread 个（从 1 开始）分段的下载
 */
public class DownloadUtil {
	private static final int TIME_OUT = 15 * 1000;
	private String url;
	private int threadNumTotal;
	private int currentThread;
	private long startPos = -1;
	private long endPos;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThreadNumTotal(int threadNumTotal) {
		this.threadNumTotal = threadNumTotal;
	}

	public void setCurrentThread(int currentThread) {
		this.currentThread = currentThread;
	}

	/**
	 * 本分段在文件中的起始位置
	 */
	public long getStartPos() throws IOException {
		if (startPos < 0) {
			computeRange();
		}
		return startPos;
	}

	/**
	 * 获取本分段的输入流（Range: bytes=start-end）
	 */
	public InputStream getInputStreamByThreadNum() throws IOException {
		if (startPos < 0) {
			computeRange();
		}
		if (endPos < startPos) {
			// 文件比分段数还小时，前面的分段没有内容
			return new ByteArrayInputStream(new byte[0]);
		}
		HttpURLConnection conn = openConnection();
		conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
		return conn.getInputStream();
	}

	/**
	 * 按文件长度计算本分段的起止位置，最后一段到文件末尾
	 */
	private void computeRange() throws IOException {
		HttpURLConnection conn = openConnection();
		long length = conn.getContentLength();
		conn.disconnect();
		// getContentLength gives -1 when the length is unknown or does not fit an int, so there is
		// no length to split.
		if (length < 0) {
			throw new IOException("unknown content length: " + url);
		}
		// Example: length 10 in 3 parts gives partSize 3, so parts 1, 2 and 3 cover bytes 0-2, 3-5
		// and 6-9, with the last part taking the remainder. A 2-byte file gives partSize 0, so
		// part 1 spans 0 to -1 and gets an empty stream. A part count of zero makes this division
		// throw.
		long partSize = length / threadNumTotal;
		startPos = (currentThread - 1) * partSize;
		endPos = currentThread == threadNumTotal ? length - 1 : startPos + partSize - 1;
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		return conn;
	}
}
