/*
 * Renders the 4x2 D face's hour and minute digits into PNG files that the remote views show by
 * file URI. updateView runs the base update, then reads the previous TimeInfo stored as JSON in
 * AWPrefer and loads a nine-patch mask and divider. It then builds either the page-turning
 * layouts, with new and old halves for hour and minute, or the static layouts, with one full image
 * each. Finally it saves the current time for the next call. saveTimeBitmap composes each image on
 * one shared 230x218 bitmap, and saveBitmapFile writes it to the app's files directory.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DAWFaceDrawer4X2 extends DAWFaceDrawer {

    private static DAWFaceDrawer4X2 instance;

    /**
     * Uses the same lazy single-instance pattern as the other sizes, with a new
     * DImageRemoteViews4X2 set on each later call.
     */
    public static DAWFaceDrawer4X2 getInstance(Context context) {
        if (instance == null) {
            instance = new DAWFaceDrawer4X2(context);
        } else {
            instance.setRemoteViews(new DImageRemoteViews4X2(context));
        }
        return instance;
    }

    private DAWFaceDrawer4X2(Context context) {
        super(new DImageRemoteViews4X2(context));
    }

    /**
     * Page turning follows the widget-animation preference.
     */
    private boolean isPageTurningEnabled(Context context) {
        return new AWPrefer(context).isWidgetAnimation();
    }

    /**
     * Writes eight images: for hour and for minute, the now and pre digits, each cut into a top
     * and a bottom half. These fill the four image views in pageturning_h and pageturning_m.
     */
    private void drawPageTurningLayout(Context context, TimeInfo nowTimeInfo, TimeInfo preTimeInfo, NinePatch ninePatchMask, NinePatch ninePatchSplit) throws IOException {
        // One canvas-sized bitmap is reused for every image; eraseColor to fully transparent
        // between saves clears it, because saveTimeBitmap draws over whatever is already there.
        Bitmap bitMap = Bitmap.createBitmap(230, 218, Bitmap.Config.ARGB_8888);
        AWTimePicDrawable4X2 htDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.HOUR_TENS);
        Bitmap ht = htDrawable.getDigitBitmap(context, nowTimeInfo, true);
        AWTimePicDrawable4X2 hoDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.HOUR_UNITS);
        Bitmap ho = hoDrawable.getDigitBitmap(context, nowTimeInfo, true);
        // The flags are pageTurning, isHour, isPreTime and isTop, so this call writes
        // hour_now_top.png and returns its URI.
        Uri topNewHalfHour = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, ht, ho, true, true, false, true);
        bitMap.eraseColor(Color.argb(0, 0, 0, 0));
        Uri bottomNewHalfHour = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, ht, ho, true, true, false, false);
        bitMap.eraseColor(Color.argb(0, 0, 0, 0));

        Bitmap preHt = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.HOUR_TENS).getDigitBitmap(context, preTimeInfo, true);
        Bitmap preHo = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.HOUR_UNITS).getDigitBitmap(context, preTimeInfo, true);
        Uri topOldHalfHour = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, preHt, preHo, true, true, true, true);
        bitMap.eraseColor(Color.argb(0, 0, 0, 0));
        Uri bottomOldHalfHour = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, preHt, preHo, true, true, true, false);
        bitMap.eraseColor(Color.argb(0, 0, 0, 0));

        AWTimePicDrawable4X2 mtDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.MINUTE_TENS);
        Bitmap mt = mtDrawable.getDigitBitmap(context, nowTimeInfo, true);
        AWTimePicDrawable4X2 moDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.MINUTE_UNITS);
        Bitmap mo = moDrawable.getDigitBitmap(context, nowTimeInfo, true);
        Uri topNewHalfMinute = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, mt, mo, true, false, false, true);
        bitMap.eraseColor(Color.argb(0, 0, 0, 0));
        Uri bottomNewHalfMinute = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, mt, mo, true, false, false, false);
        bitMap.eraseColor(Color.argb(0, 0, 0, 0));

        Bitmap preMt = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.MINUTE_TENS).getDigitBitmap(context, preTimeInfo, true);
        Bitmap preMo = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.MINUTE_UNITS).getDigitBitmap(context, preTimeInfo, true);
        Uri topOldHalfMinute = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, preMt, preMo, true, false, true, true);
        bitMap.eraseColor(Color.argb(0, 0, 0, 0));
        Uri bottomOldHalfMinute = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, nowTimeInfo, preMt, preMo, true, false, true, false);

        // Recycled only after every save; the cut halves written to files are separate bitmaps,
        // freed inside saveTimeBitmap.
        bitMap.recycle();

        RemoteViews hourRemoteViews = remoteViews;
        // Clearing widget_hour first makes the newly added child the only view in that container.
        hourRemoteViews.removeAllViews(R.id.widget_hour);

        RemoteViews hourRemoteViewsH = new RemoteViews(context.getPackageName(), R.layout.pageturning_h);
        hourRemoteViews.addView(R.id.widget_hour, hourRemoteViewsH);
        hourRemoteViewsH.setImageViewUri(R.id.topnewhalf_h, topNewHalfHour);
        hourRemoteViewsH.setImageViewUri(R.id.topoldhalf_h, topOldHalfHour);
        hourRemoteViewsH.setImageViewUri(R.id.bottomnewhalf_h, bottomNewHalfHour);
        hourRemoteViewsH.setImageViewUri(R.id.bottomoldhalf_h, bottomOldHalfHour);

        RemoteViews minuteRemoteViews = remoteViews;
        minuteRemoteViews.removeAllViews(R.id.widget_minute);

        RemoteViews minuteRemoteViewsM = new RemoteViews(context.getPackageName(), R.layout.pageturning_m);
        minuteRemoteViews.addView(R.id.widget_minute, minuteRemoteViewsM);
        minuteRemoteViewsM.setImageViewUri(R.id.topnewhalf_m, topNewHalfMinute);
        minuteRemoteViewsM.setImageViewUri(R.id.topoldhalf_m, topOldHalfMinute);
        minuteRemoteViewsM.setImageViewUri(R.id.bottomnewhalf_m, bottomNewHalfMinute);
        minuteRemoteViewsM.setImageViewUri(R.id.bottomoldhalf_m, bottomOldHalfMinute);
    }

    /**
     * Writes only two images, both with pageTurning false, so the full 230x218 frame is saved.
     * They are named hour_now_top.png and minutee_now_top.png, the same names the page-turning
     * path uses for its top halves.
     */
    private void drawStaticLayout(Context context, TimeInfo timeInfo, NinePatch ninePatchMask, NinePatch ninePatchSplit) throws IOException {
        Bitmap bitMap = Bitmap.createBitmap(230, 218, Bitmap.Config.ARGB_8888);
        AWTimePicDrawable4X2 htDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.HOUR_TENS);
        Bitmap ht = htDrawable.getDigitBitmap(context, timeInfo, true);
        AWTimePicDrawable4X2 hoDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.HOUR_UNITS);
        Bitmap ho = hoDrawable.getDigitBitmap(context, timeInfo, true);
        Uri topNewHalfHour = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, timeInfo, ht, ho, false, true, false, true);

        bitMap.eraseColor(Color.argb(0, 0, 0, 0));

        AWTimePicDrawable4X2 mtDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.MINUTE_TENS);
        Bitmap mt = mtDrawable.getDigitBitmap(context, timeInfo, true);
        AWTimePicDrawable4X2 moDrawable = new AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType.MINUTE_UNITS);
        Bitmap mo = moDrawable.getDigitBitmap(context, timeInfo, true);
        Uri topNewHalfMinute = saveTimeBitmap(context,bitMap, ninePatchMask, ninePatchSplit, timeInfo, mt, mo, false, false, false, true);

        bitMap.recycle();

        RemoteViews hourRemoteViews = remoteViews;
        hourRemoteViews.removeAllViews(R.id.widget_hour);

        RemoteViews hourRemoteViewsH = new RemoteViews(context.getPackageName(), R.layout.pt_h_static);
        hourRemoteViews.addView(R.id.widget_hour, hourRemoteViewsH);
        hourRemoteViewsH.setImageViewUri(R.id.widget_hour_h, topNewHalfHour);

        RemoteViews minuteRemoteViews = remoteViews;
        minuteRemoteViews.removeAllViews(R.id.widget_minute);

        RemoteViews minuteRemoteViewsM = new RemoteViews(context.getPackageName(), R.layout.pt_m_static);
        minuteRemoteViews.addView(R.id.widget_minute, minuteRemoteViewsM);
        minuteRemoteViewsM.setImageViewUri(R.id.widget_minute_m, topNewHalfMinute);
    }

    /**
     * Runs the base update first, then replaces the contents of the widget_hour and widget_minute
     * containers.
     */
    @Override
    protected void updateView(Context context) {
        super.updateView(context);
        try {
            AWPrefer awPrefer = new AWPrefer(context);
            Gson gson = new Gson();
            String json = awPrefer.getString(AWPrefer.AWKey.PRE_TIME, "");
            // With the empty default, Gson returns null, so when no PRE_TIME is stored the static
            // layout is drawn even if animation is on.
            TimeInfo preTimeInfo = gson.fromJson(json, TimeInfo.class);
            TimeInfo nowTimeInfo = new TimeInfo();
            Bitmap bmpMask = Picasso.with(context)
                    .load(R.drawable.org3_time_mask_pt)
                    .get();
            // The nine-patch chunk read from the decoded drawable is what lets NinePatch stretch
            // the mask and divider to the target rectangles.
            NinePatch ninePatchMask = new NinePatch(bmpMask, bmpMask.getNinePatchChunk(), null);
            Bitmap bmpSplide = Picasso.with(context)
                    .load(R.drawable.org3_widget_divideline)
                    .get();
            NinePatch ninePatchSplide = new NinePatch(bmpSplide, bmpSplide.getNinePatchChunk(), null);
            if (isPageTurningEnabled(context) && preTimeInfo != null) {
                drawPageTurningLayout(context, nowTimeInfo, preTimeInfo, ninePatchMask, ninePatchSplide);
            } else {
                drawStaticLayout(context, nowTimeInfo, ninePatchMask, ninePatchSplide);
            }
            // Stored after drawing, so this render's time becomes the pre time of the next call;
            // an IOException earlier skips this store.
            json = new Gson().toJson(nowTimeInfo);
            awPrefer.setString(AWPrefer.AWKey.PRE_TIME, json);
        } catch (IOException e) {
            MJLogger.e("DAWFaceDrawer4X2", e);
        }
    }

    /**
     * Writes the bitmap as PNG under name in the app's files directory, replacing any earlier file
     * of that name. It returns that File, or null when the bitmap is null, compress fails or any
     * exception is thrown. PNG is lossless, so the quality value 80 has no effect.
     */
    private File saveBitmapFile(Context context,Bitmap bitmap, String name) {
        FileOutputStream fos = null;
        File file;
        try {
			fos = context.openFileOutput(name, Context.MODE_WORLD_READABLE);
			  if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
		            fos.flush();
		            file = new File(context.getFilesDir(), name);
		        } else
		            file = null;
		} catch (Exception e) {
			  file = null;
			
		}finally {
			 try {
				 if(fos!=null){
		            fos.close();
				 }
	            } catch (IOException e) {
	                // a failed close keeps the result
	            }
		}
      
        return file;
    }

    /**
     * PaintFlagsDrawFilter takes clear bits, then set bits. The first filter turns bitmap
     * filtering on for the nine-patch, and the second turns it off afterwards. That second filter
     * stays on the canvas, replacing the one set at the start of saveTimeBitmap for the digit
     * draws that follow.
     */
    private void drawPatch(Canvas canvas, NinePatch ninePatch, Rect pictureRect) {
        PaintFlagsDrawFilter ANTI_ALIAS_FILTER = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        PaintFlagsDrawFilter DEFAULT_FILTER = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
        canvas.setDrawFilter(ANTI_ALIAS_FILTER);
        ninePatch.draw(canvas, pictureRect);
        canvas.setDrawFilter(DEFAULT_FILTER);
    }

    /**
     * An overload with explicit size, position and colour; saveTimeBitmap calls it with size 30,
     * baseline start (16, 38) and colour 0xFFA9A6A6.
     */
    protected void drawAmPm(Canvas canvas, int TextSize, int defXNum, int defYNum, int clr, TimeInfo timeInfo) {
        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(TextSize);
        mTextPaint.setColor(clr);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        if (!timeInfo.is24HourFormat) {
            canvas.drawText(timeInfo.isPM?"PM":"AM", defXNum, defYNum, mTextPaint);
        }
    }

    /**
     * Draws the mask, the divider, two digits and optional AM/PM onto bitMap. It saves either the
     * whole frame or one half under a name built from the flags, and returns the file URI, or null
     * if saving failed.
     */
    private Uri saveTimeBitmap(Context context,Bitmap bitMap, NinePatch ninePatchMask, NinePatch ninePatchSplit, TimeInfo timeInfo, Bitmap top, Bitmap bottom, boolean pageTurning, boolean isHour, boolean isPreTime, boolean isTop) {
        Canvas canvas = new Canvas(bitMap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawPatch(canvas, ninePatchMask, new Rect(0, 0, 230, 218));
        drawPatch(canvas, ninePatchSplit, new Rect(4, 0, 226, 218));

        // The digits sit side by side in 74x108 boxes: the left from x 42 to 116, the right from x
        // 116 to 190, both from y 58 to 166.
        canvas.drawBitmap(top, null, new Rect(42, 58, 116, (58 + 108)), null);
        canvas.drawBitmap(bottom, null, new Rect(116, 58, 190, (58 + 108)), null);

        // AM/PM is drawn only on hour images in 12-hour format; drawAmPm repeats the format check
        // itself.
        if (isHour && !timeInfo.is24HourFormat) {
            drawAmPm(canvas, 30, 16, 38, 0xFFA9A6A6, timeInfo);
        }

        // For example, isHour false, isPreTime true and isTop false give minutee_pre_bottom.png.
        String timeFileName = isHour ? "hour_" : "minutee_";
        timeFileName += isPreTime ? "pre_" : "now_";
        timeFileName += isTop ? "top.png" : "bottom.png";

        Bitmap fileImage = bitMap;
        // Each half is 109 rows: the top covers rows 0 to 108 and the bottom rows 109 to 217,
        // together spanning all 218 rows.
        if (pageTurning) {
            // top half, 230*109
            if (isTop) {
                fileImage = Bitmap.createBitmap(bitMap, 0, 0, 230, 109);
            } else {
                // bottom half
                fileImage = Bitmap.createBitmap(bitMap, 0, 109, 230, 109);
            }
        }
        File bitmapFile = saveBitmapFile(context,fileImage, timeFileName);
        // Only a cut half is recycled here; the shared bitMap is left for the caller to erase and
        // reuse.
        if (fileImage != null && fileImage != bitMap) {
            fileImage.recycle();
        }
        if (bitmapFile == null) {
            return null;
        }
        return Uri.fromFile(bitmapFile);
    }

}
