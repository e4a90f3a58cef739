/*
 * Opens the "URL" extra in the layout's WebView with JavaScript enabled. A plain WebViewClient
 * keeps link navigation inside the view instead of handing it to another app.
 */
package com.wellaren.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.myanmar.internet.R;

/**
 * Shows the page of its "URL" extra, following the page's links in place.
 */
public class WebBrowserActivity extends AppCompatActivity {
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_toolbar);
        WebView webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a tapped link would be offered to an external browser instead
        // of loading here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
