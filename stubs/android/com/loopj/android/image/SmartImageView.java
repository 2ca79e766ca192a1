/*
 * Stand-in for the android-smart-image-view library (com.loopj.android.image.SmartImageView): an
 * ImageView that hands its URL on to Glide; the three-argument form shows the loading image
 * meanwhile and the fallback image when loading fails.
 */
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		Glide.with(getContext()).load(url).into(this);
	}

	public void setImageUrl(String url, int fallbackResource, int loadingResource) {
		Glide.with(getContext()).load(url).placeholder(loadingResource).error(fallbackResource).into(this);
	}
}
