/*
 * Callbacks a points mall web page sends to its host: loaded, failed, and a request to refresh
 * locally.
 */
package com.dradenix.credit;

import android.webkit.WebView;

/**
 * Events of a points mall page.
 */
public interface CreditsH5Listener {
    void onPageFinished(WebView webView, String url);

    void onPageError(WebView webView, String url);

    /**
     * The page asked, through the duiba_app bridge, to refresh the given url.
     */
    void onLocalRefresh(WebView webView, String url);
}
