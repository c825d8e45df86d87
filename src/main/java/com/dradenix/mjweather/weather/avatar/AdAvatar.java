/*
 * Draws advertisement avatar layers given as http URLs: each image is downloaded once into a cache
 * file named from the URL, decoded, checked and drawn at the canvas origin. The avatar comes from
 * the weather data's advertisement detail, and resolveKey hashes its layer codes plus the weather
 * key into a cache key. Each accepted layer widens the caller's rect to cover its non-transparent
 * pixels. Files failing the decode, bounds or height checks are deleted so a later call downloads
 * them again.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AdAvatar extends BaseAvatar {

    public AdAvatar(final Context context, final Weather data) {
        super(context, data);
        MJLogger.debug("AdAvatar","AdAvatar");
    }
    @Override
    protected Avatar createAvatar(final Weather data) {
        // Reads the detail and advertisement fields without null checks, so the data must carry
        // both.
        return data.mDetail.mAdvertisement.mAvatar;
    }

    @Override
    public String resolveKey(final String weatherKey) {
        // Codes of "-1" are skipped: codes "12", "-1", "7" with weather key "k" hash "127k", and
        // an empty input returns "" instead of a hash.
        StringBuilder buff = new StringBuilder();
       if(avatar != null){
           final List<Avatar.Layer> layers = avatar.mLayer;
           if (layers != null && !layers.isEmpty()) {
               for (final Avatar.Layer layer : layers) {
                   if(!"-1".equals(layer.mCode)){
                       buff.append(layer.mCode);
                   }
               }
            }
       }

        if(!TextUtils.isEmpty(weatherKey)){
            buff.append(weatherKey);
        }

        return buff.length() > 0 ? MD5Util.md5(buff.toString()) : "";
    }

    @Override
    protected boolean drawLayer(final String url, final Canvas canvas, final Rect rect) {
        // Anything not starting with http, including null, draws nothing and returns false.
        if(url != null && url.startsWith("http")){
            String fileName = md5(url);
            File file = new File(AvatarImageUtil.rootPath+fileName);
            if(!file.exists()) {
                final MJDownLoadManager manager = MJDownLoadManager.getInstance();
                MJDownloadRequest downloadRequest = new MJDownloadRequest(url, file.getAbsolutePath());
                try {
                    manager.download(downloadRequest);
                } catch (IOException e) {
                    // The error is only logged; the decode check below then rejects the file if no
                    // readable one exists.
                    MJLogger.e("AdAvatar", e);
                }

            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Non-positive decoded dimensions mean the file is unusable, so it is removed and
            // fetched again next time.
            if (options.mCancel || options.outWidth <= 0 || options.outHeight <= 0 || bitmap.isRecycled() ) {
                FileTool.deleteFile(file.getAbsolutePath());
                MJLogger.debug("AdAvatar","file decode fail:"+file.getAbsolutePath());
                return false;
            }

            final Rect contentBounds = getContentBounds(bitmap);
            // right stays 0 when no pixel with nonzero alpha lies past column 0, for example in a
            // fully transparent image.
            if (contentBounds.right == 0) {
                FileTool.deleteFile(file.getAbsolutePath());
                MJLogger.debug("AdAvatar","file bound error:"+file.getAbsolutePath());
                return false;
            }
            // Content shorter than 200px is treated as an incomplete download
            int height = contentBounds.bottom - contentBounds.top;
            // Bounds are inclusive rows: top 10 and bottom 210 give 200 and are rejected, while
            // bottom 211 passes.
            if(height<=200){
                FileTool.deleteFile(file.getAbsolutePath());
                MJLogger.debug("AdAvatar","file download error:"+file.getAbsolutePath());
                return false;
            }

            boolean opt = false;
            try {
                opt = drawAndExpandBounds(bitmap, canvas, rect, contentBounds);
            } catch (final Exception e) {
                MJLogger.e("AdAvatar", e);
            }
            BitmapTool.recycleBitmap(bitmap);
            return opt;
        }
        return false;
    }


    /**
     * Merges contentBounds into rect in place, treating 0 in left or top as not yet set, then
     * draws the whole bitmap unscaled at the origin with no Paint. Returns true only when it drew;
     * the bitmap is recycled after a normal return.
     */
    private boolean drawAndExpandBounds(final Bitmap bitmap, final Canvas canvas, final Rect rect,
                                        final Rect contentBounds) throws Exception, OutOfMemoryError {
        boolean opt = false;
        if (contentBounds != null && bitmap != null && !bitmap.isRecycled() && bitmap.getHeight() > 0) {
            if (rect.left == 0) {
                rect.left = contentBounds.left;
            } else {
                rect.left = Math.min(rect.left, contentBounds.left);
            }

            rect.right = Math.max(contentBounds.right, rect.right);

            if (rect.top == 0) {
                rect.top = contentBounds.top;
            } else {
                rect.top = Math.min(rect.top, contentBounds.top);
            }

            rect.bottom = Math.max(contentBounds.bottom, rect.bottom);

            canvas.drawBitmap(bitmap, 0, 0, null);
            opt = true;
        }
        BitmapTool.recycleBitmap(bitmap);
        return opt;
    }


    /**
     * Scans every pixel row by row for a nonzero alpha byte and returns inclusive bounds; left and
     * top use 0 as an unset marker, so the first hit sets them and later hits keep the minimum.
     * Opaque pixels only at (1,1) and (2,3) give left 1, top 1, right 2, bottom 3.
     */
    private static Rect getContentBounds(Bitmap bitmap) {
        Rect rect = new Rect();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                if ((0xFF000000 & bitmap.getPixel(x, y)) != 0) {

                    if (rect.left == 0) {
                        rect.left = x;
                    } else {
                        rect.left = Math.min(rect.left, x);
                    }

                    rect.right = Math.max(x, rect.right);

                    if (rect.top == 0) {
                        rect.top = y;
                    } else {
                        rect.top = Math.min(rect.top, y);
                    }

                    rect.bottom = Math.max(y, rect.bottom);
                }
            }
        }

        return rect;
    }
}
