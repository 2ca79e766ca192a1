/*
 * Stand-in for the live push SDK's RTMP client (com.alex.livertmppushsdk): it keeps whether a push
 * is started, to which URL, and how many encoded video bytes were handed to it; it sends nothing.
 */
package com.alex.livertmppushsdk;

public class RtmpSessionManager {
	private boolean started;
	private String rtmpUrl;
	private long videoBytes;

	public void Start(String rtmpUrl) {
		this.rtmpUrl = rtmpUrl;
		videoBytes = 0;
		started = true;
	}

	public void Stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 一帧编码后的视频数据 */
	public void InsertVideoData(byte[] data) {
		videoBytes += data.length;
	}
}
