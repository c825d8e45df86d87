/*
 * Receiver that, on a connectivity-change broadcast with an active network, calls
 * onNetworkChange(true) on the NetworkManager singleton; other actions are ignored.
 */
package com.dradenix.httpdns.nettype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * 获取 NetworkInfo
     *
     * @param context 上下文
     * @return 返回 NetworkInfo，无法获取时为 null
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        // Null is returned when context or the connectivity service is absent, and onReceive
        // treats that the same as having no active network.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetworkInfo networkInfo;
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            networkInfo = getNetworkInfo(context);
            // With no active network, for example after going offline, nothing is notified.
            if (null == networkInfo) {
                return;
            }
            // Guards against getInstance() returning null before calling it a second time.
            if (NetworkManager.getInstance() != null) {
                NetworkManager.getInstance().onNetworkChange(true);
            }
        }
    }
}
