/*
 * Renders a widget face into one reused off-screen bitmap and saves it as a PNG for the remote
 * views to show. updateView holds a lock and first checks that a city, weather and skin are
 * present. It then makes sure the bitmap exists and has the skin's canvas size, draws the pictures
 * (background, custom pictures, weather icon, time digits, colon) and then the texts. Finally it
 * writes the file, erases the bitmap and calls showFace. setSkinInfo takes the same lock when it
 * swaps the skin and resizes the bitmap. Subclasses supply the background, am/pm, refresh, divider
 * and location drawing.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.core.MJRemoteViews;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.appwidget.skin.SkinInfo.DrawPicture;
import com.dradenix.appwidget.skin.SkinInfo.DrawText;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * 绘制皮肤的基类:1、图片；2、文本
 */
public abstract class AWFaceDrawer {

    /**
     * Gets readiness messages through showMessage, supplies the output file name through
     * facePictureName, and is told to showFace after each save.
     */
    protected ImageRemoteViews remoteViews;// 显示皮肤图片的RemoteViews
    protected SkinInfo skinInfo;// 皮肤信息：背景图片，文字的绘制位置和大小，格式
    /**
     * Canvas target sized to skinInfo.canvasWidth by canvasHeight; recreated when it is missing,
     * recycled or the wrong size, and erased to transparent after each save.
     */
    protected Bitmap bitmap;
    /**
     * Shared by updateView and setSkinInfo so that skinInfo and bitmap are not replaced in the
     * middle of a draw.
     */
    private final Object lock = new Object();

    protected AWFaceDrawer(ImageRemoteViews ixRemoteViews) {
        this.remoteViews = ixRemoteViews;
    }

    /**
     * 画冒号
     */
    private void drawColon(Context context, Canvas canvas, SkinInfo.DrawPicture pic, boolean useOrgNumberIcon) {
        AWColonDrawable colonPicDrawable = new AWColonDrawable();
        try {
            // A load or draw failure is logged and only the colon is skipped, so the rest of the
            // face still draws.
            Bitmap colonBitmap = colonPicDrawable.loadColonBitmap(context, useOrgNumberIcon);
            drawScaledBitmap(canvas, colonBitmap, pic, null);
        } catch (Exception e) {
            MJLogger.e("AWFaceDrawer", e);
        }
    }

    /**
     * 根据字符串内容是否需要特殊处理标记分析绘制文字 支持情况:横向，旋转，竖向
     */
    private void drawTextByMode(Canvas canvas, Paint paint, DrawText drawText, String patternText) {
        // Direction is checked first, so a vertical entry that also has mRotate set is drawn
        // vertically and its rotation is ignored.
        if ("Vertical".equals(drawText.mDirection)) {//竖向
            drawVerticalText(canvas, paint, drawText, patternText);
        } else if (!TextUtils.isEmpty(drawText.mRotate)) {//旋转
            drawRotatedText(canvas, paint, drawText, patternText);
        } else {//横向正常绘制
            drawPlainText(canvas, paint, drawText, patternText);
        }
    }

    /**
     * 旋转文字
     */
    private void drawRotatedText(Canvas canvas, Paint paint, DrawText drawText, String patternText) {
        //旋转角度，解析失败时为0
        int degree = 0;
        try {
            // For example "90" gives 90 degrees, while a null or non-numeric value throws, is
            // logged, and leaves 0, which draws the text unrotated.
            degree = Integer.parseInt(drawText.mRotate);
        } catch (Exception ex) {
            MJLogger.warn("AWFaceDrawer", "rotate to int error");
        }

        // Rotates about the anchor (mX, mY), draws, then rotates back by the same angle so later
        // draws on the shared canvas are not rotated.
        canvas.rotate(degree, drawText.mX, drawText.mY);
        canvas.drawText(patternText, drawText.mX + drawText.mShadowOffsetX, drawText.mY + drawText.mShadowOffsetY, paint);
        canvas.rotate(-degree, drawText.mX, drawText.mY);

    }

    /**
     * 水平绘制文字
     */
    private void drawPlainText(Canvas canvas, Paint paint, DrawText drawText, String patternText) {
        canvas.drawText(patternText, drawText.mX + drawText.mShadowOffsetX, drawText.mY + drawText.mShadowOffsetY, paint);
    }

