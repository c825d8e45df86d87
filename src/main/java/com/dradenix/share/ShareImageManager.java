/*
 * Renders share images off-screen. The save methods inflate a share layout and fill it with the
 * source bitmap, a QR or info image and an optional background. They size the bottom info bar in
 * proportion to the bitmap width, draw the whole detached view into a bitmap with captureView, and
 * write it through FileTool. The compose methods stitch BitmapCompose pieces onto one canvas,
 * either stacked top to bottom or as a top piece over a row, and recycle pieces they draw. Helpers
 * open asset or content URIs and download a network image for sharing, and the last public methods
 * forward to the others.
 */
package com.dradenix.share;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 描述:分享图片的管理器
 */
public class ShareImageManager {


    /**
     * 保存分享图片，添加信息条
     *
     * @param context
     * @param shareImageControl
     * @return
     */
    public static boolean saveShareImage(Context context, ShareImageControl shareImageControl) {
        // The context argument is not used; the helper inflates with the application context and
        // always uses the standard share_layout.
        return saveShareImageWithLayout(shareImageControl, R.layout.share_layout);
    }

    /**
     * Returns the result of writing to the control's save path, or false for a null or invalid
     * control. A throw inside the try is only logged, and result then still holds the source
     * bitmap. In that case the plain bitmap, without the info bar, is written instead.
     */
    private static boolean saveShareImageWithLayout(ShareImageControl shareImageControl, @LayoutRes int layoutId) {
        if (shareImageControl == null || shareImageControl.isInvalid()) {
            return false;
        }

        Context context = AppDelegate.getAppContext();
        Bitmap result = shareImageControl.getBitmap();

        try {
            View layout = View.inflate(context, layoutId, null);
            RelativeLayout shareCommon = (RelativeLayout) layout.findViewById(R.id.share_common);
            ImageView shareImage = (ImageView) layout.findViewById(R.id.share_image);
            ImageView qrImage = (ImageView) layout.findViewById(R.id.shareQR);
            TextView title = (TextView) layout.findViewById(R.id.share_title);
            // The title is hidden so that only the image and the info bar appear in the capture.
            title.setVisibility(View.GONE);

            // Order matters: the white theme first swaps in the dark info image, and a custom QR
            // resource set next overrides it.
            if (shareImageControl.isWhiteTheme()) {
                qrImage.setImageResource(R.drawable.share_moji_info_dark);
            }
            if (shareImageControl.hasCustomQrResource()) {
                qrImage.setImageResource(shareImageControl.getCustomQrResource());
            }

            // -1 means no background resource, and the inflated layout keeps its own background.
            if (shareImageControl.getBackgroundResource() != -1) {
                layout.setBackgroundResource(shareImageControl.getBackgroundResource());
            }

            ImageView bkgBlurImage = (ImageView) layout.findViewById(R.id.background_blur);
            Uri bkgUri = shareImageControl.getBlurUri();
            // 有背景图片时显示背景图片，否则按主题设置背景
            Bitmap blurBitmap = null;
            if (bkgUri != null) {
                // Picasso's get() loads synchronously and blocks the calling thread, so when a
                // blur Uri is present this method belongs off the main thread.
                blurBitmap = Picasso.with(context).load(bkgUri).get();
            }
            // The fallback covers a missing Uri and a load that gives nothing usable. The white
            // theme gets a plain white background and any other theme gets the built-in blur
            // drawable.
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                bkgBlurImage.setImageBitmap(blurBitmap);
            } else {
                if (shareImageControl.isWhiteTheme()) {
                    Drawable drawable = new ColorDrawable(context.getResources().getColor(R.color.white));
                    bkgBlurImage.setBackgroundDrawable(drawable);
                } else {
                    bkgBlurImage.setBackgroundResource(R.drawable.fake_scene_preview_blur);
                }
            }


            shareImage.setImageBitmap(result);

            // rate scales the design-size bar dimensions to the bitmap's real width. For example,
            // a 1080 px wide bitmap against a reference width of 360 gives rate 3, so the bar
            // height and QR size are all tripled.
            float rate = result.getWidth() / DeviceTool.getDimension(R.dimen.share_image_width);
            // SetLayout
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareCommon.getLayoutParams();
            // The bar spans the full bitmap width, and its height is share_qr_height times rate,
            // truncated to int.
            lp.width = result.getWidth();
            int commonHeight = (int) (DeviceTool.getDimension(R.dimen.share_qr_height) * rate);
            lp.height = commonHeight;
            shareCommon.setLayoutParams(lp);

            ViewGroup.LayoutParams qrParams = qrImage.getLayoutParams();
            qrParams.width = (int) (DeviceTool.getDimension(R.dimen.qr_width) * rate);
            qrParams.height = (int) (DeviceTool.getDimension(R.dimen.qr_height) * rate);
            qrImage.setLayoutParams(qrParams);

            // The output size is the bitmap width by the bitmap height plus the bar height. For
            // example, 1080×1500 with a 150 px bar gives a 1080×1650 capture.
            int shareWidth = result.getWidth();
            int shareHeight = result.getHeight() + commonHeight;
            // cached=false makes captureView measure and lay out the detached view at exactly this
            // size before drawing it.
            result = captureView(layout, shareWidth, shareHeight, false);

        } catch (Throwable e) {
            MJLogger.e("ShareImageManager", e);
        }

