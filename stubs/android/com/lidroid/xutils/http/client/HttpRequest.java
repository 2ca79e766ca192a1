/*
 * Stand-in for the xUtils library (com.lidroid.xutils): holds the request method HttpUtils.send
 * takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
