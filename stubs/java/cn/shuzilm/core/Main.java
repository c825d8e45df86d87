package cn.shuzilm.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Shuzilm device-id SDK (no registry serves it): keeps what the app hands it
 * and sends nothing anywhere.
 */
public class Main {
    private static final Map<String, String> sData = new HashMap<>();

    public static void init(Context context, String key) {
    }

    public static void setData(String key, String value) {
        sData.put(key, value);
    }

    public static String getQueryID(Context context, String channel, String message) {
        return null;
    }
}
