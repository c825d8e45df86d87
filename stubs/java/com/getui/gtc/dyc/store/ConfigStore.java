package com.getui.gtc.dyc.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Getui SDK's dynamic config store: the values kept in the app's preferences
 * file of that name.
 */
public class ConfigStore {
    public static Map<String, String> getConfig(Context context, String store) {
        Map<String, String> config = new HashMap<>();
        for (Map.Entry<String, ?> e : context.getSharedPreferences("gtc_" + store, Context.MODE_PRIVATE).getAll().entrySet()) {
            config.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return config;
    }
}
