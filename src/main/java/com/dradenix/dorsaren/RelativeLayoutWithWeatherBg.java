/*
 * A RelativeLayout that acts as its own Picasso target for MJSceneManager's blur image URI.
 * Loading starts on attach and is cancelled on detach. Success installs the bitmap as this view's
 * background and removes the hosting Activity's window background. Failure installs a fixed solid
 * color instead.
 */
package com.dradenix.dorsaren;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class RelativeLayoutWithWeatherBg extends RelativeLayout implements Target {
    public RelativeLayoutWithWeatherBg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        ViewCompat.setBackground(this, new BitmapDrawable(getResources(), bitmap));
        // 设置 Activity 背景
        final Context context = getContext();
        // The instanceof check means that only a direct Activity context has its window background
        // cleared. A wrapper context keeps it.
        if (context != null && context instanceof Activity) {
            final Window window = ((Activity) context).getWindow();
            window.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        ViewCompat.setBackground(this, new ColorDrawable(0xFF011834));
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getBlurImageUri may build the scene's screen here on the UI thread. A thrown exception
        // is logged, so attaching the layout still succeeds.
        try {
            Picasso.with(getContext())
                    .load(MJSceneManager.getInstance().getBlurImageUri())
                    .into(this);
        } catch (Exception e) {
            MJLogger.logException("DetailBgImageView", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this cancel, a load finishing after detach would still set a background on the
        // removed view.
        Picasso.with(getContext()).cancelRequest(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public RelativeLayoutWithWeatherBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
