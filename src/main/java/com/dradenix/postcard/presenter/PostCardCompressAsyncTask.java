/*
 * Loads the picked image file, rotates it if needed and gives it to a CropView, then writes the
 * crop area to image.cropUri as a JPEG and reports the written file size. Decoding and rotation
 * run in doInBackground. onPostExecute sets the bitmap on the CropView and moves cropping,
 * rotation and compression to an IO thread from MJPools. The size is posted back through the
 * CropView, so setCompressCallback must have been called by then or the result is dropped.
 */
package com.dradenix.postcard.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dradenix.camera.model.Image;
import com.dradenix.crop.CropUtil;
import com.dradenix.crop.CropView;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostCardCompressAsyncTask extends MJAsyncTask<String, Integer, Bitmap> {

    private CompressAsyncTaskCallback callback;
    private Image image;
    private CropView cropView;
    private int cropMode;
    private int rotation;

    public PostCardCompressAsyncTask(Image image, CropView cropView, int cropMode, int rotation) {
        super(ThreadPriority.HIGH);
        this.image = image;
        this.cropView = cropView;
        this.cropMode = cropMode;
        this.rotation = rotation;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        FileInputStream is = null;
        Bitmap bitmap = null;
        try {
            final String path = image.originalUri.getPath();
            // Falls back to the whole URI string when the URI has no path component.
            String filePath = TextUtils.isEmpty(path) ? image.originalUri.toString() : path;
            is = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(is, null, null);
            if (rotation != 0) {
                bitmap = CropUtil.rotateBitmap(bitmap, rotation);
            }
        } catch (IOException e) {
            MJLogger.error("CompressAsyncTask", e.getMessage());
        } catch (OutOfMemoryError e) {
            MJLogger.error("CompressAsyncTask", e.getMessage());
        } finally {
            CropUtil.closeSilently(is);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Decoding failed, so the CropView is left untouched and compressComplete is never called.
        if (bitmap == null) {
            return;
        }
        cropView.setBitmap(bitmap, cropMode);
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                Rect rect = cropView.getCropRect();
                int width = rect.width();
                int height = rect.height();

                // The crop rectangle is copied into a new bitmap of the same size, so a 600x900
                // rect yields a 600x900 out.
                Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(out);
                Rect src = rect;
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(cropView.getBitmap(), src, dst, null);
                if (isCancelled()) {
                    return;
                }
                // Portrait crops are turned by 270 degrees, so the 600x900 crop is saved as
                // 900x600.
                if (width < height) {
                    out = CropUtil.rotateBitmap(out, 270);
                }
                if (isCancelled()) {
                    return;
                }
                FileOutputStream fos = null;
                // Quality starts at 100 and drops by 5 after each write, and the loop also stops
                // once i reaches 5, so the lowest quality written is 10 and there are at most 19
                // passes even if the file stays above the limit.
                int i = 100;
                File oldFile = new File(image.cropUri.getPath());
                // lower the JPEG quality step by step until the file is no larger than 20 MB
                do {
                    // Cancellation is checked between the costly steps so that a cancelled task
                    // stops without writing further or calling back.
                    if (isCancelled()) {
                        return;
                    }
                    try {
                        fos = new FileOutputStream(oldFile);
                        out.compress(Bitmap.CompressFormat.JPEG, i, fos);
                        i -= 5;
                        if (isCancelled()) {
                            CropUtil.closeSilently(fos);
                            return;
                        }
                    } catch (IOException e) {
                        MJLogger.error("CompressAsyncTask", e.getMessage());
                    } finally {
                        CropUtil.closeSilently(fos);
                    }
                } while (oldFile.length() / 1024f / 1024f > 20 && i > 5);
                out.recycle();
                // The size is read from the file on disk after the last pass, so it reports what
                // was actually written.
                final long fileSize = oldFile.length();
                cropView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.compressComplete(fileSize);
                        }
                    }
                });
            }
        }, ThreadType.IO_THREAD, ThreadPriority.HIGH);
    }

    public void setCompressCallback(CompressAsyncTaskCallback callback) {
        this.callback = callback;
    }

    public interface CompressAsyncTaskCallback {

        void compressComplete(long fileSize);
    }
}
