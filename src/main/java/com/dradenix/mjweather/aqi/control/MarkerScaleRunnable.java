/*
 * Grows a marker's icon from nothing to a target size over 300 ms. Each run turns the time since
 * startTime (on the uptimeMillis clock) into an interpolated fraction, scales the stored bitmap by
 * it and sets the result as the icon. It reposts itself on the handler every 16 ms until the
 * fraction reaches 1. All fields must be set before the first post.
 */
package com.dradenix.mjweather.aqi.control;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;

import java.util.List;

class MarkerScaleRunnable implements Runnable {
    long startTime;
    Interpolator interpolator;
    int targetWidth;
    Marker marker;
    Bitmap bitmap;
    int targetHeight;
    Handler handler;


    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float t = elapsed / (float) 300;
        float v = interpolator.getInterpolation(t);

        // Clamped so an interpolator that overshoots never scales past the target size.
        if (v > 1f) {
            v = 1f;
        }
        int width = (int) (v * targetWidth);
        int height = (int) (v * targetHeight);
        // Zero sizes are skipped because createScaledBitmap needs positive dimensions.
        if (width > 0 && height > 0) {
            List<BitmapDescriptor> icons = marker.getIcons();
            if (null != icons && !icons.isEmpty()) {
                BitmapDescriptor des = icons.get(0);
                Bitmap bitmap = des.getBitmap();
                if (null != bitmap) {
                    bitmap.isRecycled();
                }
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, width, height, true);
            BitmapDescriptor bf = BitmapDescriptorFactory.fromBitmap(scaledBitmap);
            marker.setIcon(bf);
        }

        if (v < 1.0) {
            handler.postDelayed(this, 16);
        }
    }
}
