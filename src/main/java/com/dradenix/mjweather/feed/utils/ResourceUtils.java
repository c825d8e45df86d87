/*
 * Thin static wrappers that fetch resources through DeviceTool or a given Context.
 */
package com.dradenix.mjweather.feed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradenix.tool.DeviceTool;

import java.io.InputStream;

public class ResourceUtils {

    /**
     * Opens the raw resource as a stream and decodes it with the given options. The result is null
     * when the data cannot be decoded as an image.
     */
    public static Bitmap decodeRawBitmap(Context context, int rawId, BitmapFactory.Options opts) {
        InputStream is = context.getResources().openRawResource(rawId);
        return BitmapFactory.decodeStream(is, null, opts);
    }

    public static int getDimenPixels(Context context, int resId) {
        return DeviceTool.getColorFromContext(context, resId);
    }

    public static float getDimen(int dimenId) {
        return DeviceTool.getDimension(dimenId);
    }


    /**
     * DateUtils uses this to fetch its relative-time suffixes.
     */
    public static String getStringRes(int strId) {
        return DeviceTool.getString(strId);
    }
}
