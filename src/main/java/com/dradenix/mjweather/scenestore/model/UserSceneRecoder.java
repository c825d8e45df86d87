/*
 * Keeps one theme id per key in the private "UserScene" SharedPreferences file, for
 * restoreUserScene to read back later.
 */
package com.dradenix.mjweather.scenestore.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录用户的使用的皮肤，用于后续恢复
 */
public class UserSceneRecoder {
    private static String preferenceName = "UserScene";

    String getScene(Context context, String user) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // An absent key yields an empty string, which restoreUserScene treats as nothing to
        // restore.
        String sceneName = preferences.getString(user, "");
        return sceneName;
    }

    public void saveScene(Context context, String user, String scene) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // apply writes asynchronously, so the call returns before the value reaches disk.
        preferences.edit().putString(user, scene).apply();
    }
}
