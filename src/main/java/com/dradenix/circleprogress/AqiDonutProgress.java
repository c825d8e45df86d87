/*
 * Adds a fill-level overlay to DonutProgress. When showProgressLine is set, onDraw turns progress
 * over max into a height measured up from the bottom. It fills the circular segment below that
 * level with a faint gradient, draws a dashed line across the level ending in a dot, and writes up
 * to two label lines from averageInfo. When bubbleCount is positive, it also moves and draws
 * Bubble objects and posts refreshTask, so each frame schedules the next redraw about 33 ms later.
 * drawBubbles runs before drawProgressLine, so it reads the arcDepth of the previous frame.
 */
package com.dradenix.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

public class AqiDonutProgress extends DonutProgress {

    public AqiDonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected Paint textPaint;
    private float textSize;
    private int textColor;
    /**
     * Field initializers run after the DonutProgress constructor returns and before initDefaults
     * copies this value into textSize.
     */
    private int defaultTextSize = spToPx(11f);
    private double arcDepth;
    private int dotRadius;
    private int lineLength;
    private Paint gradientPaint;
    private Paint dashPaint;
    private Paint dotPaint;
    private RectF arcRect = new RectF();
    private int labelGap;

    private Bubble bubbles[];
    private int bubbleCount = 0;
    private static final int DEFAULT_BUBBLE_COLOR = Color.parseColor("#48FFFFFF");
    private int bubbleColor = DEFAULT_BUBBLE_COLOR;
    /**
     * Bound to the looper of the thread that constructs the view, which is where refreshTask runs.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask;
    private Paint strokePaint;
    private Paint accentPaint;

    private int progressHeight = 0;
    private boolean showProgressLine = false;

    public AqiDonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spToPx(16f);
        spToPx(8f);
        spToPx(17f);
        dpToPx(10f);
        dpToPx(20f);
        // dotRadius also serves as the dot paint's stroke width and as the gap between the line
        // end and the dot centre.
        dotRadius = dpToPx(2f);
        labelGap = dpToPx(4f);
        dpToPx(5f);
        // How far the dashed line runs past the right end of the chord.
        this.lineLength = dpToPx(8f);
        dpToPx(15f);
        initDefaults();
        initPaints();
    }

    private void initDefaults() {
        textSize = defaultTextSize;
        textColor = Color.rgb(0xff, 0xff, 0xff);
        // Posted from drawBubbles; each run triggers onDraw, which posts it again, so the
        // animation keeps going while bubbles are drawn.
        refreshTask = new Runnable() {
            @Override public void run() {
                invalidate();
            }
        };
    }

    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.parseColor("#80FFFFFF"));
        dotPaint.setStrokeWidth(dotRadius);

        // Intervals of 1 px on and 2 px off, with a phase of 1, give a fine dotted line at the 1
        // px stroke width.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 1, 2 }, 1);
        dashPaint = new Paint();
        dashPaint.reset();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(1);
        dashPaint.setColor(Color.parseColor("#64FFFFFF"));
        dashPaint.setAntiAlias(true);
        dashPaint.setPathEffect(dashPathEffect);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(2.5f);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor("#48FFFFFF"));
        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(Color.parseColor("#cccccc"));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Nothing beyond the base donut is drawn, and no refresh is posted, unless
        // setShowProgressLine(true) was called.
        if (!showProgressLine) {
            return;
        }

        // Values at or below the minimum are written back as the minimum through setProgressValue
        // before the height is derived.
        if (getProgress() <= getMin()) {
            setProgressValue(getMin());
        }

        // For a height of 200, progress 30 and max 100, this gives 60 px; the cast drops any
        // fraction.
        progressHeight = (int) (height * ((float) getProgress() / (float) getMax()));

        // Bubbles are drawn first so the line, dot and labels sit above them.
        if (this.bubbleCount > 0) {
            drawBubbles(canvas);
        }
        drawProgressLine(canvas, height);
    }

    private String averageInfo;

    /**
     * Split on '#' into up to two parts: the first is drawn above the line and the second below
     * it. The view is not invalidated, so new text shows on the next draw.
     */
    public void setAverageInfo(String info) {
        this.averageInfo = info;
    }

