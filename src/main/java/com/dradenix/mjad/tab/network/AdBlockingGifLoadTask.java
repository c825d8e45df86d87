package com.dradenix.mjad.tab.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.mjad.tab.GIfBlockingLoadListener;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Loads one image on a background thread and passes the resulting drawable, or null, to a
 * GIfBlockingLoadListener in onPostExecute. Gif URLs are downloaded once into the external cache
 * under the MD5 of the URL and decoded as GifDrawable. Other URLs are fetched as bitmaps through
 * Picasso. The drawable field carries the result from doInBackground to onPostExecute.
 */
public class AdBlockingGifLoadTask extends MJAsyncTask<Void, Void, Void> {
    private Context context;
    private String url;
    private GIfBlockingLoadListener listener;
    /**
     * Written in doInBackground and read in onPostExecute. It stays null for an empty URL or on
     * any failure.
     */
    private Drawable drawable;

    public AdBlockingGifLoadTask(Context context, String url, GIfBlockingLoadListener listener) {
        super(ThreadPriority.NORMAL);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!TextUtils.isEmpty(url)) {
            drawable = loadDrawable(url);
        }
        return null;
    }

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
                    MJLogger.logException("AdBlockingGifLoadTask",e);
                }
            } else {
                // The cache name is the URL's MD5, so the same URL reuses the file on later runs
                // without downloading again.
                File file = new File(context.getExternalCacheDir(), MD5Util.stringMd5(url));
                try {
                    if (!file.exists()) {
                        downloadFile(file, url);
                    }

                } catch (UnsatisfiedLinkError e) {
                    MJLogger.logException("AdBlockingGifLoadTask",e);
                }
                // After a failed download the file has been deleted, so decoding is skipped here
                // and null is returned.
                if (file.exists()) {
                    try {
                        drawable=new GifDrawable(file.getAbsolutePath());
                        return drawable;
                    } catch (IOException e) {
                        MJLogger.logException("AdBlockingGifLoadTask",e);
                        // Removing a file that could not be decoded makes the next load download
                        // it again rather than fail on the same cache entry.
                        file.delete();
                    }catch (UnsatisfiedLinkError ex) {
                        MJLogger.logException("AdBlockingGifLoadTask",ex);
                    }
                }
            }
        }
        return drawable;
    }

    private File downloadFile(File cacheFile, String url) {
        File file = null;


        MJDownLoadManager downLoadManager = MJDownLoadManager.getInstance();
        MJDownloadRequest path = new MJDownloadRequest(url, cacheFile.getAbsolutePath());
        try {
            downLoadManager.startDownloadSync(path);
        } catch (IOException e) {
            MJLogger.logException("AdBlockingGifLoadTask",e);
            // Deletes the partial file so that the existence check in loadDrawable treats the
            // download as failed.
            cacheFile.delete();
        }

        return file;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The listener is called even when loading failed, with null, so it must handle a
            // missing drawable.
            listener.onGifLoaded(drawable);
        }
    }
}
