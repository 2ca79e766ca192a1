/*
 * Stand-in for the xUtils library (com.lidroid.xutils): the callbacks of a request, all called on
 * the main thread by HttpUtils.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** total: 全部字节数（未知时为 -1），current: 已有字节数（含续传前已下载的部分） */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
