/*
 * Logs the package named by each broadcast together with the stored tutorial-app value, creating
 * the preference object lazily.
 */
package com.dradenix.mjweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.tool.log.MJLogger;

public class PackageReceiver extends BroadcastReceiver {
    private UserGuidePrefence userGuidePrefence;

    public PackageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        if (userGuidePrefence == null) {
            userGuidePrefence = new UserGuidePrefence();
        }
        // Drops the first 8 characters, the length of the "package:" prefix; a null data string
        // yields an empty name.
        String packageName = (intent.getDataString() != null ? intent.getDataString().substring(8)
                : "");
        MJLogger.d("PackageReceiver", "onReceive:" + packageName + ":" + userGuidePrefence.getTutorialApp()+":");
    }
}
