/*
 * Turns a horizontal scroll view into a side menu whose single LinearLayout child holds a menu and
 * a content view. These are sized once: the menu is screen width minus a right margin, and the
 * content is full screen width. Scroll position 0 shows the menu and mMenuWidth hides it;
 * releasing a drag snaps to whichever is nearer, and toggle switches between the two.
 */
package com.fendario.dafc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 侧滑菜单：HorizontalScrollView中的LinearLayout含两个子布局，左为菜单，右为内容；
 * 菜单宽度为屏幕宽度减去右侧留出的宽度，初始时滚动到内容（菜单隐藏）
 */
public class SlidingMenu extends HorizontalScrollView {
	/**
	 * 菜单打开时右侧露出的内容宽度（dp）
	 */
	private static final int MENU_RIGHT_PADDING_DP = 80;
	private int mScreenWidth;
	private int mMenuRightPadding;
	private int mMenuWidth;
	private boolean once;
	private boolean isOpen;
	/**
	 * 是否可以拖动打开/关闭菜单
	 */
	private boolean isTouch = true;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				MENU_RIGHT_PADDING_DP, dm);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This runs only once because the widths are written into the layout params. It expects
		// the first child to be a LinearLayout with two ViewGroup children, or the casts fail.
		// Example: a 1080 px screen at density 3 gives 240 px padding and an 840 px menu.
		if (!once) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
			ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
			mMenuWidth = mScreenWidth - mMenuRightPadding;
			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = mScreenWidth;
			once = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// 隐藏菜单（菜单打开时保持打开）
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isTouch && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isTouch) {
			return false;
		}
		int action = ev.getAction();
		// Example with an 840 px menu: releasing at scrollX 400 is below 420, so the menu opens;
		// releasing at 500 closes it.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 拖过一半则打开，否则关闭
			if (getScrollX() < mMenuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		smoothScrollTo(0, 0);
		isOpen = true;
	}

	private void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	/**
	 * 打开或关闭菜单
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void setIsTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}
}
