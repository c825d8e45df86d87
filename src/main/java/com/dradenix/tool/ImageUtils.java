/*
 * Wraps Picasso so every load gets the same placeholder and error image, optionally resized with a
 * centre crop, an RGB_565 config, a callback or a custom Target, and all of them go through
 * request. addWatermark draws a scaled logo and a shadowed name into a mutable copy of a bitmap.
 * saveWithWatermark chains a blocking Picasso fetch, addWatermark and a JPEG write on an IO
 * thread, then posts the outcome back to the main thread. The shared Random only picks waterfall
 * placeholder colours.
 */
package com.dradenix.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Loads pictures into views through Picasso with the app's placeholders, and stamps the logo and
 * author's name on pictures that users save or share.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Watermark with the logo and name at the bottom right.
     */
    public static final int WATERMARK_TYPE = 0;
    /**
     * Watermark with the logo and "@name" at the bottom left.
     */
    public static final int WATERMARK_STYLE = 1;

    /**
     * randomWaterfallDefault picks from this array; its index is bounded by the array's length, so
     * a resource added here widens the choice with no other change.
     */
    private static final int[] WATERFALL_DEFAULTS = {R.drawable.random_default_f2d6d2,
            R.drawable.random_default_cedeed, R.drawable.random_default_d1ecd5};
    private static final Random RANDOM = new Random();

    /**
     * Every placeholder getter below returns this one resource, except getImageReqType, which
     * returns a random waterfall colour, so changing it here changes them all.
     */
    public static int getDefaultDrawableRes() {
        return R.drawable.waterfall_item_default_1;
    }

    public static int getDefaultImageRes() {
        return getDefaultDrawableRes();
    }

    public static int getDefaultImage() {
        return getDefaultDrawableRes();
    }

    public static int getDefaultDrawable() {
        return getDefaultDrawableRes();
    }

    public static int getPlaceholder() {
        return getDefaultDrawableRes();
    }

    public static int getDefaultPlaceholder() {
        return getDefaultDrawableRes();
    }

    public static int getPlaceholderResId() {
        return getDefaultDrawableRes();
    }

    public static int getDefaultOptions() {
        return getDefaultDrawableRes();
    }

    public static int getImageReqType() {
        return randomWaterfallDefault();
    }

    public static int getIconImageReqType() {
        return getDefaultDrawableRes();
    }

    /**
     * The side in pixels of a square picture in a two-column waterfall.
     */
    public static int getDefaultImageSize() {
        // With a 1080-pixel-wide screen this gives 540.
        return DeviceTool.getScreenWidth() / 2;
    }

    /**
     * One of the waterfall's soft placeholder colours, picked at random.
     */
    public static int randomWaterfallDefault() {
        // nextInt(length) yields 0 to length-1, so with three entries each is picked about a third
        // of the time.
        return WATERFALL_DEFAULTS[RANDOM.nextInt(WATERFALL_DEFAULTS.length)];
    }

    /**
     * Every load path starts here, so placeholder and error handling stay the same across the
     * overloads.
     */
    private static RequestCreator request(Context context, String url, int placeholder) {
        // An empty url is passed as null, because Picasso rejects an empty path with an exception,
        // while a null path makes no request and only shows the placeholder.
        RequestCreator creator = Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url);
        // 0 means no placeholder, and neither image is set, because Picasso does not accept a 0
        // resource id.
        if (placeholder != 0) {
            creator.placeholder(placeholder).error(placeholder);
        }
        return creator;
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, getDefaultDrawableRes());
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        request(context, url, placeholder).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int width, int height,
                                 int placeholder) {
        RequestCreator creator = request(context, url, placeholder);
        // The picture is resized only when both sides are positive; otherwise it loads at its own
        // size. centerCrop is chained to resize because Picasso refuses a centre crop without a
        // positive resize.
        if (width > 0 && height > 0) {
            creator.resize(width, height).centerCrop();
        }
        creator.into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, Target target) {
        // The placeholder is set on the view by hand because the load goes into the Target, not
        // the view, and with an empty url it is all the view gets. Picasso holds targets weakly,
        // so the caller must keep target referenced until the load ends.
        imageView.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        request(context, url, placeholder).into(target);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    public static void loadImageWithDefault(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    public static void loadFaceImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder);
    }

    /**
     * RGB_565 keeps no alpha and uses two bytes a pixel instead of four, which halves the memory
     * of opaque pictures.
     */
    public static void loadImageRgb565WithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        request(context, url, placeholder).config(Bitmap.Config.RGB_565).into(imageView);
    }

    public static void loadImageResizedWithPlaceholder(Context context, String url, ImageView imageView, int width,
                                                       int height, int placeholder) {
        loadImage(context, url, imageView, width, height, placeholder);
    }

    /**
     * The callback reports success or failure after the picture reaches the view; the resize rule
     * is the same as in loadImage.
     */
    public static void loadImageWithCallback(Context context, String url, ImageView imageView, int width, int height,
                                             int placeholder, Callback callback) {
        RequestCreator creator = request(context, url, placeholder);
        if (width > 0 && height > 0) {
            creator.resize(width, height).centerCrop();
        }
        creator.into(imageView, callback);
    }

    public static Bitmap drawWatermark(Bitmap source, Bitmap logo, String name) {
        return addWatermark(source, logo, WATERMARK_TYPE, name);
    }

    /**
     * A copy of the source with the logo and the name drawn in a bottom corner, the logo scaled to
     * a fifth of the picture's width; null when no copy can be made.
     */
    public static Bitmap addWatermark(Bitmap source, Bitmap logo, int style, String name) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        try {
            // The copy is made mutable and ARGB_8888 because a Canvas can only draw on a mutable
            // bitmap, and the caller's source stays untouched.
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                return null;
            }
            Canvas canvas = new Canvas(result);
            int width = result.getWidth();
            int height = result.getHeight();
            // For a 1000-pixel-wide picture, margin is max(4, 25) = 25 and logoWidth is 200.
            int margin = Math.max(4, width / 40);
            int logoWidth = width / 5;
            int logoHeight = 0;
            if (logo != null && !logo.isRecycled() && logo.getWidth() > 0) {
                // The logo keeps its aspect ratio: a 400x100 logo scaled to 200 wide gives 50, so
                // it is drawn from y = height - 75. Multiplying before dividing keeps precision in
                // integer arithmetic.
                logoHeight = logo.getHeight() * logoWidth / logo.getWidth();
                // Math.max(1, ...) guards createScaledBitmap, which rejects a zero size, as with a
                // picture narrower than five pixels.
                Bitmap scaled = Bitmap.createScaledBitmap(logo, Math.max(1, logoWidth), Math.max(1, logoHeight), true);
                // Both styles use the bottom edge; WATERMARK_STYLE keeps to the left margin, and
                // any other value keeps to the right.
                float left = style == WATERMARK_STYLE ? margin : width - margin - logoWidth;
                canvas.drawBitmap(scaled, left, height - margin - logoHeight, null);
            }
            if (!TextUtils.isEmpty(name)) {
                String text = style == WATERMARK_STYLE ? "@" + name : name;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(Math.max(12, width / 30));
                paint.setShadowLayer(2, 1, 1, Color.GRAY);
                float textWidth = paint.measureText(text);
                float x = style == WATERMARK_STYLE ? margin : width - margin - textWidth;
                // The baseline sits half a text size above the logo's top, so the name is drawn
                // above the logo, or just above the bottom margin when there is no logo. With
                // width 1000 the text size is max(12, 33) = 33, so y = height - 25 - 50 - 16.5.
                float y = height - margin - logoHeight - paint.getTextSize() / 2;
                canvas.drawText(text, x, y, paint);
            }
            return result;
        } catch (Throwable e) {
            // Throwable also catches OutOfMemoryError from copying or scaling a large picture, so
            // every failure reaches the caller as null.
            MJLogger.e(TAG, e);
            return null;
        }
    }

    public static void saveImageWithWatermark(String url, int logoRes, int style, String name, Runnable onDone) {
        saveWithWatermark(url, logoRes, style, name, onDone);
    }

    /**
     * Fetches the picture, stamps the watermark, writes it as a JPEG into the DCIM folder, tells
     * the gallery and shows a toast; onDone then runs on the main thread whatever the outcome.
     */
    public static void saveWithWatermark(final String url, final int logoRes, final int style, final String name,
                                         final Runnable onDone) {
        // The work runs on an IO pool thread because Picasso's get() blocks and refuses to run on
        // the main thread, and the file write blocks too.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppDelegate.getAppContext();
                // saved stays false unless compress reports success, and any exception leaves it
                // false, which picks the failure toast.
                boolean saved = false;
                try {
                    Bitmap source = Picasso.with(context).load(url).get();
                    Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
                    Bitmap marked = addWatermark(source, logo, style, name);
                    // If stamping fails the plain picture is saved instead, so a failed watermark
                    // never stops the save.
                    if (marked == null) {
                        marked = source;
                    }
                    File dir = new File(FilePathUtil.getDcimPath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The file is named by the current time in milliseconds, so saves made in
                    // different milliseconds never overwrite each other.
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    OutputStream out = new FileOutputStream(file);
                    try {
                        saved = marked.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    if (saved) {
                        // The media scanner broadcast makes the new file show up in the gallery,
                        // and it is sent only for a file that was written.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                } catch (Throwable e) {
                    MJLogger.e(TAG, e);
                }
                final boolean success = saved;
                // The toast and onDone are posted to the main looper, since a toast must be shown
                // from the UI thread and onDone may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastTool.showStringRes(success ? R.string.pic_save_success : R.string.pic_save_fail);
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }
}
