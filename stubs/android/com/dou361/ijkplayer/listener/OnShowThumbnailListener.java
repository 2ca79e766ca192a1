/*
 * Stand-in for the ijkplayer wrapper library (com.dou361.ijkplayer): PlayerView hands its thumbnail
 * ImageView to this listener, which loads the picture into it.
 */
package com.dou361.ijkplayer.listener;

import android.widget.ImageView;

public interface OnShowThumbnailListener {
	void onShowThumbnail(ImageView ivThumbnail);
}