    private void drawProgressLine(Canvas canvas, int height) {
        arcRect.set(offsetX + arcInset, arcInset, getWidth() - arcInset - offsetX, getHeight() - arcInset);
        // Half the view height serves as the circle radius for all the chord math below.
        float radius = height / 2f;
        float progressY = height - progressHeight;
        // Half the angle, in degrees, that the chord at the fill level spans at the centre. With
        // radius 100, a fill of 50 gives acos(0.5) = 60, a fill of 100 gives 90, and an empty fill
        // gives 0.
        float angle = (float) (Math.acos((radius - progressHeight) / radius) * 180 / Math.PI);
        float sweepAngle = angle;
        canvas.save();
        // Rotating 180 degrees about the centre turns an arc centred on 270 degrees (the top) into
        // one centred on the bottom. With useCenter false and the default fill style, drawArc
        // fills the segment between the arc and the chord. The gradient's range from 0 to
        // progressHeight is measured in the rotated coordinates.
        canvas.rotate(180, getWidth() / 2, height / 2);
        LinearGradient gradient =
                new LinearGradient(0, 0, 0, progressHeight, Color.parseColor("#12ffffff"), Color.parseColor("#05ffffff"), Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);

        canvas.drawArc(arcRect, 270 - sweepAngle, 2 * sweepAngle, false, gradientPaint);

        canvas.restore();

        // Half the chord length at the fill level. With radius 100 and a 60 degree angle it is
        // about 86.6, so the line starts about 13.4 px right of offsetX and ends lineLength past
        // the chord's right end.
        arcDepth = Math.sin(sweepAngle * Math.PI / 180f) * radius;
        float lineStartX = (float) (radius - arcDepth) + offsetX;
        float lineEndX = (float) (offsetX + arcDepth + radius + lineLength);

        Path path = new Path();
        path.moveTo(lineStartX, progressY);
        path.lineTo(lineEndX, progressY);

        canvas.drawPath(path, dashPaint);

        // The dot's centre sits dotRadius right of the line end, so the dot just touches it.
        canvas.drawCircle(lineEndX + dotRadius, progressY, dotRadius, dotPaint);

        RectF rectF = new RectF();
        rectF.left = lineStartX + arcInset * 2;
        rectF.top = progressY - 10;
        rectF.right = (float) (lineStartX + arcDepth * 2 - arcInset * 2);
        rectF.bottom = progressY;

        accentPaint.setColor(Color.parseColor("#975E7E"));

        if (!TextUtils.isEmpty(averageInfo)) {
            String[] info = averageInfo.split("#", -1);
            // descent plus ascent is normally negative, so adding it lifts the first baseline
            // above the line and subtracting it drops the second below. A limit of -1 keeps
            // trailing empty parts, so "a#" gives an empty second line.
            float offset = textPaint.descent() + textPaint.ascent();
            canvas.drawText(info[0], lineEndX + dotRadius + labelGap, progressY + labelGap + offset, textPaint);
            if (info.length > 1) {
                canvas.drawText(info[1], lineEndX + dotRadius + labelGap, progressY + dotRadius - offset, textPaint);
            }
        }
    }

    /**
     * Bubbles start at the view's bottom edge (topY) and are reset once they reach the fill level
     * (bottomY), leave the horizontal band that starts at offsetX, or drop below the view.
     */
    private void drawBubbles(Canvas canvas) {
        int centerOfSquiggly = getHeight() / 2;
        long start = SystemClock.uptimeMillis();

        int topY = getHeight();
        int bottomY = topY - progressHeight;
        int limitLeft = (int) (arcDepth * 2);
        int limitRight = offsetX;

        // The array is built once, on the first frame, from the bubbleCount at that time.
        if (bubbles == null || bubbles.length == 0) {
            createBubbles(limitLeft, topY, bottomY, limitRight, centerOfSquiggly);
        }
        for (Bubble b : bubbles) {
            // A fixed 30 ms step is passed, so growth per frame does not depend on the real frame
            // time.
            b.update(30, 0);
            b.draw(canvas);
            int transWidth = (int) (getHeight() / 2 - arcDepth);
            if (b.isOffScreen(limitLeft, topY, bottomY, limitRight, transWidth)) {
                b.reset(false, limitLeft, topY, bottomY, limitRight, getHeight() / 2);
            }
        }
        long time = SystemClock.uptimeMillis() - start;
        // Aims for one frame every 33 ms by subtracting the drawing time. A draw longer than 33 ms
        // gives a negative delay, which runs the task as soon as possible.
        handler.postDelayed(refreshTask, 33 - time);
    }

    private void createBubbles(int limitLeft, int topY, int bottomY, int limitRight, int centerOfSquiggly) {
        bubbles = new Bubble[bubbleCount];
        for (int i = 0; i < bubbleCount; i++) {
            bubbles[i] = new Bubble(limitLeft, topY, bottomY, bubbleColor, limitRight, centerOfSquiggly);
        }
    }

    public void setShowProgressLine(boolean show) {
        showProgressLine = show;
    }

}
