/*
 * Activity that loads the full URL from the webUrl intent extra into a WebView configured by
 * WebViewFragment.setUpWebView; the banner back button finishes the activity. Scan results
 * carrying QRCODE_SIGN_IN return to onActivityResult. The scanned address is opened in this same
 * WebView only when it belongs to the configured server.
 */
package com.fendario.dafc.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.fendario.config.ServerWebsite;
import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.JavaScriptinterface;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.util.customWidget.BannerWidget;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 应用中心、待办打开的网页（webUrl），网页可调用JavaScriptinterface（关闭、扫码签到等）
 */
public class AppWebView extends BaseActivity {
	/**
	 * JavaScriptinterface.qrcodeSignIn 打开扫码的请求码
	 */
	public static final int QRCODE_SIGN_IN = 333;
	private WebView webView;
	private BannerWidget bannerWidget;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		bannerWidget = (BannerWidget) findViewById(R.id.bannerWidgetId);
		bannerWidget.getImageId().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		WebViewFragment.setUpWebView(webView, new JavaScriptinterface(this, bannerWidget, handler,
				getCurrentUserKey(), webView));
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
	}

	/**
	 * 扫码签到的结果：本平台的地址加上用户和定位信息后在本页打开，其他地址不打开
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a result with no data such as a cancelled scan, and an intent with
		// no extras are all ignored.
		if (requestCode != QRCODE_SIGN_IN || data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
			String result = bundle.getString(CodeUtils.RESULT_STRING);
			if (MyAppFragment.isSameSite(result, ServerWebsite.getCustomServerWebsite(this))) {
				// The values are appended with & and without URL encoding, so the scanned address
				// must already carry a query string: <server>/x.do?id=5 becomes
				// <server>/x.do?id=5&userKey=…&latitude=…&longitude=…&address=….
				result += "&userKey=" + getCurrentUserKey()
						+ "&latitude=" + MainFrameActivity.getLatitude()
						+ "&longitude=" + MainFrameActivity.getLongitude()
						+ "&address=" + MainFrameActivity.getAddress();
				webView.loadUrl(result);
			} else {
				Toast.makeText(this, "解析失败,请稍后重试!", Toast.LENGTH_LONG).show();
			}
		} else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
			Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
		}
	}
}
