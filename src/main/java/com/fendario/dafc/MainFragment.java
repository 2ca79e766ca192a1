/*
 * Base for the fragments shown in the main frame. Subclasses set resourceId before the view is
 * created; onCreateView inflates that layout and keeps the root, so findViewById can search it.
 * Each attach stores the host context in a static field shared by all instances, which
 * getActivityContext returns. The helpers read the user key and identity from local storage and
 * swap fragments into a container, while each subclass supplies backPress.
 */
package com.fendario.dafc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendario.common.AccessSSOKeeper;

/**
 * 主框架中各页面的基类：按resourceId加载布局，提供用户信息和页面切换
 */
public abstract class MainFragment extends Fragment {
	/**
	 * onCreateView加载的布局
	 */
	protected int resourceId;
	/**
	 * 打开页面时传入的参数
	 */
	protected Bundle bundle;
	/**
	 * 页面所在的Activity
	 */
	private static Context activityContext;
	private View view;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activityContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// resourceId has to be set, as the subclasses do in their constructors, before this runs.
		// findViewById works only after this assignment.
		view = inflater.inflate(resourceId, container, false);
		return view;
	}

	/**
	 * 在本页面的布局中查找控件
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * 后退（标题栏返回、返回键）
	 */
	public abstract void backPress();

	public static Context getActivityContext() {
		return activityContext;
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	/*
	 * 获取当前用户Key
	 */
	public String getCurrentUserKey() {
		return AccessSSOKeeper.readLocalFileInfo(getActivity(), "userKey");
	}

	/*
	 * 获取登录用户身份
	 */
	public String getUserIdentity() {
		return AccessSSOKeeper.readLocalFileInfo(getActivity(), "userIdentity");
	}

	/**
	 * 在containerId中显示fragment
	 */
	public void replaceFragment(int containerId, MainFragment fragment) {
		// commitAllowingStateLoss lets the swap happen even after the activity has saved its
		// state; in that case the change is not restored if the activity is recreated.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(containerId, fragment).commitAllowingStateLoss();
	}

	/**
	 * 在主界面（R.id.mainFragment）中显示fragment
	 */
	public void replaceMainFragment(MainFragment fragment) {
		replaceFragment(R.id.mainFragment, fragment);
	}

	/** 根据你的屏幕大小适应imageView的高度*/
	public void setImageHeight(ImageView imageView, double sourceImageW, double sourceImageH) {
		((BaseActivity) getActivity()).setImageHeight(imageView, sourceImageW, sourceImageH);
	}
}
