/*
 * Builds progress tags for uploads and downloads from the last segment of a request path, cut
 * before the last "?". Example: "a/b/file.zip?x=1" gives "request-download-file.zip". A path
 * without "/", or with "?" only before the last "/", gets no suffix; "a/" gives
 * "request-download-".
 */
package com.dradenix.requestcore;

import android.text.TextUtils;

public class TagHelper {

    private static String extractPathSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.contains("/") && !path.contains("?")) {
            int start = path.lastIndexOf("/") + 1;
            int end = path.length();
            if (start <= end) {
                return "-" + path.substring(start, end);
            }
        } else if (path.contains("/") && path.contains("?")) {
            int start = path.lastIndexOf("/") + 1;
            int end = path.lastIndexOf("?");
            if (start <= end) {
                return "-" + path.substring(start, end);
            }
        }
        return "";
    }

    public static String downloadTag(String path) {
        return "request-download".concat(extractPathSuffix(path));
    }

    public static String uploadTag(String path) {
        return "request-upload".concat(extractPathSuffix(path));
    }

}
