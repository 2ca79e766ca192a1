/*
 * Stand-in for the xUtils library (com.lidroid.xutils): what a finished request hands to
 * RequestCallBack.onSuccess; result is the body text for send and the written File for download.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
