/*
 * Receives broadcasts without acting on them: onReceive has an empty body, and the class is
 * Serializable.
 */
package com.dradenix.mjweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class UnusualWeatherReceiver extends BroadcastReceiver implements Serializable {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
