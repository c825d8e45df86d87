/*
 * Holds static helpers for the HTTPDNS package.
 */
package com.dradenix.httpdns;

import android.text.TextUtils;

/**
 * HTTPDNS helpers.
 */
class Tools {

    /**
     * Behind a proxy the proxy resolves the hosts, so every host skips HTTPDNS.
     */
    static boolean shouldDegradeAll() {
        // Any non-empty proxy host set in this system property turns the result true.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
