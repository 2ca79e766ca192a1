/*
 * Shows one server page inside a WebView in the main frame. The constructor records the feature,
 * action, query parameters, banner title and the name of the fragment to go back to.
 * onActivityCreated wires the banner back button, configures the WebView through setUpWebView with
 * a JavaScriptinterface bridge, then loads the address built by getUrl from the stored server URL.
 * backPress turns fromFragment into a new instance of that fragment, and for any other value ends
 * the process. AppWebView reuses the static setUpWebView.
 */
package com.fendario.dafc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendario.config.ServerWebsite;
import com.fendario.dafc.base.SearchServerWebsite;
import com.fendario.dafc.course.CourseFragment;
import com.fendario.dafc.train.TrainFragment;
import com.fendario.dafc.userCenter.ContactFragment;
import com.fendario.dafc.userCenter.HippoFragment;
import com.fendario.util.customWidget.BannerWidget;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在主界面中显示服务器的网页：<服务器地址>/<feature>/<action>.do?<参数>
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends MainFragment {
	private String feature;
	private String action;
	private Map<String, String> params;
	private String title;
	/**
	 * 打开本页面的页面名称，后退时回到该页面
	 */
	private String fromFragment;
	private WebView webView;
	private BannerWidget bannerWidget;
	private Handler handler = new Handler();

	public WebViewFragment(String feature, String action, Map<String, String> params,
			String title, String fromFragment) {
		this.resourceId = R.layout.activity_webview;
		this.feature = feature;
		this.action = action;
		this.params = params;
		this.title = title;
		this.fromFragment = fromFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		bannerWidget = (BannerWidget) findViewById(R.id.bannerWidgetId);
		bannerWidget.getBannerTitle().setText(title);
		bannerWidget.getImageId().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPress();
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		// The WebView is configured before loadUrl, so the client and the "android" bridge are in
		// place when the page first runs its scripts.
		setUpWebView(webView, new JavaScriptinterface(getActivity(), bannerWidget, handler,
				getCurrentUserKey(), webView));
		webView.loadUrl(getUrl());
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 打开JavaScript等设置，在本页内打开链接，并加入网页调用的接口（"android"）
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public static void setUpWebView(WebView webView, JavaScriptinterface bridge) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSavePassword(false);
		webView.setWebViewClient(new SearchServerWebsite.MyWebViewClient());
		// Page scripts reach the bridge object as window.android.
		webView.addJavascriptInterface(bridge, "android");
	}

	/**
	 * 拼接网页地址，参数值按UTF-8编码
	 */
	private String getUrl() {
		// With feature androidHippo, action teacherLogList and params {a="1 2"}, the result is
		// <server>/androidHippo/teacherLogList.do?a=1+2, because URLEncoder turns the space into
		// +.
		StringBuffer url = new StringBuffer(ServerWebsite.getServerWebsite(getActivity()));
		url.append("/").append(feature).append("/").append(action).append(".do");
		if (params != null && !params.isEmpty()) {
			// The first pair is preceded by ? and each later pair by &. Pairs follow the map's
			// iteration order, and keys are appended without encoding.
			String separator = "?";
			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
					url.append(separator).append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				separator = "&";
			}
		}
		return url.toString();
	}

	/**
	 * 回到打开本页面的页面；从底部导航直接打开的页面（资源、应用中心）后退时退出程序，与其他导航页面相同
	 */
	@Override
	public void backPress() {
		// Targets are matched by class-name string, and each is created anew, so the earlier
		// screen's state is not kept.
		if ("HippoFragment".equals(fromFragment)) {
			replaceMainFragment(new HippoFragment());
		} else if ("CourseFragment".equals(fromFragment)) {
			replaceMainFragment(new CourseFragment());
		} else if ("ContactFragment".equals(fromFragment)) {
			replaceMainFragment(new ContactFragment());
		} else if ("TrainFragment".equals(fromFragment)) {
			replaceMainFragment(new TrainFragment());
		} else {
			// A null or unmatched fromFragment tells the analytics agent the process is ending,
			// then exits the VM.
			MobclickAgent.onKillProcess(getActivityContext());
			System.exit(-1);
		}
	}
}
