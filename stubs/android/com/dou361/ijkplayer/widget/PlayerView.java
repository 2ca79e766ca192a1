/*
 * Stand-in for the ijkplayer wrapper library (com.dou361.ijkplayer.widget.PlayerView), a video
 * player, which cannot play here: it keeps its play source and a playing flag (startPlay, onPause,
 * onResume, onDestroy), puts a thumbnail ImageView at the top of the given root view and hands it to
 * the OnShowThumbnailListener. The settings of the player's on-screen controls are taken and return
 * this, as the chained calls need; there are no such controls here.
 */
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;

import java.util.List;

public class PlayerView {
	private Activity activity;
	private View rootView;
	private List<VideoijkBean> playSource;
	private boolean started;
	private boolean playing;

	public PlayerView(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	public PlayerView setTitle(String title) {
		return this;
	}

	public PlayerView setProcessDurationOrientation(int orientation) {
		return this;
	}

	/** 屏幕方向变化时调用，子类据方向调整进度条位置 */
	public PlayerView toggleProcessDurationOrientation() {
		return this;
	}

	public PlayerView setScaleType(int scaleType) {
		return this;
	}

	public PlayerView forbidTouch(boolean forbid) {
		return this;
	}

	public PlayerView hideSteam(boolean hide) {
		return this;
	}

	public PlayerView hideCenterPlayer(boolean hide) {
		return this;
	}

	public PlayerView setChargeTie(boolean isCharge, int maxPlaytime) {
		return this;
	}

	public PlayerView showThumbnail(OnShowThumbnailListener listener) {
		ImageView thumbnail = new ImageView(activity);
		thumbnail.setAdjustViewBounds(true);
		if (rootView instanceof ViewGroup) {
			((ViewGroup) rootView).addView(thumbnail, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		listener.onShowThumbnail(thumbnail);
		return this;
	}

	public PlayerView setPlaySource(List<VideoijkBean> list) {
		playSource = list;
		return this;
	}

	public PlayerView startPlay() {
		started = playSource != null && !playSource.isEmpty();
		playing = started;
		return this;
	}

	/** 1 竖屏（ActivityInfo.SCREEN_ORIENTATION_PORTRAIT），0 横屏 */
	public int getScreenOrientation() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public void onPause() {
		playing = false;
	}

	public void onResume() {
		playing = started;
	}

	public void onDestroy() {
		started = false;
		playing = false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		toggleProcessDurationOrientation();
	}

	/** 没有全屏可退出，返回键不由播放器处理 */
	public boolean onBackPressed() {
		return false;
	}
}
