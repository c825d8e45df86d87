/*
 * Draws an air-quality overlay onto a copy of a background bitmap and returns that copy.
 * drawOverlay copies the bitmap and sets outer paddings, then calls drawMainInfo for the
 * bottom-left block: location icon and city, the large value, a coloured level pill with its
 * description, and the object name. It then calls drawTrend for the bottom-right bar chart, but
 * only when the point list is not empty. Every size is a dp value multiplied by resolution and
 * then converted with dpToPx. Text paints switch one shared shadow on and off through applyShadow
 * and clearShadow. IAqiInfo supplies the data, and each AqiPoint is one trend sample.
 */
package com.dradenix.mjweather.aqi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.fragment.SettingDevelopConsoleFragment;
import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AqiPreviewHelper {

    // 在背景上面的文字阴影
    private int  shadowColor  = Color.parseColor("#80000000");
    /**
     * Shadow settings shared by applyShadow and clearShadow: a 0.5 px blur shifted 0.5 px
     * downward, using the half-transparent black above.
     */
    private float shadowRadius = 0.5f;
    private float shadowDx     = 0;
    private float shadowDy     = 0.5f;

    private Context context;

    public AqiPreviewHelper(Context context) {
        this.context = context;
    }

    private void applyShadow(Paint paint) {
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * A blur radius of 0 removes the shadow layer from the paint, so later draws with this paint
     * have no shadow.
     */
    private void clearShadow(Paint paint) {
        paint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Truncates toward zero rather than rounding. For example, 6 dp at density 2.625 gives 15.75,
     * which becomes 15.
     */
    public int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Draws a 105x54 dp translucent box at the bottom-right inside the paddings, with min/max
     * guide lines and one bar per point. Reads dataList.get(0), so the list must not be empty;
     * drawOverlay checks this before calling.
     */
    private void drawTrend(Canvas canvas, int paddingHorizontal, int paddingVertical, IAqiInfo iAqiInfo, final float resolution) {
        int padding = dpToPx(4 * resolution);
        int width = dpToPx(105 * resolution);
        int height = dpToPx(54 * resolution);

        int maxHeight = canvas.getHeight();
        int viewWidth = canvas.getWidth();

        List<AqiPoint> dataList = iAqiInfo.lastAqiInfo();

        int min;
        int max;
        // One pass seeds min and max from the first point and then widens them, so a single-point
        // list gives min == max.
        min = max = dataList.get(0).value;
        for (AqiPoint point : dataList) {
            int value = point.value;
            if (value > max) {
                max = value;
            }

            if (value < min) {
                min = value;
            }
        }
        // normalHeight is the tallest bar and the distance between the bottom and top guide lines;
        // normalMin is the height of the shortest bar.
        int normalHeight = dpToPx(24 * resolution);
        int normalMin = dpToPx(6 * resolution);
        // When all points share the same value, diff is 0. The bar loop then divides by 1, so every
        // bar is drawn at the minimum height.
        int diff = max - min;

        // Colour of the overall level; each bar's colour is replaced per point inside the loop.
        int iconColor = ContextCompat.getColor(context, AqiValueProvider.getAqiMainColor(iAqiInfo.aqiLevel()));

        int valueColor = Color.WHITE;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(valueColor);
        textPaint.setTextSize(dpToPx(12 * resolution));
        applyShadow(textPaint);

        RectF rectF = new RectF();
        rectF.left = viewWidth - paddingHorizontal - width;
        rectF.top = maxHeight - paddingVertical - height;
        rectF.right = viewWidth - paddingHorizontal;
        rectF.bottom = maxHeight - paddingVertical;

        float radius = dpToPx(4 * resolution);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#32ffffff"));
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        String desc = "AQI";

        // ascent is negative and descent positive, so the absolute sum is the height above the
        // baseline minus the descent. It is used as a text-height estimate for vertical placement.
        float descHeight = Math.abs(textPaint.descent() + textPaint.ascent());
        // The "AQI" label sits outside the box on its left, ends padding before the box edge, and
        // has its baseline one text height below the box top.
        canvas.drawText(desc, rectF.left - padding - textPaint.measureText(desc), rectF.top + descHeight, textPaint);
        clearShadow(textPaint);
        // The time labels come from the first and last points in list order and are drawn at the
        // bottom-left and bottom-right corners of the box.
        String startTime = formatTime(dataList.get(0).time);
        String endTime = formatTime(dataList.get(dataList.size() - 1).time);
        textPaint.setColor(Color.parseColor("#96ffffff"));
        // The text size has not changed since descHeight was measured, so this is the same value;
        // it keeps the guide lines clear of the time labels.
        float yOrigin = Math.abs(textPaint.descent() + textPaint.ascent());
        canvas.drawText(startTime, rectF.left + padding, rectF.bottom - padding, textPaint);
        canvas.drawText(endTime, rectF.right - padding - textPaint.measureText(endTime), rectF.bottom - padding, textPaint);

        applyShadow(textPaint);

        textPaint.setColor(Color.WHITE);

        int anchorLeft = (int) (rectF.left + paddingHorizontal);

        String maxStr = max + "";
        String minStr = min + "";

        float minMaxWidth = textPaint.measureText(minStr);
        float maxWidth = textPaint.measureText(maxStr);
        Paint anchorPaint = new Paint();
        int lineColor = Color.parseColor(SettingDevelopConsoleFragment.isDevelopMode() ? "#FFFFFF" : "#32FFFFFF");
        anchorPaint.setColor(lineColor);
        anchorPaint.setAntiAlias(false);
        anchorPaint.setStrokeWidth(1);

        float startXAnchor = anchorLeft;
        // The guide lines stop before the max label's width plus a 4 dp gap, so the labels at the
        // right edge never overlap them.
        float endXAnchor = rectF.right - padding - maxWidth - dpToPx(4 * resolution);
        // The baseline for the bars sits 8 dp plus one text height above the time labels.
        float anchorBottom = rectF.bottom - padding - yOrigin - dpToPx(8 * resolution);

        float anchorTop = anchorBottom - normalHeight;
        // The middle dashed line is at 60% of normalHeight above the bottom line.
        float anchorMiddle = anchorBottom - normalHeight * 0.6f;
        canvas.drawText(maxStr, rectF.right - padding - maxWidth, anchorTop + descHeight / 2, textPaint);
        canvas.drawText(minStr, rectF.right - padding - minMaxWidth, anchorBottom, textPaint);
        // The bottom line is drawn before the dash effect is set, so it stays solid; the top and
        // middle lines drawn afterwards are dashed.
        canvas.drawLine(startXAnchor, anchorBottom, endXAnchor, anchorBottom, anchorPaint);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dpToPx(6 * resolution), dpToPx(3 * resolution)}, 1);
        anchorPaint.setPathEffect(dashPathEffect);
        canvas.drawLine(startXAnchor, anchorTop, endXAnchor, anchorTop, anchorPaint);
        canvas.drawLine(startXAnchor, anchorMiddle, endXAnchor, anchorMiddle, anchorPaint);

        int total = iAqiInfo.lastAqiInfo().size();

        Paint bar = new Paint();
        bar.setColor(iconColor);
        bar.setAntiAlias(true);

        RectF barRect = new RectF();

        float barAnchorWidth = endXAnchor - startXAnchor;
        int barWidth = dpToPx(6 * resolution);
        // Integer spacing between bars. With one point the divisor is kept at 1. If the bars are
        // wider than the space available, the gap turns
        // negative.
        int barInterval = ((int) barAnchorWidth - barWidth * total) / Math.max(total - 1, 1);

        for (int i = 0; i < total; i++) {
            AqiPoint point = dataList.get(i);
            barRect.setEmpty();
            // Bar i covers startXAnchor + i*(barWidth+barInterval) up to that plus barWidth. The
            // left field holds the larger x here and right the smaller one; for i=0 they are
            // start+barWidth and start.
            barRect.left = startXAnchor + barWidth + i * barWidth + i * barInterval;
            barRect.right = barRect.left - barWidth;
            // Height grows linearly from normalMin at min to normalHeight at max. Example: min 40,
            // max 120, value 80 gives a fraction of 0.5; with normalMin 18 px and normalHeight 72
            // px the bar is 18 + 54*0.5 = 45 px tall.
            barRect.top = anchorBottom - (normalMin + (normalHeight - normalMin) * ((float) (point.value - min) / Math.max(diff, 1)));
            barRect.bottom = anchorBottom;
            bar.setColor(ContextCompat.getColor(context, AqiValueProvider.getAqiMainColor(point.colorLevel)));
            canvas.drawRect(barRect, bar);
        }


    }

    /**
     * Uses a new formatter on each call, with the default locale and time zone, so labels follow
     * the device clock.
     */
    private String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * Lays out the bottom-left block from the bottom upward: the city line at the bottom padding,
     * the large value above it, and the level pill with the object name to the right of the value.
     */
    private void drawMainInfo(Canvas canvas, int paddingHorizontal, int paddingVertical, IAqiInfo iAqiInfo, final float resolution) {
        int maxHeight = canvas.getHeight();
        int padding = dpToPx(4 * resolution);
        int progressHeight = dpToPx(14 * resolution);
        int imageWidth = dpToPx(28 * resolution);
        int indicatorHeight = dpToPx(4 * resolution);

        String cityName = iAqiInfo.location();
        // Decoded from resources on every call; its pixel size sets the icon's vertical centring
        // and where the city text starts.
        Bitmap anchor = BitmapFactory.decodeResource(getResources(), R.drawable.location_tag);
        String valueStr = iAqiInfo.value() + "";
        String aqiName = iAqiInfo.objectName();
        String aqiDesc = iAqiInfo.levelDesc();
        int aqiColor = ContextCompat.getColor(context, AqiValueProvider.getAqiMainColor(iAqiInfo.aqiLevel()));

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(12 * resolution));
        applyShadow(textPaint);

        Paint bitPaint = new Paint();
        bitPaint.setAntiAlias(true);
        bitPaint.setTextSize(dpToPx(12 * resolution));

        float yOrigin = Math.abs(textPaint.descent() + textPaint.ascent());
        int x = indicatorHeight + paddingHorizontal;
        // Centres the icon vertically on the middle of the city text, whose baseline is maxHeight
        // - paddingVertical.
        canvas.drawBitmap(anchor, x, maxHeight - paddingVertical - yOrigin / 2 - anchor.getHeight() / 2, bitPaint);
        x += anchor.getWidth() + padding;
        canvas.drawText(cityName, x, maxHeight - paddingVertical, textPaint);

        int numberTextSize = dpToPx(50 * resolution);
        textPaint.setTextSize(numberTextSize);
        textPaint.setColor(aqiColor);
        // Measured at the 50 dp size so the pill can start just after the number.
        float aqiNumberWidth = textPaint.measureText(valueStr);

        clearShadow(textPaint);
        // yOrigin was measured at 12 dp, so the value's baseline sits one small-text height plus
        // paddingHorizontal above the city baseline.
        float valueYOrigin = maxHeight - paddingVertical - yOrigin - paddingHorizontal;
        canvas.drawText(valueStr, paddingHorizontal, valueYOrigin, textPaint);

        applyShadow(textPaint);
        RectF rectF = new RectF();
        // The pill is 28x14 dp, starts padding after the number, and has its bottom on the value's
        // baseline.
        rectF.left = paddingHorizontal + aqiNumberWidth + padding;
        rectF.top = valueYOrigin - progressHeight;
        rectF.right = rectF.left + imageWidth;
        rectF.bottom = valueYOrigin;

        float radius = dpToPx(4 * resolution);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(aqiColor);
        paint.setStyle(Paint.Style.FILL);
        applyShadow(paint);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        textPaint.setTextSize(dpToPx(11 * resolution));
        textPaint.setColor(Color.WHITE);
        float aqiDescWidth = textPaint.measureText(aqiDesc);
        float yOriginDesc = Math.abs(textPaint.descent() + textPaint.ascent());
        clearShadow(textPaint);
        // Centres the level description in the pill: horizontally on the pill's centre, and
        // vertically by placing the baseline half a text height below the pill's mid-line.
        canvas.drawText(aqiDesc, imageWidth / 2 + rectF.left - aqiDescWidth / 2, valueYOrigin - progressHeight / 2 + yOriginDesc / 2, textPaint);

        applyShadow(textPaint);

        textPaint.setTextSize(dpToPx(12 * resolution));

        // The object name goes back to 12 dp and is drawn padding above the pill, aligned with the
        // pill's left edge.
        canvas.drawText(aqiName, rectF.left, rectF.top - padding, textPaint);

    }

    /**
     * 在背景图的副本上绘制空气质量信息浮层（左下角为当前指数，右下角为近期趋势）。
     *
     * @param bitmap 背景图
     * @return 绘制了浮层的新图
     */
    public Bitmap drawOverlay(Bitmap bitmap, IAqiInfo iAqiInfo, final float resolution) {
        if (SettingDevelopConsoleFragment.isDevelopMode()) {
            MJLogger.debug("AqiPreviewHelper", "draw: resolution " + resolution);
        }
        // Works on a mutable RGB_565 copy, so the caller's bitmap is left unchanged. Any alpha in
        // the background is dropped.
        bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas(bitmap);
        int paddingHorizontal = dpToPx(10 * resolution);
        int paddingVertical = dpToPx(15 * resolution);

        drawMainInfo(canvas, paddingHorizontal, paddingVertical, iAqiInfo, resolution);

        // drawTrend reads the first element, so the trend is skipped for an empty list.
        if (!iAqiInfo.lastAqiInfo().isEmpty()) {
            drawTrend(canvas, paddingHorizontal, paddingVertical, iAqiInfo, resolution);
        }

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * One trend sample: time in milliseconds feeds formatTime, value sets bar height, and
     * colorLevel picks the bar colour through AqiValueProvider.
     */
    public static class AqiPoint implements Serializable {
        public AqiPoint(long time, int value, int colorLevel) {
            this.time = time;
            this.value = value;
            this.colorLevel = colorLevel;
        }

        long time;
        int  value;
        int  colorLevel;

    }

    /**
     * Data source for drawOverlay. lastAqiInfo must be non-null; drawOverlay checks it for
     * emptiness, and drawTrend calls it twice and expects the same list each time.
     */
    public interface IAqiInfo {

        String location();

        String objectName();

        int value();

        int aqiLevel();

        String levelDesc();

        List<AqiPoint> lastAqiInfo();
    }
}
