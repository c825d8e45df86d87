/*
 * Wraps one shared static Gson instance; callers must cast the returned Object to classOfT
 * themselves.
 */
package com.dradenix.mjweather.feed.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Object fromJson(String json, Class<?> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
