/*
 * Opens the link extra in a full-screen WebView with JavaScript on, titled with the header_text
 * extra.
 */
package com.lorbeno.android.lorbeNo.classes;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "link" extra in a web view, titled with "header_text".
 */
public class WebLinkNew extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("header_text"));
        WebView webView = new WebView(this);
        // A WebViewClient keeps pages the user follows inside this view instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
