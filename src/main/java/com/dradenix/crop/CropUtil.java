/*
 * Two static helpers for the crop screens: closing a stream while swallowing close failures, and
 * turning a bitmap into a new one.
 */
package com.dradenix.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screens.
 */
public class CropUtil {
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // Only IOException is swallowed; runtime exceptions from close still propagate.
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A new bitmap turned clockwise by degrees; the source is recycled. 0 gives the source back.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, so the source is recycled only when a new
        // bitmap came out.
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }
}
