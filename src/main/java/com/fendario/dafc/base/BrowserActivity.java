/*
 * Shows a web page in a WebView, taking the address from the "browserUrl" intent extra and closing
 * from the banner's back image. onCreate loads the URL and configures the view with JavaScript,
 * DOM storage, databases, zoom controls and a wide viewport. BrowserWebViewClient keeps every
 * followed link inside the same WebView and refuses pages with certificate errors. The back key
 * walks the WebView history before closing, and onDestroy tears the view down.
 */
package com.fendario.dafc.base;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fendario.dafc.R;
import com.fendario.util.customWidget.BannerWidget;

public class BrowserActivity extends AppCompatActivity {

    private WebView browserWebView;
    private BannerWidget bannerWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        browserWebView = (WebView) findViewById(R.id.browserWebView);
        Bundle bundle = getIntent().getExtras();
        // An absent extra loads the empty string.
        String url = bundle.getString("browserUrl", "");
        browserWebView.loadUrl(url);
        bannerWidget = (BannerWidget) findViewById(R.id.linkedBanner);
        ImageView backId = bannerWidget.getImageId();
        backId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        browserWebView.setWebViewClient(new BrowserWebViewClient());
        WebSettings webSettings = browserWebView.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // Turns off the WebView's own password saving for forms on loaded pages.
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//https页面不加载其中的http内容
        }

    }

    class BrowserWebViewClient extends WebViewClient {

        /**
         * Both overloads load the target in this view and return true to mark the navigation as
         * handled, so followed links stay inside this WebView. The request-based overload is
         * called on newer platform releases and the string overload on older ones.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        /**
         * onPageStarted and onPageFinished only forward to the base class.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();//证书错误时不加载页面
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back in the WebView history when possible and otherwise closes the
        // activity. Returning true in both branches keeps the key from reaching the default
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(browserWebView.canGoBack()) {
                browserWebView.goBack();
            }
            else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and emptied before destroy(), so the destroyed
        // view is no longer part of the layout; super.onDestroy runs last.
        if (browserWebView != null) {
            ViewGroup parent = (ViewGroup) browserWebView.getParent();
            if (parent != null) {
                parent.removeView(browserWebView);
            }

            browserWebView.removeAllViews();
            browserWebView.destroy();
        }
        super.onDestroy();
    }
}
