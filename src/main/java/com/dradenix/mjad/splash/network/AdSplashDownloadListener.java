/*
 * Callback pair through which the splash download reports whether the image file is ready.
 */
package com.dradenix.mjad.splash.network;

import com.dradenix.mjad.splash.data.AdSplash;

/**
 * 启动页广告下载监听器
 *
 */
public interface AdSplashDownloadListener {
    void onDownloadSuccess(AdSplash splash);

    void onDownloadFailed(AdSplash splash);
}
