/*
 * Provides the gallery pages: each position gets a new TouchImageView that Picasso fills with the
 * picture's URL, fitted and centred in RGB_565. When a picture asks for a watermark, a
 * Transformation draws the logo and nickname onto the loaded bitmap. Only the page at the initial
 * position gets a callback, and both its success and its error call the listener's loadFinish.
 * Every request shares one tag, so release can cancel them all and detach the listener.
 */
package com.dradenix.newliveview.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.imageview.TouchImageView;
import com.dradenix.newliveview.R;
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
     * A single tag groups every load so release can cancel them all at once.
     */
    private Object requestTag = new Object();
    private int initialPosition;
    private Callback loadCallback;
    private OnLoadFinishListener listener;

    public void setOnLoadFinishListener(OnLoadFinishListener onLoadFinishListener) {
        this.listener = onLoadFinishListener;
    }

    public interface OnLoadFinishListener {
        void loadFinish();
    }

    public PreViewImageAdapter(Context context, ArrayList<IPicture> pictures, int initialPosition) {
        this.context = context;
        this.pictures = pictures;
        this.initialPosition = initialPosition;
        // Failure also reports finish, so the caller hides its placeholder and spinner even when
        // the image fails.
        loadCallback = new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.loadFinish();
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.loadFinish();
                }
            }
        };
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(container.getContext());
        RequestCreator requestCreator = Picasso.with(context).load(pictures.get(position).url()).config(Bitmap.Config.RGB_565).centerInside().fit().noFade().noPlaceholder().tag(requestTag);
        Transformation thunmbnailTransformation = createWatermarkTransformation(position);
        if (thunmbnailTransformation != null) {
            requestCreator.transform(thunmbnailTransformation);
        }
        // Only the initial page reports completion; other pages load without a callback.
        requestCreator.into(imageView, initialPosition == position ? loadCallback : null);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return imageView;
    }

    /**
     * Returns null when the picture needs no watermark. Otherwise the transform recycles the
     * source only when addWatermark returns a new bitmap, and returns the source unchanged if it
     * returns null. The transformation's key is the picture URL.
     */
    private Transformation createWatermarkTransformation(int position) {
        IPicture picture = pictures.get(position);
        if (!picture.showWatermark()) {
            return null;
        }
        final String nick = picture.getNick();
        final String url = picture.url();
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap target = ImageUtils.addWatermark(source, DeviceTool.getBitmap(R.drawable.water_mark_moji_logo_v1),
                        ImageUtils.WATERMARK_STYLE, nick);
                if (target != null) {
                    source.recycle();
                    source = target;
                }
                return source;
            }

            @Override
            public String key() {
                return url;
            }
        };
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view, so removing it from the container discards the page.
        container.removeView((View) object);
    }

    /**
     * Must run before the adapter is dropped so pending loads stop and no callback reaches the
     * activity afterwards.
     */
    public void release() {
        Picasso.with(context).cancelTag(requestTag);
        listener = null;
    }
}
