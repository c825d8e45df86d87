/*
 * Flat, serializable share payload for one channel, built by ShareContentConfig.getRealContent and
 * passed to the share activities as the "shareContent" intent extra. getThumbBitmap loads a
 * thumbnail on demand.
 */
package com.dradenix.share.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dradenix.share.ThumbBitmapManager;

import java.io.Serializable;

/**
 * The content handed to one share channel, made by ShareContentConfig.getRealContent.
 */
public class ShareRealContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mShareTitle;
    public String mShareSummary;
    public String mShareURL;
    public String mShareLocalImage;
    public String mShareNetImage;
    public String mShareThumbImage;
    public ShareContentType mShareContentType;
    public boolean mNeedAddQRCode;

    /**
     * The thumb picture when one is given, else the share picture itself.
     */
    public Bitmap getThumbBitmap() {
        // Only a local thumb path is decoded; a path starting with http, or a file that fails to
        // decode, falls through to the share picture.
        if (!TextUtils.isEmpty(mShareThumbImage) && !mShareThumbImage.startsWith("http")) {
            Bitmap thumb = BitmapFactory.decodeFile(mShareThumbImage);
            if (thumb != null) {
                return thumb;
            }
        }
        return new ThumbBitmapManager().loadShareImage(this);
    }
}
