/*
 * Caches the screen height in pixels in a static field after the first successful lookup, so later
 * calls skip the WindowManager query; init only triggers that first lookup.
 */
package com.dradenix.multiplestatuslayout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * @funcDes 工具类
 */
class Utils {
    private static int cachedScreenHeight = 0;

    /**
     * Measures and caches the screen height once the layout is created.
     */
    public static void init(Context context) {
        getScreenHeight(context);
    }

    /**
     * 获取屏幕高度,优先使用缓存
     */
    public static int getScreenHeight(Context context) {
        // Zero means nothing is cached yet.
        if (cachedScreenHeight != 0) {
            return cachedScreenHeight;
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The fallback of 1080 is returned but not cached, so the next call queries the
            // display again.
            if (windowManager == null || windowManager.getDefaultDisplay() == null) {
                //屏幕高度获取失败，取默认值
                return 1080;
            }
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            cachedScreenHeight = outMetrics.heightPixels;
            return cachedScreenHeight;
        }
    }
}
