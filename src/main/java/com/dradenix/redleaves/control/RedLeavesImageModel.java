/*
 * Starts a RedLeavesImageCacheWorker for each loadImages call and forwards the worker's results to
 * the caller's listener. It then decodes the listed image files one at a time into a single reused
 * Bitmap. loadImages cancels the previous worker first, so only the newest request reports to the
 * current listener. decodeBitmap passes the last decoded Bitmap back to BitmapFactory as inBitmap,
 * so each call overwrites the pixels of the Bitmap returned by the previous call.
 */
package com.dradenix.redleaves.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.redleaves.data.DynamicImage;
import com.dradenix.redleaves.fragment.TrendMapFragment;
import com.dradenix.tool.log.MJLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Responsible to manage image file access, read bitmap data, and keep a reusable Bitmap
 *
 */
public class RedLeavesImageModel {
    private RedLeavesImageCacheWorker cacheWorker;
    private Bitmap reusableBitmap;
    private TrendMapFragment.CacheListener listener;
    private BitmapFactory.Options decodeOptions;

    /**
     * inMutable is needed for a decoded Bitmap to be accepted as inBitmap later. inTempStorage
     * gives the decoder a 16 KB scratch buffer instead of allocating one per decode.
     */
    public RedLeavesImageModel() {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inTempStorage = new byte[16384];
        decodeOptions.inMutable = true;
    }

    /**
     * Drops this listener and cancels the running worker, which nulls its own listener so no stale
     * callback arrives.
     */
    private void cancelLoad() {
        listener = null;
        if (cacheWorker != null) {
            cacheWorker.cancel();
        }
    }

    public void cancel() {
        cancelLoad();
    }

    /**
     * Request all local image info for current entity
     *
     * @param listener callback after data available
     */
    public void loadImages(TrendMapFragment.CacheListener listener) {
        // Cancelling first stops an earlier, still running worker from reporting into the new
        // listener; the wrapper reads this.listener when each callback fires.
        cancelLoad();
        this.listener = listener;
        cacheWorker = new RedLeavesImageCacheWorker(new TrendMapFragment.CacheListener() {

            @Override
            public void onImagesCached(List<DynamicImage> images) {
                RedLeavesImageModel.this.listener.onImagesCached(images);
            }

            @Override
            public void onProgress(int errCode) {
                RedLeavesImageModel.this.listener.onProgress(errCode);

            }

        });
        cacheWorker.requestImages();
    }

    /**
     * Decodes the image file at the given path, reusing the previous Bitmap if possible
     *
     * @param path image file path
     * @return the decoded Bitmap, or null
     */
    @Nullable
    public Bitmap decodeBitmap(String path) {
        // decodeOptions.inBitmap keeps its value between calls: the reuse path sets it from
        // reusableBitmap, and only the fallback path clears it.
        InputStream is = null;
        try {
            if (reusableBitmap == null) {
                is = openStream(path);
            } else {
                is = openStream(path);
                if (is != null) {
                    decodeOptions.inBitmap = reusableBitmap;
                    reusableBitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
                    return reusableBitmap == null ? null : reusableBitmap;
                } else {
                    return null;
                }
            }


            if (is != null) {
                reusableBitmap = BitmapFactory.decodeStream(is, null, decodeOptions);

            } else {
                return null;
            }
        } catch (Throwable bitmapException) {
            // Any error, such as BitmapFactory rejecting an inBitmap that cannot hold the new
            // image, closes the stream and retries once with a fresh allocation. If the retry also
            // fails, or the file cannot be reopened, the method returns null.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    MJLogger.e("RedLeavesImageModel", e);
                }
            }
            // decode again without reusing the previous bitmap
            reusableBitmap = null;
            try {
                is = openStream(path);

                if (null != is) {
                    decodeOptions.inBitmap = null;
                    reusableBitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
                } else {
                    reusableBitmap = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (reusableBitmap == null) return null;
            return reusableBitmap;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    MJLogger.e("RedLeavesImageModel", e);
                }
            }
        }
        return reusableBitmap;
    }

    @Nullable
    private InputStream openStream(String path) {
        // Returns null for an empty path or for a file that cannot be opened, and decodeBitmap
        // treats that null as no image.
        if (!TextUtils.isEmpty(path)) {
            InputStream in = null;
            try {
                in = new FileInputStream(path);
            } catch (IOException ex) {
                MJLogger.e("RedLeavesImageModel", ex);
            }
            return in;
        }

        return null;
    }

}
