/*
 * Shows a fixed web page for finding a server address, with JavaScript on and a
 * JavaScriptinterface object exposed to the page as "android". Links to the same host load in
 * place, links to other hosts go to an outside app, and pages with certificate errors are
 * cancelled. The banner image opens ModifyServerWebsite without finishing this screen.
 */
package com.fendario.dafc.base;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.JavaScriptinterface;
import com.fendario.dafc.R;
import com.fendario.util.customWidget.BannerWidget;

public class SearchServerWebsite extends BaseActivity {

	private WebView webviewId;

	/**
	 * Created with the activity on the main thread and handed to the JavaScript bridge.
	 */
	public Handler handler = new Handler();

	private BannerWidget bannerWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_server);
		webviewId = (WebView) findViewById(R.id.serverwebId);
		webviewId.loadUrl("http://dl.vendor.example/appDownload/kehuServerInfo.html");
		webviewId.setWebViewClient(new MyWebViewClient());
		bannerWidget = (BannerWidget) findViewById(R.id.bannerId);
		// The bridge receives this activity, the banner, the handler, the current user key and the
		// WebView itself.
		webviewId.addJavascriptInterface(new JavaScriptinterface(this, bannerWidget, handler, this.getCurrentUserKey(), webviewId), "android");

		bannerWidget.getImageId().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(SearchServerWebsite.this, ModifyServerWebsite.class);
				startActivity(intent);
			}
		});
		// JavaScript, DOM storage and the database are switched on for the page, zoom controls are
		// shown, and password saving is switched off.
		WebSettings webSettings = webviewId.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(true); 

		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSavePassword(false);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public static class MyWebViewClient extends WebViewClient {
		 @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 // Links to another site open in the browser, away from the "android" bridge
		 if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
			 view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			 return true;
		 }
		 // Same-host links load in this view, and returning true tells the WebView the load was
		 // handled.
		 view.loadUrl(url);
		 return true;
		 }
 
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			 // Refuse pages whose certificate cannot be verified
			 handler.cancel();
		}
	 
		 

	}
}
