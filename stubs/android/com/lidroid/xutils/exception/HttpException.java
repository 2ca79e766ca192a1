/*
 * Stand-in for the xUtils library (com.lidroid.xutils): the failure a request hands to
 * RequestCallBack.onFailure, with the HTTP status code (416 when a resumed download is already whole)
 * or 0 when the request did not get an answer.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
