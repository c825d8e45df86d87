/*
 * Gives BaseAvatar a picture taken from the clothes ad. composeBitmap fetches the ad image
 * synchronously through Picasso and hands its full bounds to cropBitmap, while drawLayer turns
 * down every layer. The cache key combines the image URL with the weather key, so a new clothes
 * image or new weather produces a new key.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dradenix.mjad.avatar.data.AvatarClothes;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.squareup.picasso.Picasso;

/**
 * The avatar in an ad's clothes: its picture is the clothes ad's image, drawn whole in place of
 * the weather's layers. Loads synchronously, so it runs off the main thread like the other avatars.
 */
public class MojiAdAvatar extends BaseAvatar {

    private final Context context;
    private final AvatarClothes clothes;

    public MojiAdAvatar(final Context context, final Weather data, AvatarClothes clothes) {
        super(context, data);
        this.context = context;
        this.clothes = clothes;
    }

    @Override
    protected Avatar createAvatar(final Weather data) {
        // Same avatar data as the weather detail; null when the weather or its detail is missing.
        return data != null && data.mDetail != null ? data.mDetail.mAvatar : null;
    }

    private String imageUrl() {
        return clothes != null && clothes.imageInfo != null ? clothes.imageInfo.imageUrl : null;
    }

    @Override
    public String resolveKey(final String weatherKey) {
        String url = imageUrl();
        // Nulls count as empty: url "u" with weather key "k" hashes "uk", and when both are
        // missing, the key is returned empty rather than hashed.
        String key = (url == null ? "" : url) + (weatherKey == null ? "" : weatherKey);
        return key.length() > 0 ? MD5Util.md5(key) : "";
    }

    @Override
    protected Bitmap composeBitmap() {
        String url = imageUrl();
        // Without a clothes image there is no bitmap, and the caller gets null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // get() blocks until the image is loaded; Picasso refuses it on the main thread, which
            // would end in the catch below.
            Bitmap bitmap = Picasso.with(context).load(url).get();
            if (bitmap == null) {
                return null;
            }
            // The rectangle spans the whole image, so cropBitmap receives the full picture.
            return cropBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        } catch (Exception e) {
            // Any load failure is logged and ends in null.
            MJLogger.e("MojiAdAvatar", e);
        }
        return null;
    }

    @Override
    protected boolean drawLayer(final String layerId, final Canvas canvas, final Rect rect) {
        // The clothes image replaces the layers; composeBitmap draws it whole.
        return false;
    }
}
