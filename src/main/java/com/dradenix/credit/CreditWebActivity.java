/*
 * Loads a page in an in-app WebView with JavaScript on. The Chrome client copies each page title
 * into the title bar and shows the status layout's content once loading reaches 100. Back walks
 * the WebView history before it leaves the activity.
 */
package com.dradenix.credit;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradenix.base.MJActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.titlebar.MJTitleBar;

/**
 * The points mall: shows the page of the "url" extra in a CreditWebView, titled by the page.
 */
public class CreditWebActivity extends MJActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjcredit_activity_credit_sign);
        final MJTitleBar titleBar = (MJTitleBar) findViewById(R.id.title_layout);
        final MJMultipleStatusLayout statusLayout = (MJMultipleStatusLayout) findViewById(R.id.view_status_layout);
        webView = (WebView) findViewById(R.id.credit_sign_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBar.setTitleText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the report of 100 switches the layout, so a page that never finishes leaves
                // the layout in whatever state it started.
                if (newProgress == 100) {
                    statusLayout.showContentView();
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // A missing or empty "url" extra closes the activity at once, so the clients set above
        // never see a page.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in the WebView first; only when there is no earlier
        // page does it close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
