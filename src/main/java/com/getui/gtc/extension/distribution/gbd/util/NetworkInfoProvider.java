/*
 * Looks up NetworkInfo for one fixed network type through the system ConnectivityManager, offered
 * as an ObjectFunction.
 */
package com.getui.gtc.extension.distribution.gbd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.getui.gtc.extension.distribution.gbd.function.ObjectFunction;

/**
 * 网络信息提供者。
 */
final class NetworkInfoProvider implements ObjectFunction {

    // 要查询的网络类型
    final int networkType = 17;

    NetworkInfoProvider() {
    }

    private NetworkInfo queryNetworkInfo(Context ctx) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(this.networkType);
    }

    @Override
    public final Object apply(Object context) {
        // The argument must be a Context or the cast throws; getNetworkInfo can return null when
        // the device does not support type 17, and that null is passed back.
        final ConnectivityManager connMgr = (ConnectivityManager) ((Context) context).getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getNetworkInfo(this.networkType);
    }

}
