/*
 * Frame layout around a single ViewPager that pages through advertisement images and advances
 * itself on a timer. setImageResources installs the list and the listener, builds a fresh adapter
 * and starts the timer. The listener both loads each page's image into its ImageView and receives
 * taps on it. One Runnable reposts itself on the Handler every CYCLE_DELAY milliseconds until
 * pushImageCycle removes it.
 */
package com.fendario.config;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图片自动轮播控件：ViewPager 每页一张图片
 */
public class ImageCycleView extends FrameLayout {
	/** 自动切换间隔 */
	private static final int CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private List<ADInfo> mInfoList = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;
	private Handler mHandler = new Handler();

	/**
	 * Moves to the next page and wraps from the last page to the first by modulo: with 3 images,
	 * page 2 goes to (2+1)%3 = 0. With zero or one image the page stays put, but the task still
	 * reschedules itself, so the timer keeps running.
	 */
	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mInfoList.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mInfoList.size());
			}
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置要显示的广告并开始轮播
	 */
	public void setImageResources(List<ADInfo> infoList, ImageCycleViewListener listener) {
		mListener = listener;
		mInfoList = infoList;
		mViewPager.setAdapter(new ImageCycleAdapter());
		startImageCycle();
	}

	/**
	 * 开始轮播
	 */
	public void startImageCycle() {
		// Removing any pending post first keeps a single timer chain; two posts would page twice
		// per interval.
		mHandler.removeCallbacks(mCycleTask);
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	/**
	 * 暂停轮播
	 */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	private class ImageCycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new ImageView that the adapter adds to the pager and removes again
			// in destroyItem. The listener given to setImageResources is called here to load the
			// image, so it must be non-null before the adapter creates any page.
			final ADInfo info = mInfoList.get(position);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onImageClick(info, position, v);
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mListener.displayImage(info.getUrl(), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播控件的监听：加载图片、点击图片
	 */
	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(ADInfo info, int position, View imageView);
	}
}
