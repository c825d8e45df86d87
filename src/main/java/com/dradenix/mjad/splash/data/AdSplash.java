/*
 * Own splash ad data that adds a decoded bitmap to the video fields.
 */
package com.dradenix.mjad.splash.data;

import android.graphics.Bitmap;

/**
 * 开屏
 */
public class AdSplash extends AdSplashVideo {
    public Bitmap bitmap;
}
