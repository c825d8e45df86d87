/*
 * Shows the typhoon history web page in a WebView; onCreateView loads it, and every reload loads
 * it again.
 */
package com.dradenix.mjweather.typhoon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The history tab of the typhoon screen: the server's page of past typhoons.
 */
public class HistoryTabFragment extends BaseTabFragment {

    public static final String HISTORY_URL = "https://show.api.dradenix.com/typhoon/history";
    private WebView webView;

    public static HistoryTabFragment newInstance() {
        return new HistoryTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_typhoon_history, container, false);
        webView = (WebView) view.findViewById(R.id.wv_typhoon_history);
        // Setting a WebViewClient keeps links opening inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        reload();
        return view;
    }

    @Override
    public void reload() {
        // Before the view exists there is nothing to load into, so reload does nothing.
        if (webView != null) {
            webView.loadUrl(HISTORY_URL);
        }
    }
}
