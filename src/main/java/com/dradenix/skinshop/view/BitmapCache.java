/*
 * Declares a soft-reference subclass for Bitmap values and a constructor that creates a map and a
 * reference queue without storing either, so an instance keeps no state.
 */
package com.dradenix.skinshop.view;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache {

    private static class MySoftRef extends SoftReference<Bitmap> {

        protected MySoftRef() {
            super(null);
        }
    }

    public BitmapCache() {
        new HashMap<String, SoftReference<Bitmap>>();
        new ReferenceQueue<Bitmap>();
    }
}
