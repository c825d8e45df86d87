/*
 * Builds map marker bitmaps by drawing a scaled weather icon over one of three backgrounds chosen
 * by FEED_TYPE. Backgrounds are decoded once and kept in fields. Composed NORMAL icons are cached
 * per weather id, MY_FEED icons are composed on every call, and MY_NO_FEED returns the background
 * itself.
 */
package com.dradenix.mjweather.shorttimedetail.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class FeedIconCreate {
    private Bitmap normalIcon;
    private Bitmap myFeedIcon;
    private LruCache<Integer, Bitmap> iconCache;
    private Bitmap myNoFeedIcon;

    public FeedIconCreate() {
        // androidx LruCache counts each entry as 1 unless sizeOf is overridden, so this limit is
        // an entry count of 1048576, not bytes.
        iconCache = new LruCache<>(1024 * 1024);
    }

    public enum FEED_TYPE {
        NORMAL, MY_FEED, MY_NO_FEED
    }


    /**
     * 构建icon
     */
    @NonNull
    private Bitmap composeIcon(Context context, int weatherId, FEED_TYPE type, Matrix matrix, int space) {
        WeatherDrawable wd = new WeatherDrawable(weatherId);
        Bitmap weatherBitmap = BitmapFactory.decodeResource(context.getResources(), wd.getDrawableId(true), null);
        // The output takes the background's size, so any part of the scaled weather icon beyond it
        // is clipped.
        Bitmap baseBitmap = loadBaseIcon(context, type);
        Bitmap bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);// 创建一个空的Bitmap
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(baseBitmap, 0, 0, paint);
        // The matrix already holds the 0.4 scale, so x centers the scaled width: a 100px base and
        // an 80px icon give 50 - 32/2 = 34, spanning 34 to 66, and y is the space in dp. The
        // translation is added to the caller's matrix, so each call needs a fresh one.
        matrix.postTranslate(bitmap.getWidth() / 2f - (weatherBitmap.getWidth() * 0.4f) / 2, DeviceTool.dpToPx(space)); //居中绘制
        canvas.drawBitmap(weatherBitmap, matrix, paint);
        return bitmap;
    }

    private Bitmap loadBaseIcon(Context context, FEED_TYPE type) {
        Bitmap baseBitmap = null;
        switch (type) {
            case NORMAL:
                if (normalIcon == null) {
                    normalIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.short_feed_back);
                }
                baseBitmap = normalIcon;
                break;
            case MY_FEED:
                if (myFeedIcon == null) {
                    myFeedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.short_feed_my_feed);
                }
                baseBitmap = myFeedIcon;
                break;
            case MY_NO_FEED:
                if (myNoFeedIcon == null) {
                    myNoFeedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.short_feed_no_feed);
                }
                baseBitmap = myNoFeedIcon;
                break;
        }
        return baseBitmap;
    }

    public void clearCache() {
        // Only composed NORMAL icons are dropped; the three backgrounds stay in their fields.
        iconCache.evictAll();
    }

    /**
     * A null type reaches the switch in loadBaseIcon and throws NullPointerException. The
     * MY_NO_FEED result is the shared field bitmap, so changing it changes later results.
     */
    public Bitmap getIcon(Context context, int weatherId, FEED_TYPE type) {
        MJLogger.d("FeedIconCreate", "icon " + weatherId);
        Bitmap bitmap;
        final Matrix matrix = new Matrix();
        matrix.postScale(0.4f, 0.4f);
        if (type == FEED_TYPE.NORMAL) {
            bitmap = iconCache.get(weatherId);
            if (bitmap == null) {
                bitmap = composeIcon(context, weatherId, type, matrix, 5);
                iconCache.put(weatherId, bitmap);
            }
        } else if (type == FEED_TYPE.MY_FEED) {
            bitmap = composeIcon(context, weatherId, type, matrix, 12);
        } else {//直接返回即可
            bitmap = loadBaseIcon(context, type);
        }
        return bitmap;
    }
}
