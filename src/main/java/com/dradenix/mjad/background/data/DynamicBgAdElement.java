/*
 * Describes one animation layer: frame folder, frame count, drawing bounds and looping.
 */
package com.dradenix.mjad.background.data;

import android.graphics.RectF;

public class DynamicBgAdElement {
    public String framePath;
    public RectF bounds;
    public int frameCount;
    public boolean loop = false;
}
