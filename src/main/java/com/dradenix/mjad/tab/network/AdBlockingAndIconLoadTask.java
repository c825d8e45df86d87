/*
 * Loads the images for an ad blocking page on a background thread, writes them back onto the
 * shared AdBlocking object, and reports the outcome to a BrandResLoadListener. Static images come
 * through Picasso, some of them resized. URLs ending in .gif are downloaded into the external
 * cache and decoded as GifDrawable. Callers read the results from the AdBlocking fields, because
 * the task result itself is always null.
 */
package com.dradenix.mjad.tab.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.mjad.R;
import com.dradenix.mjad.tab.BrandResLoadListener;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 广告拦截页的icon和相应广告资源的下载
 */

public class AdBlockingAndIconLoadTask extends MJAsyncTask<Void, Void, Void> {
    private AdBlocking adBlocking;
    private Context context;
    private BrandResLoadListener listener;
    /**
     * When true, doInBackground skips the blocking image, the close button and the animation, and
     * loads only the icon.
     */
    private boolean iconOnly;
    /**
     * Guards onPostExecute so that listener callbacks are delivered at most once per task
     * instance.
     */
    private boolean loaded = false;

    public AdBlockingAndIconLoadTask(Context context, AdBlocking adBlocking, boolean iconOnly, BrandResLoadListener listener) {
        super(ThreadPriority.NORMAL);
        this.adBlocking = adBlocking;
        this.context = context;
        this.iconOnly = iconOnly;
        this.listener = listener;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        MJLogger.logDebug("AdTabLoad", "doInBackground");

        if (!iconOnly) {
            adBlocking.blocking = loadDrawable(adBlocking.blockingImageInfo.imageUrl);
            if (adBlocking.closeButton != null) {
                // The close button is always requested at 35x35 dp, converted to pixels, whatever
                // the image's own size is.
                adBlocking.close = loadResizedDrawable(adBlocking.closeButton.imageUrl, DeviceTool.dpToPx(35.0F), DeviceTool.dpToPx(35.0F));
            }
            if (adBlocking.animation != null) {
                adBlocking.closeAnimation = loadDrawable(adBlocking.animation.imageUrl);
            }
        }
        // gif图标不缩放，直接加载
        if (adBlocking.iconInfo.iconUrl.endsWith("gif")) {
            adBlocking.icon = loadDrawable(adBlocking.iconInfo.iconUrl);
        } else {
            // Static icons are resized to a square whose side is the mj_ad_blocking_icon_size
            // dimension, truncated to int.
            adBlocking.icon = loadResizedDrawable(adBlocking.iconInfo.iconUrl, (int) DeviceTool.getDimension(R.dimen.mj_ad_blocking_icon_size), (int) DeviceTool.getDimension(R.dimen.mj_ad_blocking_icon_size));
        }
        return null;
    }

    /**
     * Returns null for an empty URL or on any failure. Picasso's get() blocks and may only run off
     * the main thread. Gif files are named by the MD5 of the URL, so a later run with the same URL
     * reuses the cached file instead of downloading it again.
     */
    private Drawable loadDrawable(String url) {
        Drawable drawable = null;

        if (!TextUtils.isEmpty(url)) {
            if (!url.endsWith(".gif")) {
                try {
                    Bitmap bitmap = Picasso.with(context).load(url).get();
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                    }
                } catch (Exception e) {
                    MJLogger.logException("AdBlockingAndIconLoadTa", e);
                }
            } else {
                File file = new File(context.getExternalCacheDir(), MD5Util.stringMd5(url));
                try {
                    if (!file.exists()) {
                        downloadFile(file, url);
                    }

                } catch (UnsatisfiedLinkError e) {
                    MJLogger.logException("AdBlockingAndIconLoadTa", e);
                }
                // After a failed download the file has already been deleted, so decoding is
                // skipped and null is returned.
                if (file.exists()) {
                    try {
                        drawable = new GifDrawable(file.getAbsolutePath());
                    } catch (IOException e) {
                        MJLogger.logException("AdBlockingAndIconLoadTa", e);
                        // Removing a file that failed to decode makes the next load download it
                        // again instead of reusing the broken cache entry.
                        file.delete();
                    } catch (UnsatisfiedLinkError ex) {
                        MJLogger.logException("AdBlockingAndIconLoadTa", ex);
                    }
                }
            }
        }
        return drawable;
    }

    private Drawable loadResizedDrawable(String iconUrl, int width, int height) {
        Drawable drawable = null;
        try {
            if (!TextUtils.isEmpty(iconUrl)) {
                RequestCreator requestCreator = Picasso.with(context).load(iconUrl);
                requestCreator.resize(width, height);
                Bitmap bitmap = requestCreator.get();
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        } catch (Exception e) {
            MJLogger.logException("AdBlockingAndIconLoadTa", e);
        }
        return drawable;
    }

    /**
     * Downloads synchronously into cacheFile. On IOException the partial file is removed, so
     * loadDrawable sees it as absent.
     */
    private File downloadFile(File cacheFile, String url) {
        File file = null;


        MJDownLoadManager downLoadManager = MJDownLoadManager.getInstance();
        MJDownloadRequest path = new MJDownloadRequest(url, cacheFile.getAbsolutePath());
        try {
            downLoadManager.startDownloadSync(path);


        } catch (IOException e) {
            MJLogger.logException("AdBlockingAndIconLoadTa", e);
            cacheFile.delete();
        }

        return file;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        MJLogger.logDebug("AdTabLoad", "onPostExecute");
        if (listener == null) {
            return;
        }
        // onLoadStart fires when the icon loaded. Next comes onLoadSuccess if iconOnly is false
        // and the blocking image loaded; otherwise onLoadFailed fires if the icon loaded. For
        // example, iconOnly with a loaded icon gives onLoadStart and then onLoadFailed. With
        // neither image loaded, no callback fires.
        if (!loaded) {
            if (adBlocking != null && adBlocking.icon != null) {
                listener.onLoadStart();
            }
            if (!iconOnly && adBlocking.blocking != null) {
                listener.onLoadSuccess();
            } else if (adBlocking.icon != null) {
                listener.onLoadFailed();
            }
            loaded = true;
        }
    }
}
