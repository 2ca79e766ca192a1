/*
 * Stand-in for the ijkplayer wrapper library (com.dou361.ijkplayer): one play source of PlayerView,
 * its stream URL.
 */
package com.dou361.ijkplayer.bean;

public class VideoijkBean {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
}
