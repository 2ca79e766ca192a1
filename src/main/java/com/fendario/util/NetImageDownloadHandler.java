/*
 * Handler base class that passes each non-null message to the subclass's MyHanderMethod before the
 * default Handler processing runs.
 */
package com.fendario.util;

import android.os.Handler;
import android.os.Message;

public abstract class NetImageDownloadHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		//处理消息
		if(null != msg) MyHanderMethod(msg);
		super.handleMessage(msg);
	}
	
	/**
	 * 处理消息队列里面的消息
	 * @param msg 消息实体
	 */
	public abstract void MyHanderMethod(Message msg);
	
	@Override
	public void dispatchMessage(Message msg) {
		
		super.dispatchMessage(msg);
	}
	
	


}
