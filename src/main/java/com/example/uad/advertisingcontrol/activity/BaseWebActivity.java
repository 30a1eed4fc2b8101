/*
 * Full-screen WebView that loads the URL from the intent extra and steps back through page history
 * before leaving.
 */
package com.example.uad.advertisingcontrol.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：显示 extra URlDATABUNDLE 给出的地址，页内链接仍在这里打开
 */
public class BaseWebActivity extends AppCompatActivity {
    public static final String URLDATABUNDLE = "URlDATABUNDLE";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks in this WebView instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(URLDATABUNDLE));
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page until the history is empty, then closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
