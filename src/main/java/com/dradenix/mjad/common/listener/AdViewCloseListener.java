/*
 * A single callback, fired when the user dismisses an ad.
 */
package com.dradenix.mjad.common.listener;

/**
 * Told when the user closes an ad; the argument names what was closed (the ad's key or position).
 */
public interface AdViewCloseListener {
    void onAdViewClose(String key);
}
