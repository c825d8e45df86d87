/*
 * Only CONNECTIVITY_ACTION broadcasts are acted on; a null intent or any other action is ignored.
 * The posted event carries no connection state, so subscribers must read the current network state
 * themselves.
 */
package com.dradenix.mjad.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradenix.bus.Bus;

/**
 * Tells the ad views that the network changed, so video ads can stop or resume playing.
 */
public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Bus.getInstance().post(new NetWorkChangeEvent());
        }
    }
}
