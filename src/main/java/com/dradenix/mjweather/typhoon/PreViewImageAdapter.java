/*
 * Supplies the preview pages, each a TouchImageView loaded by Picasso from the picture's URL, with
 * a nick watermark drawn in when the picture asks for one. All requests share one tag so release
 * can cancel them together. Only the start page's load is reported through OnLoadFinishListener,
 * on success or on error, which tells the preview when its first real image is in place.
 */
package com.dradenix.mjweather.typhoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.imageview.TouchImageView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class PreViewImageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<IPicture> pictures;
    /**
     * A private tag object, so cancelTag in release reaches only this adapter's requests.
     */
    private Object requestTag = new Object();
    private Callback loadCallback;
    private int startPosition;
    private OnLoadFinishListener loadFinishListener;

    public PreViewImageAdapter(Context context, ArrayList<IPicture> pictorialList, int startPosition) {
        this.context = context;
        this.pictures = pictorialList;
        this.startPosition = startPosition;

        // Both outcomes call loadFinish, so the caller's placeholder is hidden even when the image
        // fails.
        loadCallback = new Callback() {
            @Override
            public void onSuccess() {
                if (loadFinishListener != null) {
                    loadFinishListener.loadFinish();
                }
            }

            @Override
            public void onError() {
                if (loadFinishListener != null) {
                    loadFinishListener.loadFinish();
                }
            }
        };
    }

    @Override
    public int getCount() {
        // A null list gives 0 pages.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is its own view, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TouchImageView imageView = new TouchImageView(container.getContext());
        RequestCreator requestCreator = Picasso.with(context).load(pictures.get(position).url());
        // RGB_565 stores two bytes per pixel instead of four, with no alpha; fit waits for the
        // view's measured size and scales the image to it.
        requestCreator.config(Bitmap.Config.RGB_565);
        requestCreator.centerInside();
        requestCreator.fit();
        requestCreator.noFade();
        requestCreator.noPlaceholder();
        requestCreator.tag(requestTag);
        Transformation transformation = createWatermarkTransform(position);
        if (transformation != null) {
            requestCreator.transform(transformation);
        }
        // Only the start position gets the callback. Example: opening at position 2 reports when
        // page 2 arrives, not pages 1 or 3.
        requestCreator.into(imageView, startPosition == position ? loadCallback : null);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    /**
     * 创建Watermark Transform
     */
    private Transformation createWatermarkTransform(int position) {
        final IPicture picture = pictures.get(position);
        // Pictures without the watermark flag load unchanged.
        if (!picture.showWatermark()) {
            return null;
        }
        final String wrapName = picture.getNick();
        final String url = picture.url();
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // When addWatermark gives null the source is returned untouched; otherwise the
                // source is recycled and the new bitmap returned, as Picasso expects of a
                // transformation that makes a new bitmap.
                Bitmap result = ImageUtils.addWatermark(source, DeviceTool.getBitmap(R.drawable.water_mark_moji_logo_v1),
                        ImageUtils.WATERMARK_TYPE, wrapName);
                if (result == null) {
                    return source;
                }
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                // Picasso folds this key into its cache key, so watermarked results are cached per
                // URL.
                return url;
            }
        };
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view is enough because the view is the page object itself.
        container.removeView((View) object);
    }

    /**
     * 释放内存引用
     */
    public void release() {
        // Cancels each request still carrying this adapter's tag and drops the listener, so no
        // late callback reaches the activity.
        Picasso.with(context).cancelTag(requestTag);
        loadFinishListener = null;
    }

    public void setLoadFinishListener(OnLoadFinishListener listener) {
        this.loadFinishListener = listener;
    }

    public interface OnLoadFinishListener {
        void loadFinish();
    }
}
