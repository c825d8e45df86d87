/*
 * Works on link strings for a BridgeWebView shown in an activity. parseParams splits a url's query
 * into a map, and loadClientUrl appends platform and version parameters before loading. Two static
 * checks classify a url and a project name by a case-insensitive match.
 */
package com.dradenix.webview.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.bridge.BridgeWebView;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reading and completing the links a web page opens: query parameters, links that ask for the
 * client's parameters ("appkey=client"), and the page kinds that share differently.
 */
public class ManageUrl {

    private final Activity activity;
    private final BridgeWebView webView;

    public ManageUrl(Activity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** The query parameters of the url, name to value. */
    public HashMap<String, String> parseParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url);
        // Opaque uris such as "mailto:" links have no query that can be read, and
        // getQueryParameterNames throws on them, so they give an empty map.
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            // When a name repeats, getQueryParameter gives its first value, so "?a=1&a=2" maps a
            // to 1.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** Loads the link with the client's platform and version added. */
    public void loadClientUrl(BridgeWebView view, String url) {
        // Parameters are appended, not replaced, so a url that already carries a version parameter
        // ends up with two of them.
        String clientUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("version", DeviceTool.getVersionName())
                .appendQueryParameter("version_code", String.valueOf(DeviceTool.getVersionCode()))
                .build().toString();
        (view != null ? view : webView).loadUrl(clientUrl);
    }

    public static boolean isSnapScreenUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).contains("snapscreen");
    }

    public static boolean isCloudProject(String project) {
        return project != null && project.toLowerCase(Locale.US).startsWith("cloud");
    }
}
