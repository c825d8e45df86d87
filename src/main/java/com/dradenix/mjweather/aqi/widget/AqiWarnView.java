/*
 * Draws an AQI scale as a row of coloured segments with threshold labels, plus a rounded marker
 * with a downward arrow above the current value. setData supplies the value, the level thresholds,
 * the label and the level, and reruns the layout maths once the view has a width. onSizeChanged
 * derives the segment width and the marker position. onDraw then paints the segments, the labels
 * and the marker from those fields. The marker shows either an icon for the AQI level or the label
 * text, depending on AqiValueProvider.isTraditionalChinese().
 */
package com.dradenix.mjweather.aqi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

/**
 * AQI 告警组件
 */
public class AqiWarnView extends View {
    /**
     * 分层数
     */
    private int levelCount;
    /**
     * 分层
     */
    private int[] levels;
    /**
     * 总宽度
     */
    private int viewWidth;
    /**
     * 总高度
     */
    private int viewHeight;

    /**
     * Segment colours: colors[i] fills the segment from levels[i] to levels[i+1], and the marker
     * takes the colour of the segment holding the value, so there are six colours for up to seven
     * thresholds.
     */
    private final int colors[] = new int[]{0xFF25B185, 0xFFEDC444, 0xFFF29E2F, 0xFFE95E5E, 0xFF9959BA, 0xFF8B2D47};

    /**
     * 线
     */
    private Paint segmentPaint;
    private int strokeWidth;
    private int halfStrokeWidth;
    /**
     * 直线Y坐标
     */
    private int lineY;

    /**
     * 左边间隙
     */
    private int paddingLeft;

    /**
     * 文本
     */
    private Paint textPaint;
    private int textSize;
    private int textY;

    private Paint markerPaint;
    private float markerHalfWidth;
    private int markerHeight;
    private int cornerRadius;
    private RectF markerRect;
    private Path markerArrow;
    private int arrowSize;
    private int valueTextSize;

    private float stepWidth;
    private int maxValue;
    /**
     * Default value until setData is called.
     */
    private float value = 50;
    private String label = "";
    private int aqiLevel;
    private float markerX;

    public AqiWarnView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AqiWarnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        viewHeight = (int) DeviceTool.getDimension(R.dimen.aqi_rule);

        // 线条
        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = DeviceTool.dpToPx(4);
        // Half the stroke is subtracted so the thick line's lower edge sits on the view's bottom;
        // lineY and textY come from the dimension resource here and are not updated by
        // onSizeChanged.
        halfStrokeWidth = strokeWidth >> 1;
        lineY = viewHeight - halfStrokeWidth;
        segmentPaint.setStrokeWidth(strokeWidth);

        paddingLeft = DeviceTool.dpToPx(25);

