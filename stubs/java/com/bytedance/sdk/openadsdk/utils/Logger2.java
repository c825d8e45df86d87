/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk) beyond the classes the app holds, which no registry serves: only the members the app calls; it never fills an ad. */
package com.bytedance.sdk.openadsdk.utils;

import android.util.Log;

public class Logger2 {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
