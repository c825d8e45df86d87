/*
 * Adapts the avatar view's prepare-share callback to WeatherAndShortView.captureShareBitmaps. Each
 * prepared bitmap becomes a ShareCaptureRunnable posted to the main looper. That runnable carries
 * this preparer, and so the view and listener given at construction.
 */
package com.dradenix.mjweather.weather.view;

import android.os.Handler;
import android.os.Looper;

import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.mjweather.weather.control.MJWhetherViewControl;

/**
 * Once the avatar bitmap is ready, moves capturing the share bitmaps onto the main thread, since
 * the callback may come from another thread.
 */
class ShareBitmapPreparer implements AvatarView.PrepareShareListener {
    final MJWhetherViewControl.ShareBitmapsListener listener;
    final WeatherAndShortView weatherAndShortView;

    ShareBitmapPreparer(WeatherAndShortView weatherAndShortView, MJWhetherViewControl.ShareBitmapsListener shareBitmapsListener) {
        this.weatherAndShortView = weatherAndShortView;
        this.listener = shareBitmapsListener;
    }

    @Override
    public void onPrepared(AvatarView.AvatarBitmap avatarBitmap) {
        // A new main-looper Handler is made on each call; the capture runs later and never inside
        // this callback.
        new Handler(Looper.getMainLooper()).post(new ShareCaptureRunnable(this, avatarBitmap));
    }
}
