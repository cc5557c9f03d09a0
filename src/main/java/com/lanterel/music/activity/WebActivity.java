/*
 * Opens a URL in a WebView with the title on the toolbar. startActivity packs the url and title
 * into the intent, and onCreate reads them back after setContentView has bound mWebView. Back
 * steps through the page history before closing, and the WebView is destroyed with the activity.
 */
package com.lanterel.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanterel.music.R;
import com.lanterel.music.utils.binding.Bind;

/**
 * 网页（如 MV 播放页）：WebView 打开 url，标题显示在工具栏。
 */
public class WebActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    @Bind(R.id.webview)
    private WebView mWebView;

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // mWebView was bound by @Bind inside setContentView, so it can be used from here on.
        setLeftTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this page instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * Back goes back in the page history first.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity is being torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
