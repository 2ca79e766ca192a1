/*
 * Stand-in for the xUtils library (com.lidroid.xutils): the body parameters of a request, sent by
 * HttpUtils.send as a form url-encoded (UTF-8) body.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private StringBuilder body = new StringBuilder();

	public void addBodyParameter(String name, String value) {
		try {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 表单正文，如 "APPversion=1.0&a=b" */
	public String getBody() {
		return body.toString();
	}
}
