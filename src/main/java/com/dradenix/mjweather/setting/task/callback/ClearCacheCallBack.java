/*
 * Callback interface whose single method, onCacheCleared, takes no arguments.
 */
package com.dradenix.mjweather.setting.task.callback;

public interface ClearCacheCallBack {

    void onCacheCleared();
}
