/*
 * Callback interface with one method that hands its implementer a String result.
 */
package com.dradenix.mjweather.setting.task.callback;

public interface MemoryCallBack {

    void onMemoryResult(String result);
}