    /**
     * 垂直绘制文字
     */
    private void drawVerticalText(Canvas canvas, Paint paint, DrawText drawText, String patternText) {
        // Works on a copy, so changing the alignment here leaves the caller's paint untouched.
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
        // LEFT or any other alignment keeps ALIGN_NORMAL.
        switch (drawText.mAlign) {
            case CENTER:
                textAlign = Layout.Alignment.ALIGN_CENTER;
                break;
            case RIGHT:
                textAlign = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        //竖排文字通过StaticLayout实现
        StaticLayout staticLayout = new StaticLayout(patternText, textPaint, measureTextWidth(textPaint, "1"), textAlign, 1.0f, 0.0f, true);
        // StaticLayout draws at the origin, so the canvas is moved to the offset anchor here and
        // moved back by the same amount after drawing.
        canvas.translate(drawText.mX + drawText.mShadowOffsetX, drawText.mY + drawText.mShadowOffsetY);
        staticLayout.draw(canvas);
        canvas.translate(-(drawText.mX + drawText.mShadowOffsetX), -(drawText.mY + drawText.mShadowOffsetY));
    }

    /**
     * 测量文字的长度
     */
    public int measureTextWidth(Paint paint, String str) {
        // Null or empty input returns 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            // 存放每个字符的宽度
            float[] widths = new float[len];
            // 获取每个字符的宽度
            paint.getTextWidths(str, widths);
            // 将每个字符的宽度相加得到字符串的宽度
            for (int j = 0; j < len; j++) {
                // Each character width is rounded up before summing, so two characters of 5.2 give
                // 6 + 6 = 12 rather than 10.4.
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * 无后缀文件不存在时，把同名 .png 文件复制成无后缀文件并删除 .png 文件
     */
    protected void restorePngCopy(File targetFile) {
        // Does nothing when the target exists or has no ".png" twin; the twin is deleted only
        // after a successful copy.
        if (!targetFile.exists()) {
            File legacyFile = new File(targetFile.getAbsolutePath() + ".png");
            if (legacyFile.exists()) {
                String srcPath = legacyFile.getAbsolutePath();
                if (FileTool.copyFile(srcPath, targetFile.getAbsolutePath())) {
                    FileTool.deleteFile(srcPath);
                }
            }
        }
    }

    /**
     * 载入皮肤目录中的图片，文件名转为小写并去掉 .png 后缀
     */
    private Bitmap loadCustomPicture(Context context, String pictureName) throws IOException {
        // For example "Sun.PNG" becomes "sun.png" and then "sun"; replace removes every ".png" in
        // the name, not just a trailing one.
        String fileName = pictureName.toLowerCase().replace(".png", "");
        File pictureFile = new File(SkinFolder.getSkinFolder(context), fileName);
        // Does the same migration as restorePngCopy, inline, so a skin shipped with ".png" names
        // is read under the stripped name.
        if (!pictureFile.exists()) {
            File legacyPng = new File(SkinFolder.getSkinFolder(context), fileName + ".png");
            if (legacyPng.exists()) {
                String srcPath = legacyPng.getAbsolutePath();
                // 迁移旧文件名
                if (FileTool.copyFile(srcPath, pictureFile.getAbsolutePath())) {
                    FileTool.deleteFile(srcPath);
                }
            }
        }
        // Picasso's get() loads synchronously and throws IOException when loading fails; the
        // caller catches it and skips this picture.
        return Picasso.with(context).load(pictureFile).get();
    }

    /**
     * 将位图按指定的位置和宽高画到Canvas中，尺寸不一致时缩放并开启位图过滤
     */
    protected void drawScaledBitmap(Canvas canvas, Bitmap inBitmap, DrawPicture drawPicture, Paint paint) {
        Bitmap bitmap = inBitmap;
        // For example a 100x50 bitmap drawn into a 200x50 slot gets xScale 2.0 and yScale 1.0; the
        // translate is applied after scaling, so (mX, mY) is in canvas coordinates.
        if (bitmap.getWidth() != drawPicture.mWidth || bitmap.getHeight() != drawPicture.mHeight) {
            float xScale = (float) drawPicture.mWidth / (float) bitmap.getWidth();
            float yScale = (float) drawPicture.mHeight / (float) bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);
            matrix.postTranslate(drawPicture.mX, drawPicture.mY);
            // Set for the scaled draw to smooth it.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(2, 0));
        } else {
            canvas.drawBitmap(bitmap, (float) drawPicture.mX, (float) drawPicture.mY, paint);
        }
    }

    /**
     * 绘制图标：背景图片，天气图片，冒号，时间，分割线，forecastIndex 为当天预报的索引
     */
    protected void drawPictures(SkinInfo skinInfo, Context context, Canvas canvas, Weather currentWeather, int forecastIndex) {
        // 1.背景图片
        try {
            // The background is drawn first so every later element paints over it; a failure is
            // logged and the rest of the face still draws.
            this.drawBackgroundPicture(context, canvas, skinInfo.mBackgroundPicture, skinInfo.useOrgBackground, currentWeather);
        } catch (Exception e) {
            MJLogger.e("AWFaceDrawer", e);
        }

        // 2.动态绘制部分：天气图片
        int idx;
        List<DrawPicture> customPictureArr = skinInfo.mCustomPictureArr;
        if (customPictureArr != null && !customPictureArr.isEmpty()) {
            // List order is paint order, so later entries cover earlier ones; null entries are
            // skipped.
            for (idx = 0; idx < customPictureArr.size(); ++idx) {
                DrawPicture drawPicture = customPictureArr.get(idx);
                if (drawPicture != null) {
                    switch (drawPicture.mDrawType) {
                        case LOCATION: {
                            this.drawLocation(context, canvas, drawPicture);
                            break;
                        }
                        case REFRESH: {
                            this.drawRefresh(context, canvas, drawPicture);
                            break;
                        }
                        case DIV_LINE: {
                            this.drawDivLine(context, canvas, drawPicture);
                            break;
                        }
                        case CUSTOM: {
                            try {
                                final Bitmap customBitmap = loadCustomPicture(context, drawPicture.mPictureName);
                                drawScaledBitmap(canvas, customBitmap, drawPicture, null);
                            } catch (Exception e) {
                                MJLogger.e("AWFaceDrawer", e);
                            }
                            break;
                        }
                        default: {
                            // Every draw type not handled above is drawn as the weather icon for
                            // forecastIndex. useOrgWeatherIcon picks the built-in icon set or the
                            // skin's own pictures.
                            Bitmap weatherBitMap;
                            if (skinInfo.useOrgWeatherIcon) {
                                AWWeatherPicDrawable weatherDrawable = new AWWeatherPicDrawable(drawPicture, forecastIndex);
                                try {
                                    weatherBitMap = weatherDrawable.loadWeatherIcon(context, currentWeather);
                                    drawScaledBitmap(canvas, weatherBitMap, drawPicture, null);
                                } catch (Exception e) {
                                    MJLogger.e("AWFaceDrawer", e);
                                }
                            }else{
                                AWWeatherCustomPicture weatherCustomPic = new AWWeatherCustomPicture(drawPicture, forecastIndex);
                                try {
                                    weatherBitMap = weatherCustomPic.getIconBitmap(context, currentWeather);
                                    drawScaledBitmap(canvas, weatherBitMap, drawPicture, null);
                                } catch (Exception e) {
                                    MJLogger.e("AWFaceDrawer", e);
                                }
                            }

                            break;
                        }
                    }
                }
            }
        }

        // 3.动态绘制部分：时间
        TimeInfo timeInfo = null;
        // One TimeInfo is shared by every am/pm and digit entry in this pass.
        timeInfo = new TimeInfo();
        List<DrawPicture> timePictureArr = skinInfo.mTimePictureArr;
        if (timePictureArr != null && !timePictureArr.isEmpty()) {
            for (idx = 0; idx < timePictureArr.size(); ++idx) {
                DrawPicture drawPicture = timePictureArr.get(idx);
                if (drawPicture != null) {
                    switch (drawPicture.mDrawType) {
                        case AMPM:
                            //处理am,pm
                            if (!timeInfo.is24HourFormat) {
                                drawAmPm(context, canvas, drawPicture, timeInfo);
                            }
                            break;
                        case HOUR_TENS:
                        case HOUR_UNITS:
                        case MINUTE_TENS:
                        case MINUTE_UNITS:
                            //绘制时间数字
                            AWTimePicDrawable timePicDrawable = new AWTimePicDrawable(drawPicture.mDrawType);
                            try {
                                Bitmap digitBitmap = timePicDrawable.getDigitBitmap(context, timeInfo, skinInfo.useOrgNumberIcon);
                                drawScaledBitmap(canvas, digitBitmap, drawPicture, null);
                            } catch (Exception e) {
                                MJLogger.e("AWFaceDrawer", e);
                            }
                            break;
                        // COLON and COLON_AUTO both use the same colon loader; any other draw type
                        // in the time list is ignored.
                        case COLON:
                        case COLON_AUTO:
                            drawColon(context, canvas, drawPicture, skinInfo.useOrgNumberIcon);
                            break;
                    }
                }
            }
        }


    }

    /**
     * 动态获取RemoteViews
     */
    public MJRemoteViews getRemoteViews() {
        // Returns the ImageRemoteViews field typed as MJRemoteViews.
        return this.remoteViews;
    }

    /**
     * 绘制文字数据，支持：横向，旋转，竖向绘制
     */
    protected void drawTexts(SkinInfo skinInfo, Context context, Canvas canvas, Weather currentWeather, int forecastIndex) {
        List<DrawText> drawTexts = skinInfo.mDrawTextArr;
        if (drawTexts != null && !drawTexts.isEmpty()) {
            // The do-while builds an AWTextDrawable for each entry and skips entries whose pattern
            // text is null or empty; the method returns once the iterator runs out.
            Iterator iterator = drawTexts.iterator();
            while (true) {
                DrawText drawText;
                AWTextDrawable textDrawable;
                //一行文字内容的字符串
                String patternText;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    drawText = (DrawText) iterator.next();
                    textDrawable = new AWTextDrawable(context, currentWeather, drawText, forecastIndex);
                    patternText = textDrawable.getPatternText();
                } while (TextUtils.isEmpty(patternText));

                //是否使用阴影
                if (drawText.mUseShadow) {
                    // The shadow is drawn before the text at the same position and in the same
                    // mode, so the text paints on top. Its colour is forced fully opaque and
                    // blurred by mShadowBlurSize.
                    Paint shadowPaint = new Paint();
                    shadowPaint.setTextSkewX(0.0F);
                    shadowPaint.setFakeBoldText(false);
                    shadowPaint.setColor(Color.argb(255, Color.red(drawText.mShadowColor), Color.green(drawText.mShadowColor), Color.blue(drawText.mShadowColor)));
                    shadowPaint.setTextSize((float) drawText.mSize);
                    shadowPaint.setTextAlign(drawText.mAlign);
                    shadowPaint.setMaskFilter(new BlurMaskFilter((float) drawText.mShadowBlurSize, BlurMaskFilter.Blur.NORMAL));
                    drawTextByMode(canvas, shadowPaint, drawText, patternText);
                }

                //绘制文字本身
                Paint paint = new Paint();
                // setFakeBoldText(false) and setTextSkewX(0) reset the paint and are then
                // overridden by mBold and mItalic; italic is simulated with a -0.25 skew.
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                paint.setFakeBoldText(false);
                paint.setUnderlineText(false);
                paint.setTextSkewX(0.0F);
                paint.setTextSize((float) drawText.mSize);
                paint.setTextAlign(drawText.mAlign);
                paint.setFakeBoldText(drawText.mBold);
                if (drawText.mItalic) {
                    paint.setTextSkewX(-0.25F);
                }

                paint.setUnderlineText(drawText.mUnderline);
                // Alpha is forced to 255, so any alpha in mColorHex is ignored.
                paint.setColor(Color.argb(255, Color.red(drawText.mColorHex), Color.green(drawText.mColorHex), Color.blue(drawText.mColorHex)));
                drawTextByMode(canvas, paint, drawText, patternText);
            }
        }
    }

    /**
     * 参数检测
     */
    protected boolean isReadyToDraw(Context context, Weather currentWeather) {
        // Checks run in order: city, then weather, then skin. The first one missing shows its
        // message and the method returns false; it returns true only when all three are present.
        boolean result = false;
        AreaInfo currentCity = MJAreaManager.getCurrentArea();
        if (currentCity == null) {
            this.remoteViews.showMessage(context.getString(R.string.widget_add_city));
        } else if (currentWeather == null) {
            this.remoteViews.showMessage(context.getString(R.string.loading_skin_firsttime));
        } else if (this.skinInfo == null) {
            this.remoteViews.showMessage(context.getString(R.string.skin_not_support));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 画背景图
     */
    protected abstract void drawBackgroundPicture(Context context, Canvas canvas, DrawPicture drawPicture, boolean useOrgBackground, Weather currentWeather) throws Exception;

    /**
     * 画 Ampm
     */
    protected abstract void drawAmPm(Context context, Canvas canvas, DrawPicture timePic, TimeInfo currentTime);

    /**
     * 画 refresh
     */
    protected abstract void drawRefresh(Context context, Canvas canvas, DrawPicture refreshPic);

    /**
     * 画分割线
     */
    protected abstract void drawDivLine(Context context, Canvas canvas, DrawPicture divLinePic);

    /**
     * 画city picture
     */
    protected abstract void drawLocation(Context context, Canvas canvas, DrawPicture location);

    /**
     * 保存最终皮肤位图
     */
    protected void saveFaceBitmap(Context context, Bitmap skinBitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            // Below Android N the file is opened world-readable; from N on it is opened private.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                MJLogger.debug("AWFaceDrawer", "blow Android 7.0 using MODE_WORLD_READABLE");
                fileOutputStream = context.openFileOutput(this.remoteViews.facePictureName(), Context.MODE_WORLD_READABLE);
            } else {
                MJLogger.debug("AWFaceDrawer", "above Android 7.0 using FileProvider");
                fileOutputStream = context.openFileOutput(this.remoteViews.facePictureName(), Context.MODE_PRIVATE);
            }
            // PNG is lossless, so the quality of 80 has no effect. A null bitmap writes nothing,
            // but the file has already been opened and emptied.
            if ((skinBitmap != null) && (skinBitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream))) {
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            MJLogger.e("AWFaceDrawer", e);
        } finally {
            // The stream is closed in finally even after a failure, and close errors are ignored.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 加锁，保证绘制时皮肤信息和bitmap不会被setSkinInfo同时修改
     */
    protected void updateView(Context context) {
        // The whole draw, save and erase cycle holds the lock, so setSkinInfo cannot swap the skin
        // or bitmap partway through.
        synchronized (this.lock) {
            WeatherRepeater wc = new WeatherRepeater();
            //从WeatherRepeater中获取的数据变量，应该是一个局部变量，不应该全局变量
            Weather currentWeather = wc.getCurrentWeather();
            if (this.isReadyToDraw(context, currentWeather)) {
                MJLogger.info("AWFaceDrawer", "updateView:");
                //这样处理的目的是防止被外部程序把bitmap回收掉了，这时候需要重新创建Bitmap
                if (this.bitmap == null || this.bitmap.isRecycled()) {
                    this.bitmap = this.getOrCreateBitmap();
                }

                Canvas canvas = new Canvas(this.bitmap);
                // Computed once and passed to both the picture and text passes so they show the
                // same forecast day.
                int forecastIndex = WeatherProvider.getInstance().getTodayForecastIndex(currentWeather);
                // Pictures are drawn before texts so the text lands on top of the images.
                this.drawPictures(this.skinInfo, context, canvas, currentWeather, forecastIndex);
                this.drawTexts(this.skinInfo, context, canvas, currentWeather, forecastIndex);
                this.saveFaceBitmap(context, this.bitmap);
                //保存之后清空bitmap的内容
                this.bitmap.eraseColor(Color.argb(0, 0, 0, 0));
                this.remoteViews.showFace(context, false);
            }

        }
    }

    /**
     * 设置皮肤信息，皮肤信息不为空时按皮肤尺寸准备bitmap
     */
    public void setSkinInfo(SkinInfo skinInfo) {
        // A null skin leaves the bitmap as it is; the next updateView then shows the
        // skin-not-supported message.
        synchronized (this.lock) {
            this.skinInfo = skinInfo;
            if (this.skinInfo != null) {
                this.bitmap = this.getOrCreateBitmap();
            }

        }
    }

    /**
     * 获取Widget尺寸对应的Bitmap
     */
    private Bitmap getOrCreateBitmap() {
        //初始化第一次或者皮肤尺寸更新的情况，需要创建新的Bitmap
        if (this.bitmap == null || this.bitmap.isRecycled() ||
                this.bitmap.getWidth() != this.skinInfo.canvasWidth ||
                this.bitmap.getHeight() != this.skinInfo.canvasHeight) {
            // Runs only with a non-null skinInfo, which both callers guarantee. For example, a
            // 400x150 bitmap with a 400x200 skin is recycled and replaced by a new ARGB_8888
            // bitmap.
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmap = Bitmap.createBitmap(this.skinInfo.canvasWidth, this.skinInfo.canvasHeight, Bitmap.Config.ARGB_8888);
        } else {
            // When the size already matches, the same bitmap is reused and cleared to transparent.
            this.bitmap.eraseColor(Color.argb(0, 0, 0, 0));
        }
        return this.bitmap;
    }

    /**
     * 设置用于显示皮肤的RemoteViews
     */
    public void setRemoteViews(ImageRemoteViews ixRemoteViews) {
        // Replaces the target without taking the lock that updateView holds.
        this.remoteViews = ixRemoteViews;
    }
}
