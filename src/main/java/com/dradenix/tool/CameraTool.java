/*
 * Shrinks a photo file toward 1080 pixels on its shorter edge and about 120 KB, writes the result
 * to destFile and returns the decoded bitmap. Small sources are copied unchanged. Larger ones are
 * bounds-decoded, decoded with a subsample and a density scale, rotated by their EXIF orientation
 * and re-encoded at falling quality. The static sampleSize field persists between calls and is
 * read only by the out-of-memory fallback.
 */
package com.dradenix.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dradenix.tool.log.MJLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @title 拍照工具
 */
public class CameraTool {
    private final static String logTag = "CameraTool";
    /**
     * Shared across calls: once set above 1 it keeps that value, so a later fallback whose own
     * scaleRatio is 1 reuses the earlier ratio.
     */
    private static int sampleSize;

    public static Bitmap resizePicture(String srcFile, String destFile) {
        Bitmap resultBitmap = null;
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream baos = null;
        File mImageFile = new File(srcFile);
        try {
            MJLogger.debug(logTag, "mImageFile.length() = " + mImageFile.length());
            // Uses integer KB, so a 122879-byte file counts as 119 KB and is copied as is. A
            // successful copy returns null rather than a bitmap; a failed copy falls through to
            // the full resize.
            if (mImageFile.length() / 1024 < 120) {
                MJLogger.debug(logTag, "不用压缩图片");
                boolean flag = FileTool.copyFile(mImageFile.getAbsolutePath(), destFile);
                if (flag) {
                    return null;
                }
            }
            File destImage = new File(destFile);
            // 文件存在
            if (destImage.exists()) {
                // FileOutputStream truncates an existing file anyway, so a failed delete is only
                // logged.
                if (!destImage.delete()) {
                    MJLogger.warn(logTag, "File delete failed");
                }
            }

            fileOutputStream = new FileOutputStream(destImage);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImageFile.getPath(), options);
            ExifInterface exif = new ExifInterface(srcFile);
            // Defaults to -1 when the tag is absent, which matches none of the rotation cases
            // below.
            int degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            MJLogger.debug(logTag, "size : " + options.outHeight + "," + options.outWidth);
            int reqHeight = 1080;
            int reqWidth = 1080;


            float scaleRateW = (float) options.outWidth / reqWidth;
            float scaleRateH = (float) options.outHeight / reqHeight;

            int rateW = (int) Math.ceil(scaleRateW);
            int rateH = (int) Math.ceil(scaleRateH);


            MJLogger.debug(logTag, "widthRatio : " + rateW + ", heightRatio : " + rateH);
            // Takes the larger of the rounded-up ratios: a 4032x3024 photo gives ceil(3.73) = 4
            // and ceil(2.8) = 3, so 4.
            int scaleRatio = rateW <= rateH ? rateH : rateW;
            MJLogger.debug(logTag, "scaleWidthRatio : " + scaleRatio);

            if (scaleRatio > 1) {
                sampleSize = scaleRatio;
            }

            // A fresh bounds decode whose outHeight and outWidth choose which edge drives the
            // density scale.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImageFile.getPath(), options);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inScaled = true;

            if (options.outHeight > options.outWidth) {
                MJLogger.debug(logTag, "opt.outHeight > opt.outWidth");
                // Scales by the shorter edge. With inTargetDensity 160, decoding shrinks that edge
                // toward 1080. Example: width 3024 gives inDensity 224, so 3024/2*160/224 = 1080
                // after inSampleSize 2. Densities are floored at 160, so images are never scaled
                // up.
                opts.inDensity = (int) ((options.outWidth / 2f / reqWidth) * 160);
                opts.inDensity = Math.max(opts.inDensity, 160);
            } else {
                opts.inDensity = (int) ((options.outHeight / 2f / reqHeight) * 160);
                opts.inDensity = Math.max(opts.inDensity, 160);
            }
            MJLogger.debug(logTag, "opts.inDensity = " + opts.inDensity);

            // The fixed subsample of 2 is applied before density scaling, and the density computed
            // above already accounts for it.
            opts.inSampleSize = 2;
            opts.inTargetDensity = 160;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(mImageFile.getPath(), opts);
            } catch (OutOfMemoryError e) {
                // The fallback decodes with an integer subsample, then scales the shorter edge to
                // exactly 1080. Ratios above 4 get one extra step, so 5 becomes 6.
                MJLogger.debug(logTag, "OutOfMemoryError");
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                if (scaleRatio > 1) {
                    sampleSize = scaleRatio;
                }
                if (sampleSize != 0) {
                    options.inSampleSize = sampleSize;
                    if (sampleSize > 4) {
                        options.inSampleSize = sampleSize + 1;
                    }
                }
                MJLogger.debug(logTag, "inSampleSize=" + sampleSize);

                Bitmap sourceBitmap = BitmapFactory.decodeFile(mImageFile.getPath(), options);
                // options now holds the subsampled size from this full decode. A portrait
                // 3024x4032 source at subsample 4 is 756x1008 and becomes 1080x1440.
                if (options.outHeight > options.outWidth) {
                    bitmap = Bitmap.createScaledBitmap(sourceBitmap, 1080, (int) (sourceBitmap.getHeight() / (float) sourceBitmap.getWidth() * 1080f), true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() / (float) sourceBitmap.getHeight() * 1080f), 1080, true);
                }
                // createScaledBitmap can return the same instance when no scaling is needed, so
                // the source is recycled only when a new bitmap was made.
                if(sourceBitmap != bitmap) {
                    BitmapTool.recycleBitmap(sourceBitmap);
                }
            }
            Matrix m = new Matrix();
            // Rotates by the EXIF orientation so the written image is upright. Only the three pure
            // rotations are handled; any other value leaves the bitmap as decoded.
            switch (degree){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    m.setRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,  bitmap.getWidth(), bitmap.getHeight(), m, true);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    m.setRotate(180);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,  bitmap.getWidth(), bitmap.getHeight(), m, true);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    m.setRotate(270);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,  bitmap.getWidth(), bitmap.getHeight(), m, true);
                    break;
            }
            baos = new ByteArrayOutputStream();
            int quality = 100;
            // The output format follows the source extension: .png sources stay PNG, and
            // everything else is written as JPEG.
            if (srcFile.toLowerCase().endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }

            // Halves quality on each pass, giving 100, 50, 25, 12, 6, 3, 1 and 0, until the
            // encoding is 120 KB or less in whole KB or quality reaches 0. Whatever is last in
            // baos is written.
            while (baos.toByteArray().length / 1024 > 120 && quality > 0) {
                MJLogger.debug(logTag, "baos.toByteArray().length = " + baos.toByteArray().length);
                baos.reset();// 重置baos即清空baos
                quality = quality >> 1;
                MJLogger.debug(logTag, "quality = " + quality);
                // repeat compress
                if (srcFile.toLowerCase().endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
            }

            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.flush();
            // Reached only after the write succeeds; any exception is logged and leaves the result
            // null.
            resultBitmap = bitmap;
        } catch (Exception e) {
            MJLogger.logErrorWithThrowable(logTag, "resizePicture", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (baos != null) {
                try {
                    baos.reset();
                    baos.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return resultBitmap;
    }


}
