/*
 * Receives Picasso's load events for one ImageView. The placeholder and error drawables go in as
 * they are, while a loaded bitmap is wrapped in a BitmapDrawable and then a faded-when-pressed
 * MJStateDrawable.
 */
package com.dradenix.tool.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dradenix.tool.AppDelegate;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that shows the loaded picture in the image view as an MJStateDrawable, so it
 * fades while pressed.
 */
public class MJStatePicassoTarget implements Target {

    private final ImageView imageView;

    public MJStatePicassoTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageDrawable(new MJStateDrawable(
                new BitmapDrawable(AppDelegate.getAppContext().getResources(), bitmap), MJStateDrawable.PRESSED_ALPHA));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // errorDrawable is null when the request set no error image, which clears the view, and
        // ImageUtils.request sets none when its placeholder is 0.
        imageView.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageDrawable(placeHolderDrawable);
    }
}
