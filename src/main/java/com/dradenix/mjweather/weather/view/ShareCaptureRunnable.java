/*
 * Main-thread task posted by ShareBitmapPreparer that hands the prepared bitmap and the preparer's
 * listener to the preparer's WeatherAndShortView.
 */
package com.dradenix.mjweather.weather.view;

import com.dradenix.mjweather.weather.avatar.AvatarView;

/**
 * Runs on the main looper and passes the prepared avatar bitmap and the original listener to
 * captureShareBitmaps.
 */
class ShareCaptureRunnable implements Runnable {
    final AvatarView.AvatarBitmap bitmap;
    final ShareBitmapPreparer preparer;

    ShareCaptureRunnable(ShareBitmapPreparer shareBitmapPreparer, AvatarView.AvatarBitmap avatarBitmap) {
        this.preparer = shareBitmapPreparer;
        this.bitmap = avatarBitmap;
    }

    @Override
     public void run() {
        // Reads the view and listener through the preparer at run time, not when the task was
        // made.
        preparer.weatherAndShortView.captureShareBitmaps(bitmap, preparer.listener);
    }
}
