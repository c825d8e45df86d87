/*
 * One animated layer: frame file paths in play order, an on-screen rect in device pixels, and a
 * loop flag.
 */
package com.dradenix.dorsaren.framead;

import android.graphics.RectF;

import java.util.List;

/**
 * 帧动画信息.
 */
public class AdAnimationLayer {
    public List<String> framePaths;
    public RectF bounds;
    public boolean loop;
}
