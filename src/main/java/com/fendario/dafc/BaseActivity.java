/*
 * Base activity that reports resume and pause to the Umeng analytics agent, reads the signed-in
 * user's key, name and identity from AccessSSOKeeper local storage, and drives a horizontal
 * progress bar. startProgressBar runs this activity's run method on a new thread, which raises
 * rectangleProgressBar by 10 each second until it reaches its maximum, and endProgressBar hides
 * it, so subclasses must assign rectangleProgressBar before calling either. The options menu is
 * turned off for every subclass.
 */
package com.fendario.dafc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements Runnable{

	/**
	 * The empty dispatchMessage override means a message sent to this handler reaches neither
	 * handleMessage nor a Runnable callback.
	 */
	private class MyHandler extends Handler{

		@Override
		public void dispatchMessage(Message msg) {
		}
		
	}
	
	/**
	 * Plain holder for the three values getUserInfo reads; any field may stay null.
	 */
	protected class UserInfo {
		private  String userKey;
		private String userName;
		private String identity;
		public UserInfo(){
			
		}
		public UserInfo(String userKey){
			this.userKey = userKey;
		}
		public UserInfo(String userKey,String userName){
			this.userKey = userKey;
			this.userName = userName;
		}
		public String getUserKey() {
			return userKey;
		}
		public void setUserKey(String userKey) {
			this.userKey = userKey;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getIdentity() {
			return identity;
		}
		public void setIdentity(String identity) {
			this.identity = identity;
		}
	}


	public  ProgressBar rectangleProgressBar;//定义横行进度条对象
	private static final int PROGRESS_MAX = 100;
	private static final int PROGRESS_START = 0;
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause so every subclass reports both
		// sides of each visit without code of its own.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/*
	 * 获取用户信息
	 */
	public UserInfo getUserInfo(){
		//得到用户的userKey,并检查是否存在，不存在则返回null
		String userKey=AccessSSOKeeper.readLocalFileInfo(this,"userKey");
		String userName = AccessSSOKeeper.readLocalFileInfo(this, "userName");
		String userIdentity = AccessSSOKeeper.readLocalFileInfo(this,"userIdentity");
		// A user object is built only when a key is stored; name and identity are copied as read,
		// possibly empty.
		UserInfo userInfo = null;
		if(CommonUtil.isNotEmpty(userKey)){
			userInfo = new UserInfo(userKey);
			userInfo.setUserName(userName);
			userInfo.setIdentity(userIdentity);
		}
		return userInfo;
	}

	/*
	 * 获取登录用户身份
	 */

	public String getUserIdentity(){
		return AccessSSOKeeper.readLocalFileInfo(this, "userIdentity");
	}

	/*
	 * 获取当前用户Key
	 */

	public String getCurrentUserKey(){
		return AccessSSOKeeper.readLocalFileInfo(this, "userKey");
	}
	/*
	 * 设置进度条
	 */
	@Override
	public void run() {
		// With the bar's maximum at 100, passes set 0, 10, ..., 100, and because the check runs
		// after the sleep the loop ends on the eleventh pass, about eleven seconds in.
		int progress = PROGRESS_START;  
        while(true){  
            rectangleProgressBar.setProgress(progress);    
            rectangleProgressBar.setSecondaryProgress(progress);  
            progress=progress+10;  
            try {  
                Thread.sleep(1000);   //定义一秒  
            } catch (InterruptedException e) {  
                e.printStackTrace();  
            }  
            // Compares the value the bar reports, not the local counter, which is already 10 ahead
            // by this point.
            if (rectangleProgressBar.getProgress()==rectangleProgressBar.getMax()){  
                break;  
            }  
        }  
    }  
  
	/*
	 *开启进度条
	 */
	public void startProgressBar() {
		new Thread(this).start();
	}
	/*
	 * 结束进度条
	 */
	public void endProgressBar(){
		rectangleProgressBar.setVisibility(View.GONE);
	}
	/** 根据你的屏幕大小适应imageView的高度*/
	public void setImageHeight(ImageView imageView,double sourceImageW,double sourceImageH){
		if(imageView==null){
			return;
		}
		ViewGroup.LayoutParams lp=imageView.getLayoutParams();
		// Keeps the source aspect ratio: a 600-pixel-wide view for a 1000x500 source gets scale
		// 0.5 and height 300.
		double scale=sourceImageH/sourceImageW;
		lp.height=(int)(lp.width*scale);
		imageView.setLayoutParams(lp);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

}
