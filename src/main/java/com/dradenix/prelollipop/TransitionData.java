/*
 * Carries a source view's screen position, measured size, optional image bytes or URL, and
 * multi-item move data between activities. The View constructor captures this in the launching
 * activity, and toBundle writes it to intent extras. The Bundle constructor reads the same keys
 * back on the receiving side.
 */
package com.dradenix.prelollipop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.tool.log.MJLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TransitionData {

    /**
     * Screen position of the source view's top-left corner, and its measured size, in pixels.
     */
    public final int top;
    public final int left;
    public final int width;
    public final int height;

    public final byte[] imageBytes;
    public final String imageUrl;
    public final ArrayList<Rect> moveInfos;
    /**
     * 图片是否等比例
     */
    public final boolean isEqualRatio;
    /**
     * 各索引对应的图片宽高比
     */
    public final float[] ratioInfos;
    /**
     * 播放过度索引的index
     */
    public final int moveIndex;

    public final boolean fullscreen;


    /**
     * Missing keys read as 0, false or null, so a bundle without these extras yields a zero-size
     * rectangle and no move data.
     */
    public TransitionData(Bundle data) {
        top = data.getInt("mj_img_top");
        left = data.getInt("mj_img_left");
        width = data.getInt("mj_img_width");
        height = data.getInt("mj_img_height");
        imageUrl = data.getString("mj_img_height_url");

        imageBytes = data.getByteArray("extra_image_bitmap");

        moveInfos = data.getParcelableArrayList("extra_image_next_move_infos");
        isEqualRatio = data.getBoolean("extra_image_is_equals_ratio",false);
        ratioInfos = data.getFloatArray("extra_image_next_ratio_infos");
        moveIndex = data.getInt("extra_image_next_move_infos_index");

        fullscreen = data.getBoolean("extra_image_fullscreen");
    }

    public TransitionData(View view,String imageUrl, boolean captureImage, ArrayList<Rect> moveInfos,
                          boolean isEqualRatio,float[] ratioInfos,int moveIndex,boolean fullscreen) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        // This is the measured size, not the laid-out size; a view that has not been measured
        // gives 0.
        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();
        this.imageUrl = imageUrl;
        // This runs after width and height are assigned because compressImage uses them for
        // ColorDrawable bitmaps.
        imageBytes = captureImage ? compressImage(view) : null;
        this.moveInfos = moveInfos;
        this.ratioInfos = ratioInfos;
        this.isEqualRatio = isEqualRatio;
        this.moveIndex = moveIndex;
        this.fullscreen = fullscreen;

    }



    public float getAspectRatio(){
        // Float division, so a height of 0 gives Infinity, or NaN when the width is also 0.
        return width * 1.0f / height;
    }

    public Bundle toBundle() {
        // These keys must stay identical to those read by the Bundle constructor and by
        // TransitionAnimation.loadImage.
        Bundle out = new Bundle();
        out.putInt("mj_img_left", left);
        out.putInt("mj_img_top", top);
        out.putInt("mj_img_width", width);
        out.putInt("mj_img_height", height);
        out.putString("mj_img_height_url", imageUrl);
        out.putByteArray("extra_image_bitmap", imageBytes);
        out.putParcelableArrayList("extra_image_next_move_infos", moveInfos);
        out.putBoolean("extra_image_is_equals_ratio", isEqualRatio);
        out.putFloatArray("extra_image_next_ratio_infos", ratioInfos);
        out.putInt("extra_image_next_move_infos_index", moveIndex);
        out.putBoolean("extra_image_fullscreen",fullscreen);
        return out;
    }

    /**
     * Only an ImageView holding a BitmapDrawable or a ColorDrawable yields bytes; other drawables,
     * other views and a missing drawable give null.
     */
    private byte[] compressImage(View view) {
        if (!(view instanceof ImageView)) {
            return null;
        }
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            // A solid color becomes a width by height bitmap, and Bitmap.createBitmap throws if
            // either size is 0.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.eraseColor(color);
        }

        if (bitmap == null) {
            return null;
        }
        byte[] data = null;
        byte[] output;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // JPEG at quality 50 drops transparency and keeps the byte array small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            output = outputStream.toByteArray();
            // Results of 500000 bytes or more are discarded, leaving imageBytes null so the
            // receiver falls back to imageUrl.
            if (output.length < 500000) {
                data = output;
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    MJLogger.e("TransitionData",e);
                }
            }
        }
        return data;
    }
}
