/*
 * Opens the "rendazo_location" preferences once, through the application context, and keeps them
 * in a static field.
 */
package com.rendazo.location.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 定位信息采集的配置存储，使用前先 init
 */
public class SPUtil {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // Later calls and null contexts are ignored, so the first non-null context decides.
        if (sPreferences == null && context != null) {
            sPreferences = context.getApplicationContext().getSharedPreferences("rendazo_location", Context.MODE_PRIVATE);
        }
    }
}