        // The PNG/JPEG choice is left to FileTool; 100 is the quality passed along.
        return FileTool.writeBitmap(shareImageControl.getSavePath(), result, 100);
    }

    /**
     * 合成图片
     *
     * @param top      顶部图片
     * @param image    需要合成的图片
     * @param saveFile 保存文件的全路径
     * @param contrast 分享对比图，分享内插背景
     * @param blur     分享两边的模糊背景
     * @param bottom   去掉底部信息条后的图片的保存路径
     */
    public static void saveComposedShareImage(Bitmap top, Bitmap image, String saveFile, Bitmap contrast, Bitmap blur, String bottom, boolean isQRDark, boolean recycle) {

        // result starts as the input image, so if rendering throws, the original image is what
        // ends up at saveFile.
        Bitmap result = image;

        // image, top and a non-empty saveFile are all required; if any is missing, the method
        // returns without writing anything.
        if (image == null || image.isRecycled()) {
            return;
        }
        if (top == null || top.isRecycled()) {
            return;
        }

        // shareCommon is declared outside the try so the crop step after it can read the laid-out
        // bar height. It stays null if inflation fails, which skips that step.
        RelativeLayout shareCommon = null;

        if (TextUtils.isEmpty(saveFile)) {
            return;
        }

        try {

            View layout = View.inflate(AppDelegate.getAppContext(), R.layout.share_layout_main,
                    null);

            shareCommon = (RelativeLayout) layout.findViewById(R.id.share_common);
            ImageView qrImage = (ImageView) layout.findViewById(R.id.shareQR);
            ImageView shareImageTop = (ImageView) layout.findViewById(R.id.share_image_top);
            ImageView shareImageBottom = (ImageView) layout.findViewById(R.id.share_image);
            RelativeLayout bottomRl = (RelativeLayout) layout.findViewById(R.id.share_rl_bottom);
            RelativeLayout topRl = (RelativeLayout) layout.findViewById(R.id.share_rl_top);

            shareImageTop.setImageBitmap(top);
            shareImageBottom.setImageBitmap(image);

            // isQRDark swaps in the light QR drawable; otherwise the layout's default QR image
            // stays.
            if (isQRDark) {
                qrImage.setImageResource(R.drawable.main_share_wechat_qr_light);
            }

            // With a usable contrast bitmap, the top container is sized to the top bitmap and the
            // contrast image becomes that container's background.
            if (contrast != null && !contrast.isRecycled()) {
                RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topRl.getLayoutParams();
                topParams.width = top.getWidth();
                topParams.height = top.getHeight();
                topRl.setLayoutParams(topParams);
                BitmapDrawable contrastDrawable = new BitmapDrawable(DeviceTool.getResources(), contrast);
                // setBackground exists from API 16 on, and older versions fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    topRl.setBackground(contrastDrawable);
                } else {
                    topRl.setBackgroundDrawable(contrastDrawable);
                }
            }

            // The same width-based scaling as in saveShareImageWithLayout, here keyed on the main
            // image width.
            float rate = image.getWidth() / DeviceTool.getDimension(R.dimen.share_image_width);
            // SetLayout
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareCommon.getLayoutParams();
            lp.width = image.getWidth();
            int commonHeight = (int) (DeviceTool.getDimension(R.dimen.share_qr_height) * rate);
            lp.height = commonHeight;
            shareCommon.setLayoutParams(lp);

            ViewGroup.LayoutParams qrParams = qrImage.getLayoutParams();
            qrParams.width = (int) (DeviceTool.getDimension(R.dimen.qr_width) * rate);
            qrParams.height = (int) (DeviceTool.getDimension(R.dimen.qr_height) * rate);
            qrImage.setLayoutParams(qrParams);

            int shareWidth = image.getWidth();
            // The height stacks the top image, the main image and the bar. For example, 400 + 1200
            // + 150 gives 1750, and the width is the main image width.
            int shareHeight = top.getHeight() + image.getHeight() + commonHeight;
            // Measure and layout are done here, before the blur background is attached. That is
            // why captureView is called below with cached=true and does not measure again.
            layout.measure(View.MeasureSpec.makeMeasureSpec(shareWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(shareHeight, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

            // The blur bitmap is the bottom container's background. An OutOfMemoryError while
            // wrapping it is logged, a GC is requested, and capture carries on without the blur.
            if (blur != null) {
                try {
                    BitmapDrawable blurDrawable = new BitmapDrawable(DeviceTool.getResources(), blur);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bottomRl.setBackground(blurDrawable);
                    } else {
                        bottomRl.setBackgroundDrawable(blurDrawable);
                    }
                } catch (OutOfMemoryError e) {
                    MJLogger.e("ShareImageManager", e);
                    System.gc();
                }
            }
            result = captureView(layout, shareWidth, shareHeight, true);

        } catch (Throwable e) {
            MJLogger.e("ShareImageManager", e);
        } finally {
            // This is in finally, so with recycle=true both inputs are freed whether rendering
            // succeeded or not. Callers must not touch top or image after the call.
            if (recycle) {
                top.recycle();
                image.recycle();
            }
        }

        // After layout the bar has a real height. If a bottom path is given and the result is
        // taller than the bar, everything above the bar is saved as PNG. For example, 1750 − 150
        // gives a 1600 px high crop.
        if (shareCommon != null) {
            if (!TextUtils.isEmpty(bottom) && !result.isRecycled() && result.getHeight() > shareCommon.getHeight()) {
                int commonHeight = shareCommon.getHeight();
                Bitmap bottomBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight() - commonHeight);
                BitmapTool.saveBitmapAsPng(bottomBitmap, bottom);
            }
        }

        // The full image, bar included, is written to saveFile, and the write result is not
        // reported to the caller.
        FileTool.writeBitmap(saveFile, result, 100);
    }

    /**
     * 保存短图分享图片
     *
     * @param context
     * @param shareImageControl
     * @return
     */
    public static boolean saveShortShareImage(Context context, ShareImageControl shareImageControl) {
        // The context argument is not used; this short variant also renders into share_layout.
        return saveShortShareImageWithLayout(shareImageControl, R.layout.share_layout);
    }

    /**
     * Follows saveShareImageWithLayout step for step: null or invalid controls give false, and a
     * throw falls back to writing the source bitmap. The only difference is the reference width
     * used to compute rate.
     */
    private static boolean saveShortShareImageWithLayout(ShareImageControl shareImageControl, @LayoutRes int layoutId) {
        if (shareImageControl == null || shareImageControl.isInvalid()) {
            return false;
        }

        Context context = AppDelegate.getAppContext();
        Bitmap result = shareImageControl.getBitmap();

        try {
            View layout = View.inflate(context, layoutId, null);
            RelativeLayout shareCommon = (RelativeLayout) layout.findViewById(R.id.share_common);
            ImageView shareImage = (ImageView) layout.findViewById(R.id.share_image);
            ImageView qrImage = (ImageView) layout.findViewById(R.id.shareQR);
            TextView title = (TextView) layout.findViewById(R.id.share_title);
            title.setVisibility(View.GONE);

            if (shareImageControl.isWhiteTheme()) {
                qrImage.setImageResource(R.drawable.share_moji_info_dark);
            }
            if (shareImageControl.hasCustomQrResource()) {
                qrImage.setImageResource(shareImageControl.getCustomQrResource());
            }

            if (shareImageControl.getBackgroundResource() != -1) {
                layout.setBackgroundResource(shareImageControl.getBackgroundResource());
            }

            ImageView bkgBlurImage = (ImageView) layout.findViewById(R.id.background_blur);
            Uri bkgUri = shareImageControl.getBlurUri();
            // 有背景图片时显示背景图片，否则按主题设置背景
            Bitmap blurBitmap = null;
            if (bkgUri != null) {
                // This is a blocking Picasso load, as in the regular variant.
                blurBitmap = Picasso.with(context).load(bkgUri).get();
            }
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                bkgBlurImage.setImageBitmap(blurBitmap);
            } else {
                if (shareImageControl.isWhiteTheme()) {
                    Drawable drawable = new ColorDrawable(context.getResources().getColor(R.color.white));
                    bkgBlurImage.setBackgroundDrawable(drawable);
                } else {
                    bkgBlurImage.setBackgroundResource(R.drawable.fake_scene_preview_blur);
                }
            }


            shareImage.setImageBitmap(result);

            // Dividing by share_image_width_short instead of share_image_width gives a different
            // bar and QR scale for the same bitmap width.
            float rate = result.getWidth() / DeviceTool.getDimension(R.dimen.share_image_width_short);
            // SetLayout
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareCommon.getLayoutParams();
            lp.width = result.getWidth();
            int commonHeight = (int) (DeviceTool.getDimension(R.dimen.share_qr_height) * rate);
            lp.height = commonHeight;
            shareCommon.setLayoutParams(lp);

            ViewGroup.LayoutParams qrParams = qrImage.getLayoutParams();
            qrParams.width = (int) (DeviceTool.getDimension(R.dimen.qr_width) * rate);
            qrParams.height = (int) (DeviceTool.getDimension(R.dimen.qr_height) * rate);
            qrImage.setLayoutParams(qrParams);

            int shareWidth = result.getWidth();
            int shareHeight = result.getHeight() + commonHeight;
            // The layout is measured exactly to the bitmap plus the bar and then drawn.
            result = captureView(layout, shareWidth, shareHeight, false);

        } catch (Throwable e) {
            MJLogger.e("ShareImageManager", e);
        }

        return FileTool.writeBitmap(shareImageControl.getSavePath(), result, 100);
    }


    /***
     * 保存首页分享图片
     *
     * @param shareImageControl
     * @return
     */
    public static boolean saveMainShareImage(ShareImageControl shareImageControl) {
        // Returns false for a null or invalid control. Otherwise it writes the main-page layout to
        // the save path, or writes the plain source bitmap if rendering throws.
        if (shareImageControl == null || shareImageControl.isInvalid()) {
            return false;
        }

        Context context = AppDelegate.getAppContext();
        Bitmap result = shareImageControl.getBitmap();

        try {
            View layout = View.inflate(context, R.layout.main_share_layout, null);
            ImageView shareImage = (ImageView) layout.findViewById(R.id.share_image);
            ImageView qrImage = (ImageView) layout.findViewById(R.id.shareQR);


            // A custom QR resource takes precedence, and the dark info image is used only for the
            // white theme without one.
            if (shareImageControl.hasCustomQrResource()) {
                qrImage.setImageResource(shareImageControl.getCustomQrResource());
            } else if (shareImageControl.isWhiteTheme()) {
                qrImage.setImageResource(R.drawable.share_moji_info_dark);
            }

            if (shareImageControl.getBackgroundResource() != -1) {
                layout.setBackgroundResource(shareImageControl.getBackgroundResource());
            }


            shareImage.setImageBitmap(result);

            // UNSPECIFIED in both directions lets the layout take its natural content size, so no
            // rate-based bar sizing happens here. captureView then re-measures exactly at that
            // measured size.
            layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            result = captureView(layout, layout.getMeasuredWidth(), layout.getMeasuredHeight(), false);

        } catch (Throwable e) {
            MJLogger.e("ShareImageManager", e);
        }

        return FileTool.writeBitmap(shareImageControl.getSavePath(), result, 100);
    }

    /***
     * 图片合成控制类
     */
    public static class BitmapCompose {
        /**
         * This is the piece to draw. composeBitmapsVertical recycles it after drawing unless rect
         * is set, and composeBitmapsHorizontal recycles every piece it draws.
         */
        public Bitmap bitmap;
        /**
         * The gap above the piece when it is stacked, in source pixels; it is scaled by the same
         * ratio as the piece.
         */
        public int marginTop;
        /**
         * The gap below the stacked piece, also scaled; it pushes the next stacked piece down.
         */
        public int marginBottom;
        /**
         * When non-null, the piece is drawn into this scaled area and adds no stack height. In
         * vertical composition the area is relative to the top of the last stacked piece;
         * horizontal composition skips such pieces when drawing.
         */
        public Rect rect;

        /**
         * Rect-based pieces always have zero margins.
         */
        private BitmapCompose(Bitmap bitmap, Rect rect) {
            this.bitmap = bitmap;
            this.marginTop = 0;
            this.marginBottom = 0;
            this.rect = rect;
        }

        /**
         * A plain stacked piece with no margins and no rect.
         */
        public static BitmapCompose create(Bitmap bitmap) {
            return new BitmapCompose(bitmap, 0, 0);
        }

        public static BitmapCompose createWithMargins(Bitmap bitmap, int marginTop, int marginBottom) {
            return new BitmapCompose(bitmap, marginTop, marginBottom);
        }

        /**
         * rect stays null here, so margin-built pieces are always stacked.
         */
        private BitmapCompose(Bitmap bitmap, int marginTop, int marginBottom) {
            this.bitmap = bitmap;
            this.marginTop = marginTop;
            this.marginBottom = marginBottom;
        }

        public static BitmapCompose createWithRect(Bitmap bitmap, Rect rect) {
            return new BitmapCompose(bitmap, rect);
        }

        /**
         * Same as create.
         */
        public static BitmapCompose of(Bitmap bitmap) {
            return create(bitmap);
        }

        /**
         * Same as createWithMargins.
         */
        public static BitmapCompose createWithOffset(Bitmap bitmap, int marginTop, int marginBottom) {
            return createWithMargins(bitmap, marginTop, marginBottom);
        }

    }

    /**
     * 自动合成纵向多个bitmap
     *
     * @param bitmaps
     * @return
     */
    public static Bitmap composeBitmaps(List<BitmapCompose> bitmaps) {
        // Stacks the pieces vertically and caps the output width at 720 px.
        return composeBitmapsVertical(bitmaps, 720.0f);
    }

    /***
     * 纵向合成形状图片，每张图片以最大的width为基准等比横向压缩
     * 纵向叠加所有bitmap的高度，保持等比
     *
     * @param bitmaps
     * @return
     */
    public static Bitmap composeBitmapsVertical(List<BitmapCompose> bitmaps, float maxWidth) {
        // A null or empty list gives null, as does a list with no usable piece (see the width and
        // height check below).
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }

        Bitmap result = null;
        try {
            // First pass: width becomes the widest usable piece, rect pieces included. Height sums
            // the margins and heights of stacked pieces only. Starting at MIN_VALUE lets any real
            // width win, and if every piece is skipped, width stays negative.
            int width = Integer.MIN_VALUE;
            int height = 0;
            for (BitmapCompose bitmapCompose : bitmaps) {
                if (bitmapCompose == null || bitmapCompose.bitmap == null || bitmapCompose.bitmap.isRecycled()) {
                    continue;
                }
                if (width < bitmapCompose.bitmap.getWidth()) {
                    width = bitmapCompose.bitmap.getWidth();
                }
                if (bitmapCompose.rect == null) {
                    height += bitmapCompose.marginTop;
                    height += bitmapCompose.bitmap.getHeight();
                    height += bitmapCompose.marginBottom;
                }
            }

            float ratio = 1.0f;
            // Only oversized outputs are scaled down. For example, widths 1080 and 720 with
            // heights 500 and 300 give 1080×800, so ratio ≈ 0.667 and the canvas becomes 720×533.
            if (width > maxWidth) {
                ratio = maxWidth / width;
                height *= ratio;
                width = (int) maxWidth;
            }
            // This returns null when nothing usable was found, or when only rect pieces exist,
            // which leaves height at 0.
            if (height <= 0 || width <= 0) {
                return null;
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // nextY is where the next stacked piece begins. top records the start of the most
            // recent stacked piece, so that rect pieces overlay it.
            int nextY = 0;
            // 带固定区域的图片以上一张纵向图片的起始位置为基准
            int top = 0;

            Rect rect = new Rect();
            for (BitmapCompose bitmapCompose : bitmaps) {
                if (bitmapCompose == null
                        || bitmapCompose.bitmap == null
                        || bitmapCompose.bitmap.isRecycled()) {
                    continue;
                }
                // The rect coordinates are scaled by ratio and shifted down by top, and rect
                // pieces are not recycled here.
                if (bitmapCompose.rect != null) {
                    rect.left = (int) (bitmapCompose.rect.left * ratio);
                    rect.top = top + (int) (bitmapCompose.rect.top * ratio);
                    rect.right = (int) (bitmapCompose.rect.right * ratio);
                    rect.bottom = top + (int) (bitmapCompose.rect.bottom * ratio);
                    canvas.drawBitmap(bitmapCompose.bitmap, null, rect, null);
                } else {
                    // Continuing the example: the first piece fills 0..720 × 0..333, and the
                    // second starts at y=333, is 480 wide and ends at y=533.
                    rect.top = nextY + (int) (bitmapCompose.marginTop * ratio);
                    rect.left = 0;
                    rect.right = (int) (bitmapCompose.bitmap.getWidth() * ratio);
                    rect.bottom = rect.top + (int) (bitmapCompose.bitmap.getHeight() * ratio);
                    canvas.drawBitmap(bitmapCompose.bitmap, null, rect, null);
                    // top is updated before nextY advances, so it holds this piece's start, not
                    // its end.
                    top = nextY;
                    // Moves nextY to the bottom of this piece plus its scaled bottom
                    // margin.
                    nextY = rect.bottom + (int) (bitmapCompose.marginBottom * ratio);
                    // The stacked piece is recycled right after drawing, so the caller's bitmap is
                    // no longer usable.
                    bitmapCompose.bitmap.recycle();
                }

            }

        } catch (Throwable e) {
            // A failure is logged, and whatever was drawn so far is returned, or null if the
            // canvas bitmap was never created.
            MJLogger.e("ShareImageManager", e);
        }


        return result;
    }

    /***
     * 横向合成图片，第一项为顶部图片，其余项在其下方横向排列：
     * 第二项靠左，其后各项在剩余宽度内居中
     *
     * @param bitmaps
     * @return
     */
    public static Bitmap composeBitmapsHorizontal(List<BitmapCompose> bitmaps, float maxWidth) {
        // A null or empty list gives null. Item 0 is the top image and is optional: an unusable
        // one just leaves topHeight at 0.
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }

        BitmapCompose topCompose = bitmaps.get(0);

        int topHeight = 0;
        if (topCompose != null && topCompose.bitmap != null && !topCompose.bitmap.isRecycled()) {
            topHeight = topCompose.bitmap.getHeight();
        }


        Bitmap result = null;
        try {
            int width = 0;
            int height = 0;
            int tempHeight = Integer.MIN_VALUE;
            int maxTempWidth = 0;
            // Width is item 1's width plus the wider of items 2 and 3, and later items add no
            // width. Height is the tallest of items 1 onward plus topHeight; if none is usable,
            // tempHeight stays MIN_VALUE and the null check below triggers.
            for (int i = 1; i < bitmaps.size(); i++) {
                BitmapCompose bitmapCompose = bitmaps.get(i);

                if (bitmapCompose == null || bitmapCompose.bitmap == null || bitmapCompose.bitmap.isRecycled()) {
                    continue;
                }
                if (tempHeight < bitmapCompose.bitmap.getHeight()) {
                    tempHeight = bitmapCompose.bitmap.getHeight();
                }
                if (i == 2) {
                    maxTempWidth = bitmapCompose.bitmap.getWidth();
                } else if (i == 1) {
                    width = width + bitmapCompose.bitmap.getWidth();
                } else if (i == 3) {
                    if (maxTempWidth < bitmapCompose.bitmap.getWidth()) {
                        maxTempWidth = bitmapCompose.bitmap.getWidth();
                    }
                    width = width + maxTempWidth;
                }

            }

            height = tempHeight + topHeight;

            float ratio = 1.0f;
            // Scaling here compares the total height with maxWidth. For example, height 900
            // against 720 gives ratio 0.8, so a 700 px width becomes 560 and the height becomes
            // 720.
            if (height > maxWidth) {
                ratio = maxWidth / height;
                width *= ratio;
                height = (int) maxWidth;
            }
            if (height <= 0 || width <= 0) {
                return null;
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // nextX tracks the right edge of item 1, and the rest of the row centres within the
            // width to its right.
            int nextX = 0;//累加宽度

            Rect rect = new Rect();
            for (int i = 1; i < bitmaps.size(); i++) {

                BitmapCompose bitmapCompose = bitmaps.get(i);
                if (bitmapCompose == null
                        || bitmapCompose.bitmap == null
                        || bitmapCompose.bitmap.isRecycled()) {
                    continue;
                }
                if (bitmapCompose.rect != null) {
                    continue;
                }

                // Item 1 sits at the left edge, directly under the scaled top image.
                if (i == 1) {
                    //先累加第二项的宽度，方便其后各项居中
                    rect.top = (int) (topHeight * ratio);
                    rect.left = nextX;
                    rect.right = nextX + (int) (bitmapCompose.bitmap.getWidth() * ratio);
                    rect.bottom = rect.top + (int) (bitmapCompose.bitmap.getHeight() * ratio);
                    canvas.drawBitmap(bitmapCompose.bitmap, null, rect, null);
                    // rect.left equals nextX, which is 0 for item 1, so nextX becomes rect.right,
                    // the scaled width of item 1.
                    nextX += rect.right - Math.max(rect.left, 0);
                    bitmapCompose.bitmap.recycle();
                } else {
                    rect.top = (int) (topHeight * ratio);
                    // This centres the piece in the space right of item 1. With widths 400, 300
                    // and 200 on a 700 px canvas, item 2 starts at 400 + (700−400−300)/2 = 400 and
                    // item 3 at 400 + (300−200)/2 = 450.
                    int newX = (int) (nextX + (width - nextX - bitmapCompose.bitmap.getWidth() * ratio) / 2f);

                    rect.right = newX + (int) (bitmapCompose.bitmap.getWidth() * ratio);
                    rect.left = newX;
                    rect.bottom = rect.top + (int) (bitmapCompose.bitmap.getHeight() * ratio);
                    canvas.drawBitmap(bitmapCompose.bitmap, null, rect, null);
                    bitmapCompose.bitmap.recycle();
                }


            }

            // The top image is drawn last, at y=0 and horizontally centred on the canvas, then
            // recycled.
            if (topCompose != null && topCompose.bitmap != null && !topCompose.bitmap.isRecycled()) {

                rect.top = 0;
                rect.left = (int) ((width - topCompose.bitmap.getWidth() * ratio) / 2f);
                rect.right = rect.left + (int) (topCompose.bitmap.getWidth() * ratio);
                rect.bottom = rect.top + (int) (topCompose.bitmap.getHeight() * ratio);
                canvas.drawBitmap(topCompose.bitmap, null, rect, null);

                topCompose.bitmap.recycle();
            }


        } catch (Throwable e) {
            MJLogger.e("ShareImageManager", e);
        }

        return result;
    }


    /**
     * File URIs whose first path segment is android_asset are read from the app's assets, and
     * every other URI goes through the ContentResolver. IOExceptions from either source propagate
     * to the caller.
     */
    public static InputStream openUriStream(Uri uri) throws IOException {

        Context context = AppDelegate.getAppContext();
        String scheme = uri.getScheme();
        List<String> pathSegments = uri.getPathSegments();
        if (ContentResolver.SCHEME_FILE.equals(scheme) &&
                ((pathSegments != null) && (pathSegments.size() > 0)) &&
                ("android_asset".equals(pathSegments.get(0)))) {

            String assetPath = uri.getPath().replaceFirst("/android_asset/", "");
            return context.getAssets().open(assetPath);

        }

        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * 保存网络图片到本地
     *
     * @param url 网络图片url
     * @return 保存的本地路径
     */
    public static String saveNetImage(String url, ShareRealContent content) {

        // The file name is fixed inside the share files directory, so every call overwrites the
        // previous downloaded image.
        String saveFile = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath() + File.separator + "MJNetImage.png";
        try {
            // This is a blocking Picasso download on the calling thread.
            Bitmap bitmap = Picasso.with(AppDelegate.getAppContext()).load(url).get();
            if (bitmap != null) {

                // With mNeedAddQRCode, the bitmap goes through saveShareImage to add the info bar.
                // That call's boolean result is ignored, and saveFile is returned either way.
                if (content != null && content.mNeedAddQRCode) {
                    saveShareImage(AppDelegate.getAppContext(), new ShareImageControl(bitmap, -1, null, true, saveFile));
                } else {
                    FileTool.writeBitmap(saveFile, bitmap, 100);
                }
                return saveFile;
            }
        } catch (IOException e) {
            // Only IOException is caught. A failed load or a null bitmap both end in the
            // empty-string return below.
            MJLogger.e("ShareImageManager", e);
        }

        return "";
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap that keeps alpha. Returns null only for a null
     * view.
     */
    public static Bitmap captureView(View v, int width, int height, boolean cached) {

        if (v == null) {
            return null;
        }

        // With cached=true, the caller must already have measured and laid out v. width and height
        // are then ignored, and v's current size is used.
        if (!cached) {
            int widthMS = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            v.measure(widthMS, heightMS);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {
            MJLogger.e("ShareImageManager", e);
            // On OutOfMemoryError a 1×1 RGB_565 bitmap is returned instead of null, so callers get
            // a non-null bitmap that does not show the view.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Identical to captureView except that it uses RGB_565, which has no alpha and takes 2 bytes
     * per pixel instead of 4.
     */
    public static Bitmap captureViewRgb565(View v, int width, int height, boolean cached) {

        if (v == null) {
            return null;
        }

        if (!cached) {
            int widthMS = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            v.measure(widthMS, heightMS);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            MJLogger.e("ShareImageManager", e);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static Bitmap createBitmapFromView(View view) {
        // The view must not already have a parent, because addView throws IllegalStateException
        // otherwise.
        FrameLayout layout = new FrameLayout(AppDelegate.getAppContext());
        layout.addView(view);

        // The raw UNSPECIFIED constant equals makeMeasureSpec(0, UNSPECIFIED), so the view takes
        // its natural size. A zero measured size would make createBitmap throw
        // IllegalArgumentException.
        int widthDiff = View.MeasureSpec.UNSPECIFIED;
        int heitlhDiff = View.MeasureSpec.UNSPECIFIED;
        layout.measure(widthDiff, heitlhDiff);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);
        return bitmap;
    }

    public static boolean createShareImage(Context context, ShareImageControl shareImageControl) {
        // Alias of saveShareImage.
        return saveShareImage(context, shareImageControl);
    }

    public static boolean createShareImageLandscape(Context context, ShareImageControl shareImageControl) {
        // Alias of the short variant, saveShortShareImage.
        return saveShortShareImage(context, shareImageControl);
    }

    public static void createShareImage(Bitmap top, Bitmap image, String saveFile, Bitmap contrast, Bitmap blur,
                                        String bottom, boolean isQRDark, boolean recycle) {
        // Alias of saveComposedShareImage with the same arguments and recycle behaviour.
        saveComposedShareImage(top, image, saveFile, contrast, blur, bottom, isQRDark, recycle);
    }

    public static Bitmap loadBitmapFromView(View v, int width, int height, boolean cached) {
        // Alias of captureView.
        return captureView(v, width, height, cached);
    }

    public static Bitmap createViewBitmap(View v, int width, int height, boolean cached) {
        // Alias of captureView.
        return captureView(v, width, height, cached);
    }

    public static Bitmap viewToBitmap(View view) {
        // Alias of createBitmapFromView.
        return createBitmapFromView(view);
    }

    public static Bitmap composeVertical(List<BitmapCompose> bitmaps) {
        // Alias of composeBitmaps, with a 720 px width cap.
        return composeBitmaps(bitmaps);
    }

    public static Bitmap composeScaled(List<BitmapCompose> bitmaps, float maxWidth) {
        // Alias of composeBitmapsVertical with a caller-chosen width cap.
        return composeBitmapsVertical(bitmaps, maxWidth);
    }
}