        // 文字
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textSize = DeviceTool.dpToPx(9);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFF999999);
        textY = viewHeight - DeviceTool.dpToPx(7);

        // 滑块
        int markerWidthDP = 38;
        int markerWidth = DeviceTool.dpToPx(markerWidthDP);
        // Half width so the rounded box can be centred on markerX.
        markerHalfWidth = DeviceTool.dpToPx(markerWidthDP) / 2f;
        markerHeight = DeviceTool.dpToPx(20);

        cornerRadius = DeviceTool.dpToPx(2);
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(colors[0]);
        valueTextSize = DeviceTool.dpToPx(14);
        markerRect = new RectF();
        markerArrow = new Path();
        arrowSize = DeviceTool.dpToPx(6);
    }

    /**
     * Null levels are ignored and keep the previous data. Layout values such as stepWidth and
     * markerX are recomputed in onSizeChanged, and a call after layout recomputes them from the
     * current size.
     */
    public void setData(float value, int[] levels, String label, int aqiLevel) {
        if (levels == null) {
            return;
        }
        // The fields are only written after the null check, so a rejected call leaves the earlier
        // value, label and level in place.
        this.value = value;
        this.label = label;
        this.levels = levels;
        this.aqiLevel = aqiLevel;
        // A zero width means no layout has happened yet; onSizeChanged will read these fields when
        // it runs.
        if (viewWidth > 0) {
            onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
        }
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;

        if (levels == null) {
            return;
        }

        levelCount = levels.length;

        // The line spans the width minus both paddings and is split evenly per gap between
        // thresholds, e.g. w=350, paddingLeft=25 and six levels give (350-50)/5 = 60 per segment.
        stepWidth = (w - paddingLeft * 2f) / (levelCount - 1);
        maxValue = levels[levelCount - 1];
        // This proportional position is only kept when updateMarker finds no segment, for example
        // when the value is at or below levels[0].
        markerX = (value / maxValue) * w;
        updateMarker();
    }

    private void updateMarker() {
        // Values above the last threshold pin the marker to the right end of the line and give it
        // the last segment's colour.
        if (value > levels[levelCount - 1]) {
            markerX = viewWidth - paddingLeft;
            markerPaint.setColor(colors[levelCount - 2]);
            return;
        }

        for (int i = 0; i < levelCount - 1; i++) {
            if (value > levels[i] && value <= levels[i + 1]) {
                // Linear interpolation inside segment i: with levels {0,50,100,150,200,300},
                // stepWidth 60 and value 75, i=1 gives 25 + 60 + (25/50)*60 = 115. The arithmetic
                // is float because value is float.
                markerX = (paddingLeft + stepWidth * i + ((value - levels[i]) / (levels[i + 1] - levels[i])) * stepWidth);
                markerPaint.setColor(colors[i]);
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 文本
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFF999999);
        canvas.drawText("0", 0 + paddingLeft, textY, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);

        float startX;
        for (int i = 1; i < levelCount; i++) {
            // 线
            segmentPaint.setColor(colors[i - 1]);
            startX = (paddingLeft + stepWidth * (i - 1));
            canvas.drawLine(startX, lineY, startX + stepWidth, lineY, segmentPaint);

            // 文本
            if (i == levelCount - 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.valueOf(levels[i]), viewWidth - paddingLeft, textY, textPaint);
            } else {
                canvas.drawText(String.valueOf(levels[i]), startX + stepWidth, textY, textPaint);
            }
        }

        // The box spans markerHeight from the top, centred on markerX. The arrow's tip points
        // arrowSize below the box.
        markerRect.set(markerX - markerHalfWidth, 0f, markerX + markerHalfWidth, (0 + markerHeight));
        canvas.drawRoundRect(markerRect, cornerRadius, cornerRadius, markerPaint);
        markerArrow.reset();
        markerArrow.moveTo(markerX - arrowSize, markerRect.bottom);
        markerArrow.lineTo(markerX, markerRect.bottom + arrowSize);
        markerArrow.lineTo(markerX + arrowSize, markerRect.bottom);
        canvas.drawPath(markerArrow, markerPaint);

        if (AqiValueProvider.isTraditionalChinese()) {
            int resId = AqiValueProvider.getAqiMainIcon(aqiLevel);
            // The icon for aqiLevel is decoded from resources on each draw, then centred on
            // markerX and vertically within the box.
            Bitmap bitmap = BitmapFactory.decodeResource(AppDelegate.getAppContext().getResources(), resId);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            canvas.drawBitmap(bitmap, markerX - width / 2f, (markerHeight - height) / 2f, null);
        } else {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(valueTextSize);
            // This baseline centres the text vertically in the box, since ascent is negative; e.g.
            // markerHeight 20, ascent -13 and descent 3 give 10 - (-10)/2 = 15.
            int baseY = (int) ((markerHeight / 2f) - (textPaint.descent() + textPaint.ascent()) / 2);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, (markerRect.left + markerRect.right) / 2, baseY, textPaint);
        }
    }
}
