/*
 * Tracks the current network as one string: init builds the single instance and reads the network
 * once, and each later call to onNetworkChange reads it again.
 */
package com.dradenix.httpdns.nettype;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Knows the current network (sp): "wifi", the mobile operator code, or "unknown". HTTPDNS answers
 * are cached per sp.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private final Context context;
    /**
     * Volatile so a value written in onNetworkChange is seen by readers on other threads.
     */
    private volatile String sp;

    private NetworkManager(Context context) {
        this.context = context;
        onNetworkChange(true);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
    }

    /**
     * Null until init has run.
     */
    public static NetworkManager getInstance() {
        return instance;
    }

    public String getSp() {
        return sp;
    }

    /**
     * Not connected or no active network gives unknown, wifi gives wifi, and any other network
     * gives the operator code, or mobile when the phone reports none.
     */
    public void onNetworkChange(boolean connected) {
        String value = "unknown";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (connected && info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            value = "wifi";
        } else if (connected && info != null) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephony == null ? null : telephony.getNetworkOperator();
            value = TextUtils.isEmpty(operator) ? "mobile" : operator;
        }
        sp = value;
    }
}
