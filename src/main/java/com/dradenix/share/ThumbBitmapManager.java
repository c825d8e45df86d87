/*
 * Prepares images for sharing: it loads a local file or a remote image through Picasso, shrinks
 * very large results and builds small JPEG thumbnails. Shrinking goes through compressBitmap,
 * which downsamples by the integer factor from calcSampleSize. It then lowers JPEG quality in
 * steps of 10 until the bytes fit a KB limit. decodeCompressedBitmap decodes those bytes back into
 * a Bitmap. loadShareImage blocks in Picasso's get(), so it must run off the main thread.
 */
package com.dradenix.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.tool.AppDelegate;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ThumbBitmapManager {

    /**
     * @param maxSize 单位KB
     */
    private Bitmap decodeCompressedBitmap(Bitmap bitmap, int maxSize, int maxWidth, int maxHeight){
        Bitmap shrinkBitmap = null;
        if(bitmap != null){
            ByteArrayOutputStream outputStream = compressBitmap(bitmap, maxSize, maxWidth, maxHeight);
            // Decoding the JPEG bytes again yields a Bitmap with the reduced, lossy image; a null
            // input gives null.
            shrinkBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(outputStream.toByteArray()), null, null);
        }
        return shrinkBitmap;
    }

    /**
     * @param maxSize 单位KB
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, int maxSize, int maxWidth, int maxHeight) {
        ByteArrayOutputStream baos = null;
        if(bitmap != null){
            baos = new ByteArrayOutputStream();
            // Both sides are divided by the same integer factor, which floors. For example,
            // 3000x2000 with a 960 width limit gives factor 3, target 1000x666, and the width
            // stays above 960.
            int sampleSize = calcSampleSize(bitmap.getWidth() , bitmap.getHeight(), maxWidth, maxHeight);
            int targetWidth = bitmap.getWidth() / sampleSize;
            int targetHeight = bitmap.getHeight() / sampleSize;
            Bitmap shrinkBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shrinkBitmap);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect target = new Rect(0, 0, targetWidth, targetHeight);
            // Drawing the whole source rectangle into the smaller target rectangle scales the
            // image onto the new ARGB_8888 bitmap.
            canvas.drawBitmap(bitmap, src, target, null);
            int quality = 100;
            shrinkBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality steps through 100, 90 and so on down to 10 and stops there even if the
            // output is still over maxSize. The KB count floors, so 103,400 bytes counts as 100 KB
            // and passes a limit of 100.
            while (baos.toByteArray().length / 1024 > maxSize && quality > 10) {
                // Clearing the stream first keeps each attempt from being appended to the bytes of
                // the previous one.
                baos.reset();
                quality -= 10;
                shrinkBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
        }
        return baos;
    }

    private int getBitmapSizeBytes(Bitmap bitmap) {
        int size = 0;
        if(bitmap != null){
            // getByteCount is the in-memory pixel size (width × height × bytes per pixel), not the
            // encoded file size.
            size = bitmap.getByteCount();
        }

        return size;
    }

    private int calcSampleSize(int width, int height, int maxWidth, int maxHeight){
        int sampleSize = 1;
        // A square image is measured against the width limit.
        if(width >= height && width > maxWidth){
            // For example, width 2000 with maxWidth 960 gives 2000 / 960 = 2.
            sampleSize = width / maxWidth;
        }else if(width < height && height > maxHeight){
            sampleSize = height / maxHeight;
        }
        // Keeping the factor at least 1 avoids a division by zero when compressBitmap divides the
        // dimensions.
        if(sampleSize <= 0){
            sampleSize = 1;
        }
        return sampleSize;
    }

    public Bitmap loadShareImage(ShareRealContent shareContent) {
        Bitmap shareBitmap = null;
        if (!TextUtils.isEmpty(shareContent.mShareLocalImage)) {
            String imageFile = shareContent.mShareLocalImage;
            if (imageFile.startsWith("/")) {
                imageFile = "file://" + imageFile;
            }
            try {
                shareBitmap = Picasso.with(AppDelegate.getAppContext()).load(imageFile).get();
                if(shareBitmap != null){
                    // For example, a 2000x3000 ARGB_8888 bitmap is 24,000,000 bytes, or 23,437 KB.
                    // That exceeds the 5000 KB limit, so it is cut by factor 3000 / 1280 = 2 to
                    // 1000x1500 and compressed toward 100 KB.
                    int bitmapSizeKByte = getBitmapSizeBytes(shareBitmap) / 1024;
                    int maxSize = 5 * 1000;
                    int maxWidth = 960;
                    int maxHeight = 1280;
                    if(bitmapSizeKByte > maxSize){
                        shareBitmap = decodeCompressedBitmap(shareBitmap, 100, maxWidth, maxHeight);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(shareContent.mShareNetImage) && shareContent.mShareNetImage.startsWith("http")) {
            try {
                shareBitmap = Picasso.with(AppDelegate.getAppContext()).load(shareContent.mShareNetImage).get();
                if(shareBitmap != null){
                    int bitmapSizeKByte = getBitmapSizeBytes(shareBitmap) / 1024;
                    int maxSize = 5 * 1000;
                    int maxWidth = 960;
                    int maxHeight = 1280;
                    if(bitmapSizeKByte > maxSize){
                        shareBitmap = decodeCompressedBitmap(shareBitmap, 100, maxWidth, maxHeight);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return shareBitmap;
    }

    /**
     * 生成一个宽度为120的缩略图，压缩后返回其Byte[]
     */
    public byte[] createThumbnailBytes(Bitmap bitmap) {
        int maxWidth = 120;
        // Height keeps the aspect ratio: 480x640 gives scale 0.25 and 120x160. compressBitmap's
        // 108 limit then gives factor 160 / 108 = 1, so only quality is lowered toward 32 KB.
        float scale = (float) maxWidth / (float) bitmap.getWidth();
        int maxHeight = (int) (scale * bitmap.getHeight());
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);

        ByteArrayOutputStream out = compressBitmap(thumbBmp, 32, 108, 108);
        return out.toByteArray();
    }

}
