/*
 * Reports whether a dot id has been stored in the log config preferences; the default of -1 stands
 * for none stored.
 */
package com.dradenix.statistics.fliter;

import android.content.Context;

public class FilterConfigHelper {
    FilterConfigHelper() {
    }

    boolean hasDotId(Context context) {  //判断是否已经请求过dotid,未请求过的不过滤
        LogConfigPreferences logConfigPreferences = new LogConfigPreferences(context);
        return -1 != logConfigPreferences.getLong(LogConfigPreferences.Key.DOT_ID, -1L);
    }
}
