/*
 * Static helpers that turn views and drawable resources into bitmaps, compress or save bitmaps,
 * and report or free their memory. decodeResourceToBitmap resolves resources through AppDelegate,
 * so AppDelegate.init must have run first.
 */
package com.dradenix.tool;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.dradenix.tool.log.MJLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @title 图片工具
 */
public class BitmapTool {
    /**
     * 按质量压缩图片
     *
     * @param bitmap 图片
     * @param size   要压缩到多少（Kb）
     * @return byte数组
     */
    public static byte[] compressBitmapToSize(Bitmap bitmap, long size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Re-encodes at quality 100, 90 and so on down to 0, stopping once the JPEG is at most
        // size KB. If quality 0 is still too large, the loop ends at -10 and returns that last
        // oversized encoding. Sizes are compared in fractional KB, so 102500 bytes is 100.1 KB and
        // exceeds a limit of 100.
        while(baos.toByteArray().length / 1024f > size && quality >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        return baos.toByteArray();
    }

    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        try {
            // UNSPECIFIED specs let the view take its own desired size, and laying it out at that
            // size gives the drawing cache bounds to render into. Any failure is logged and yields
            // null.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            MJLogger.debug("convertViewToBitmap", "view.getMeasuredWidth() " + view.getMeasuredWidth());
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            return view.getDrawingCache();
        } catch (Exception e) {
            MJLogger.error("convertViewToBitmap", e);
            return null;
        }

    }

    public static Bitmap decodeResourceToBitmap(int drawableId) {

        Resources res = AppDelegate.getAppContext().getResources();
        Drawable drawable = res.getDrawable(drawableId);

        Canvas canvas = new Canvas();
        // Draws at the drawable's intrinsic size into a new ARGB_8888 bitmap, with bounds set to
        // the same size so the drawing fills it.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bmp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bmp;
    }


    /**
     * 获取图片大小
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // On KitKat and later this is the memory allocated for the bitmap, which can exceed what
        // its current pixels need after reuse; earlier releases report getByteCount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //API 19
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    /**
     * 释放图片
     */
    public static boolean recycleBitmap(Bitmap bitmap) {
        // Returns whether this call recycled the bitmap; input that is null or already recycled
        // returns false.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            return true;
        }
        return false;
    }
    
    
    public static Boolean saveBitmapAsPng(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            String file = filePath;
            File mFile = new File(file);
            File parent = mFile.getParentFile();
            // Missing parent directories are created first; if that fails, nothing is written and
            // false is returned.
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return false;
                }
            }
            fos = new FileOutputStream(mFile);
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close turns the result into false even after a successful compress,
                // because a return in finally replaces the try block's return.
                return false;
            }
        }
    }

}
