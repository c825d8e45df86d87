/*
 * Receives loading progress as a fraction from 0 to 1.
 */
package com.dradenix.mjweather.shorttimedetail.model;

import androidx.annotation.FloatRange;

public interface CacheListener {
    void onProgress(@FloatRange(from = 0, to = 1) float progress);
}
