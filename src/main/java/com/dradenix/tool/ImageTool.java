/*
 * Static wrappers around Picasso that prefetch images, load them into ImageViews or Targets, and
 * register an image file in the MediaStore gallery. Every request uses the application context
 * stored in a static field when the class is initialized. URL loaders skip null or empty URLs, and
 * the placeholder variant shows the placeholder resource instead.
 */
package com.dradenix.tool;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;

public class ImageTool {
    /**
     * Computed once, when the class is initialized.
     */
    public final static String imageCacheDir = FilePathUtil.getImageCacheDir();

    private static Context context = AppDelegate.getAppContext();


    public static void loadResource(@DrawableRes int resId) {
        // fetch() loads the image into Picasso's cache without any target.
        Picasso.with(context).load(resId).fetch();
    }

    public static void loadFile(File file) {
        Picasso.with(context).load(file).fetch();
    }

    /**
     * 将图片数据保存到图库，包括文件大小和文件创建时间
     *
     * @param file image file
     */
    public static void insertImageToGallery(File file) {
        try {
            // DISPLAY_NAME gets the current time in milliseconds rather than the file name, and
            // MIME_TYPE is always "image/jpeg"; any exception is logged instead of thrown.
            ContentValues values = new ContentValues(6);
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.SIZE, file.length());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            MJLogger.e("insetData2Dcim", e);
        }
    }

    public static void loadFileWithPlaceholder(ImageView view, File file, @DrawableRes int resId) {
        RequestCreator creator = Picasso.with(context).load(file);
        // The resource is shown only when the load fails; no placeholder is set while loading.
        creator.error(resId);
        creator.into(view);
    }

    public static void loadUri(Uri uri, Target target) {
        Picasso.with(context).load(uri).into(target);
    }

    /**
     * Target whose callbacks do nothing, for callers that must pass a Target but need no result.
     */
    public static class EmptyTarget implements Target {


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    public static void loadResourceInto(ImageView target, @DrawableRes int resId) {
        // With a null URL, loadUrlWithCallbackAndPlaceholder just sets the resource on the view.
        loadUrlWithPlaceholder(target, null, resId);
    }

    public static void loadUrl(ImageView target, final String url) {
        loadUrlWithCallback(target, url, null);
    }

    public static void loadUrlWithPlaceholder(ImageView target, final String url, final
    @DrawableRes int placeholderResId) {
        loadUrlWithCallbackAndPlaceholder(target, url, null, placeholderResId);
    }

    public static void loadUrlWithCallback(ImageView target, final String url,
                                           final Callback callback) {
        // An empty URL leaves the view unchanged and never calls the callback.
        if (!TextUtils.isEmpty(url)) {
            // Offline, NetworkPolicy.OFFLINE makes Picasso answer only from its cache; fit()
            // resizes the image to the view's bounds once it is laid out.
            if (DeviceTool.isNetworkAvailable()) {
                RequestCreator creator = Picasso.with(context).load(url);
                creator.fit();
                creator.into(target, callback);
            } else {
                RequestCreator creator = Picasso.with(context).load(url);
                creator.fit();
                creator.networkPolicy(NetworkPolicy.OFFLINE);
                creator.into(target, callback);
            }
        }
    }

    public static void loadUrlWithCallbackAndPlaceholder(ImageView target, final String url,
                                                         final Callback callback, @DrawableRes int
                                                                 placeholderResId) {
        // Without a URL, the placeholder is set on the view directly, so the view always shows
        // something.
        if (!TextUtils.isEmpty(url)) {
            final RequestCreator creator = Picasso.with(context).load(url);
            creator.fit();
            creator.placeholder(placeholderResId);
            creator.into(target, callback);
        } else {
            target.setImageResource(placeholderResId);
        }
    }

    public static void loadUrlIntoTarget(String url, Target targetFile) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(targetFile);
        }
    }

    public static void loadUrlSimple(ImageView target, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(target);
        }
    }

    /**
     * No fit() is applied here; the placeholder shows while loading, and an empty URL leaves the
     * view unchanged.
     */
    public static void loadUrlWithFallback(ImageView target, String url, @DrawableRes int fallbackId) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator creator = Picasso.with(context).load(url);
            creator.placeholder(fallbackId);
            creator.into(target);
        }
    }
}
