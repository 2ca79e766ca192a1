/*
 * Mutable bean for one carousel entry: the image URL that ImageCycleView hands to its listener for
 * loading, and a caption.
 */
package com.fendario.config;

/**
 * 广告轮播的一项：图片地址和说明
 */
public class ADInfo {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
