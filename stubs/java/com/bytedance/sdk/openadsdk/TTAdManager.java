/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk) beyond the classes the app holds, which no registry serves: only the members the app calls; it never fills an ad. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.AppManager;

public class TTAdManager {
    private final TTGlobalAppDownloadController downloadController = new TTGlobalAppDownloadController();

    public TTAdManager setName(String name) {
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        return this;
    }

    public TTAdManager setGlobalAppDownloadListener(TTGlobalAppDownloadListener listener) {
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        return this;
    }

    public TTAdManager setAppId(String appId) {
        AppManager.getInstance().setAppId(appId);
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public TTGlobalAppDownloadController getGlobalAppDownloadController(Context context) {
        return downloadController;
    }
}
