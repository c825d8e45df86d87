/*
 * Fetches string-to-string configuration maps from the dyc ConfigStore for an Android Context, by
 * the store name held in a ConfigRequest or by a plain key string.
 */
package com.getui.gtc.extension.distribution.gbd.config;

import android.content.Context;

import com.getui.gtc.dyc.store.ConfigStore;

import java.util.Map;

public final class DycConfigLoader {

    /**
     * Reads request.store as the name to look up, so a null request throws NullPointerException
     * before ConfigStore is reached.
     */
    private static Map<String, String> loadConfig(Context context, ConfigRequest request) {
        return ConfigStore.getConfig(context, request.store);
    }

    /**
     * Makes the same ConfigStore.getConfig call as loadConfig, but takes the name directly instead
     * of reading it from a ConfigRequest.
     */
    private static Map<String, String> loadConfigByKey(Context context, String key) {
        return ConfigStore.getConfig(context, key);
    }
}
