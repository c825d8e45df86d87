/*
 * Hands out the TTAdManager from TTAdManagerFactory and configures it once through a static flag
 * guarded by double-checked locking. doInit sets the display name, landing-page theme,
 * notification and lock-screen behaviour, a global download listener and the direct-download
 * network types.
 */
package com.dradenix.mjad.third;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.dradenix.mjad.download.TouTiaoAppDownloadStatusListener;

/**
 * 可以用一个单例来保存TTAdManager实例，在需要初始化sdk的时候调用
 */
public class TTAdManagerHolder {

    /**
     * Set only after doInit completes, so the configuration runs at most once per loaded class.
     */
    private static boolean sInit;

    private static void doInit( TTAdManager ttAdManager, Context context) {
        ttAdManager.setName("天气")
                .setTitleBarTheme(1)//落地页主题
                .setAllowShowNotifiFromSDK(true) //是否允许sdk展示通知栏提示
                .setAllowLandingPageShowWhenScreenLock(false) //是否允许落地页在息屏时展示
                .setGlobalAppDownloadListener(new TouTiaoAppDownloadStatusListener(context))
                .setDirectDownloadNetworkType(4, 5);
    }

    public static TTAdManager getManager(Context context) {
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
        // The outer check skips locking once configured; the inner check stops a second waiting
        // thread from running doInit again.
        if (!sInit) {
            synchronized (TTAdManagerHolder.class) {
                if (!sInit) {
                    // The download listener keeps the context of the first call; LoadTouTiaoAd
                    // passes the application context here.
                    doInit(ttAdManager, context);
                    sInit = true;
                }
            }
        }

        return ttAdManager;
    }

}
