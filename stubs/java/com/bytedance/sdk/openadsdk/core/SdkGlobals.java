/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk) beyond the classes the app holds, which no registry serves: only the members the app calls; it never fills an ad. */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.config.ConfigCallback;

public class SdkGlobals {
    private static Context sContext;
    private static ConfigCallback sConfigCallback;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static ConfigCallback getConfigCallback() {
        return sConfigCallback;
    }
}
