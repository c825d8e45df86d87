/*
 * Displays a page in an in-app WebView with a title bar; both come from the launching intent's
 * target_url and title extras.
 */
package com.dradenix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 隐私WebView
 */
@SuppressLint("MissingInflatedId")
public class PrivacyWebActivity extends Activity{

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        String targetUrl = intent.getStringExtra("target_url");
        String title = intent.getStringExtra("title");

        TextView titleView = findViewById(R.id.title);
        webView = findViewById(R.id.webview);
        titleView.setText(title);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is turned on so that script-driven pages render and run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(targetUrl);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
