/*
 * Holds the settings for a share image: a bitmap, a colour resource, a Uri, a flag, a text and an
 * optional drawable resource. Every value except the drawable is fixed at construction; the
 * drawable can only be set later. The second group of getters only forwards to the first under
 * other names, so both names always report the same field.
 */
package com.dradenix.share.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

public class ShareImageControl {
    private Bitmap bitmap;
    private Uri uri;
    private String text;
    /**
     * -1 marks "no resource". The four-argument constructor leaves colorRes at this value.
     */
    private int colorRes = -1;
    /**
     * Stays -1 until setDrawableRes or setQrCodeRes is called; hasDrawableRes tests against this
     * sentinel.
     */
    private int drawableRes = -1;
    private boolean enabled;

    public ShareImageControl(Bitmap bitmap, @ColorRes int colorRes, Uri uri, boolean enabled, String text) {
        this.colorRes = colorRes;
        this.uri = uri;
        this.bitmap = bitmap;
        this.enabled = enabled;
        this.text = text;
    }


    public int getColorRes() {
        return colorRes;
    }

    /**
     * True when there is no usable bitmap (null or already recycled) or the text is null or empty.
     * The uri and resource fields are not checked.
     */
    public boolean isInvalid() {
        return bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(text);
    }

    @DrawableRes
    public int getDrawableRes() {
        return drawableRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public String getText() {
        return text;
    }

    public boolean hasDrawableRes() {
        return drawableRes != -1;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Same as the other constructor but without a colour, so getColorRes and getBackgroundResource
     * return -1.
     */
    public ShareImageControl(Bitmap bitmap, Uri uri, boolean enabled, String text) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.enabled = enabled;
        this.text = text;
    }

    public int getBackgroundResource() {
        return getColorRes();
    }

    public Uri getBlurUri() {
        return getUri();
    }

    public boolean isWhiteTheme() {
        return isEnabled();
    }

    public String getSavePath() {
        return getText();
    }

    public boolean hasCustomQrResource() {
        return hasDrawableRes();
    }

    public int getCustomQrResource() {
        return getDrawableRes();
    }

    public void setQrCodeRes(int drawableRes) {
        setDrawableRes(drawableRes);
    }
}
