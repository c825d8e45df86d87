/*
 * Serves as a Picasso Target, turning a loaded bitmap into this button's background. When both
 * adId and adPosition are set, it reports the start and end of the image request to AdStatistics.
 * A failed load changes nothing.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.dradenix.mjad.statistics.AdStatistics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoButton extends Button implements Target {
    /**
     * -1 marks no ad position; together with an empty adId it switches off both statistics calls.
     */
    private int adPosition = -1;
    private String adId;

    public PicassoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PicassoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (!TextUtils.isEmpty(adId) && adPosition != -1) {
            AdStatistics.getInstance().setShowTypeThree(adId, adPosition);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap is set as the background, so it stretches to the button's size.
        setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        if (!TextUtils.isEmpty(adId) && adPosition != -1) {
            // The load time is stamped with the wall-clock time at the moment of the callback.
            AdStatistics.getInstance().endImgRequest(adId, adPosition, System.currentTimeMillis());
        }

    }

    /**
     * A failed load leaves the current background and statistics untouched.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

}
