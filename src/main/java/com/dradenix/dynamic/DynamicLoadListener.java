/*
 * Callback run once a requested resource type is verified as usable.
 */
package com.dradenix.dynamic;

/**
 * 动态加载回调
 */
public interface DynamicLoadListener {
    void onTypeLoaded(DynamicLoadType type);
}
