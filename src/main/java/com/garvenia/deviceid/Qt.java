/*
 * Keeps one process-wide volatile flag, written by isAllowNetworkConnections, that says whether
 * network use is allowed.
 */
package com.garvenia.deviceid;

import android.content.Context;

/**
 * Description: 设备标识SDK的开关：是否允许联网
 */
final class Qt {
    private static volatile boolean sAllowNetworkConnections;

    static void isAllowNetworkConnections(Context context, boolean allow) {
        sAllowNetworkConnections = allow;
    }
}
