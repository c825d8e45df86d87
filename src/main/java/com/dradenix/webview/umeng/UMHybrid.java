/*
 * Forwards web page views and events to Umeng's MobclickAgent. onPageChanged keeps the url of the
 * page being counted in one static field, ending the previous page before starting the new one.
 * shouldOverrideUrlLoading parses "umeng:" links as a JSON call and reports the call's first
 * argument as an event id.
 */
package com.dradenix.webview.umeng;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dradenix.tool.log.MJLogger;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page statistics of web pages through Umeng: each page shown is counted as a page, and the
 * page's "umeng:" links ({"functionName":"onEvent","arguments":[eventId]}) count events.
 */
public class UMHybrid {

    private static final String SCHEME = "umeng:";
    private static String currentPage;

    public static void onPageChanged(String url) {
        // Empty urls and a repeat of the current url are ignored, so the same page is never
        // started twice in a row.
        if (TextUtils.isEmpty(url) || url.equals(currentPage)) {
            return;
        }
        if (currentPage != null) {
            MobclickAgent.onPageEnd(currentPage);
        }
        currentPage = url;
        MobclickAgent.onPageStart(url);
    }

    public static void onPageFinished(WebView view, String url) {
        onPageChanged(url);
    }

    /** True when the link was a statistics call of the page (and is handled here). */
    public static boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        try {
            // The text after the scheme is URL-decoded before parsing; a link that is not valid
            // JSON, or any other failure, is logged and the link still counts as handled.
            JSONObject call = new JSONObject(Uri.decode(url.substring(SCHEME.length())));
            JSONArray args = call.optJSONArray("arguments");
            if ("onEvent".equals(call.optString("functionName")) && args != null && args.length() > 0) {
                MobclickAgent.onEvent(view.getContext(), args.getString(0));
            }
        } catch (Exception e) {
            MJLogger.e("UMHybrid", e);
        }
        return true;
    }
}
