package com.dradenix.mjad.tab;

/**
 * Callback that receives a local path once the top image has loaded.
 */
public interface LoadAdTabTopListener {
    void onTopImageLoaded(String imagePath);
}
