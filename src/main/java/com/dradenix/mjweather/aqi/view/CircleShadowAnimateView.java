/*
 * Draws an air-quality gauge with several layers: a circle whose bottom fills with a level color,
 * a shadow arc that grows up around it, a gradient ring, centered value and description text, and
 * an optional dashed line that marks an average inside the circle. Callers set the reading with
 * setAqi, setAverage, setAQIDesc, setAQILevelDesc and setShowProgressLine, then start the
 * animation. onSizeChanged derives the geometry that every shader and path needs. One
 * ValueAnimator moves the arc, fill height and ring band from progress 0 to 1. On low-end devices
 * the final frame is built at once instead.
 */
package com.dradenix.mjweather.aqi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.view.ViewCompat;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.fragment.SettingDevelopConsoleFragment;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

public class CircleShadowAnimateView extends View {

    private int aqiDescColor;
    /**
     * Height in pixels of the filled bottom segment, measured up from the circle's lowest point.
     * It grows from 0 to maxFillOffset during the second half of the animation.
     */
    private int fillOffset;
    private int cx;
    private int cy;
    private int descTextOffset;
    private int valueTextOffset;
    /**
     * Full fill height for the current level, equal to 2 * radius * progressRatio. Level 6 has a
     * ratio of 1.0, so it fills the whole diameter.
     */
    private int maxFillOffset;
    private RectF ringRect;
    private RectF arcRect;
    private Paint strapLinePaint;
    private Paint circlePaint;
    private Paint textPaint;
    private Paint descPaint;
    private TextPaint valuePaint;
    private Paint ringPaint;
    private Paint colorRingPaint;
    private Paint fillPaint;
    private Paint listPaint;
    private Paint shadowPaint;
    private Path progressPath;
    private ValueAnimator animator;
    /**
     * Start angle and sweep of the shadow arc, in canvas degrees where 90 points straight down.
     * updateWaveShader derives both from progress.
     */
    private float arcStart;
    private float sweepAngle;
    private float shadowStartStop;
    private float shadowEndStop;
    private float shadowInnerStop;
    /**
     * True on low-end devices. In that case no animator is created and every shader is set
     * straight to its progress-1 state.
     */
    private boolean useStaticDraw;
    /**
     * Fraction of the diameter the fill reaches when the animation ends. setAqi picks it per
     * level.
     */
    private float progressRatio;
    /**
     * Y of the soft leading edge of the shadow arc. maskPaint fades the 20dp band below it.
     */
    private float waveY;
    private float pathEndX;
    private RadialGradient shadowGradient;
    private float pathY;
    private float textLabelOffset;
    private float[] stops;
    private boolean showPath;
    /**
     * Two lines joined by '#', which drawContent splits apart again.
     */
    private String progressLabel;
    private String aqiDesc;
    private String valueText;
    private String aqiLevelDesc;
    private int dashGap;
    private int strapLineWidth;
    private int labelMargin;
    private int pathExtension;
    private int viewHeight;
    private int viewWidth;
    private int radius;
    private int margin;
    private int aqiValue;
    private int averageValue;
    private int valueColor;
    /**
     * baseColor feeds the fill and shadow shaders, and levelColor feeds the moving ring band.
     * startAnimation and onSizeChanged copy levelColor into baseColor after resetting the colors.
     */
    private CircleColor baseColor = CircleColor.WHITE;
    private CircleColor levelColor = CircleColor.GREEN;
    /**
     * Uses DST_IN, so drawing through this paint keeps existing canvas pixels only as strongly as
     * the mask shader's alpha. This fades the edge of the arc.
     */
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleShadowAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleShadowAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Read once here. The result also picks the smaller label text size and decides whether an
        // animator exists.
        useStaticDraw = DeviceTool.isLowEndDevice();
        int ringStrokeWidth = dp(context, 4);
        this.margin = dp(context, 20);
        showPath = false;
        dashGap = dp(context, 1);
        strapLineWidth = dp(context, 2);
        labelMargin = dp(context, 4);
        pathExtension = dp(context, 16);
        ringRect = new RectF();
        arcRect = new RectF();
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setDither(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);

        colorRingPaint = new Paint(ringPaint);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        shadowPaint = new Paint(fillPaint);
        // 255 * 0.3 truncates to 76, so the shadow is drawn at about 30% opacity over its shader
        // colors.
        shadowPaint.setAlpha((int) (255 * 0.3f));
        aqiDescColor = 0x80FFFFFF;
        valueColor = 0xFFFFFFFF;
        strapLinePaint = new Paint();
        strapLinePaint.reset();
        strapLinePaint.setStyle(Paint.Style.STROKE);
        strapLinePaint.setStrokeWidth(0.5f);
        strapLinePaint.setColor(0x64FFFFFF);
        strapLinePaint.setAntiAlias(true);

        // Dashes are strapLineWidth long with dashGap spaces between them, for example 2dp on and
        // 1dp off, with the pattern shifted by a phase of 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{strapLineWidth, dashGap}, 1);
        strapLinePaint.setPathEffect(dashPathEffect);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0x80FFFFFF);
        circlePaint.setStrokeWidth(strapLineWidth);
        textPaint = new TextPaint();
        textPaint.setColor(Utils.getColor(R.color.white_50p));
        textPaint.setColor(Utils.getColor(R.color.white_50p));
        textPaint.setTextSize(dp(context, useStaticDraw ? 11 : 13));
        textPaint.setAntiAlias(true);
        // ascent is negative and outweighs descent for usual fonts, so this sum is negative.
        // Adding it to a y value raises a baseline by about the text height, and subtracting it
        // lowers one.
        textLabelOffset = textPaint.descent() + textPaint.ascent();
        descPaint = new TextPaint();
        descPaint.setColor(aqiDescColor);
        descPaint.setTextSize(dp(context, 16));
        descPaint.setAntiAlias(true);
        descTextOffset = (int) (descPaint.descent() + descPaint.ascent());
        valuePaint = new TextPaint();
        valuePaint.setColor(0xFFFFFFFF);
        valuePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.x58));
        valuePaint.setAntiAlias(true);
        valueTextOffset = (int) (valuePaint.descent() + valuePaint.ascent());
        if (!useStaticDraw) {
            // Progress runs from 0 to 1 over 1450 ms after a 200 ms delay, speeding up as it goes.
            // Each frame rebuilds the arc mask, fill height and ring band, then requests a redraw.
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1450);
            animator.setStartDelay(200);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offsetRatio = (float) animation.getAnimatedValue();
                    updateWaveShader(offsetRatio);
                    updateFillOffset(offsetRatio);
                    updateRingColorShader(offsetRatio);
                    ViewCompat.postInvalidateOnAnimation(CircleShadowAnimateView.this);
                }
            });
        }
        listPaint = new Paint();
        listPaint.setStyle(Paint.Style.STROKE);
        listPaint.setStrokeWidth(strapLineWidth);
        stops = new float[]{0f, 0.33f, 0.66f, 1.0f};
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. For example, 1dp at density 1.5 gives
     * 1.5 + 0.5 = 2.0, which becomes 2.
     */
    private int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * arcStart = 90 - 180p, and sweepAngle works out to 360p, so the arc stays symmetric about the
     * bottom. At p = 0.5 it spans 0 to 180 degrees, the lower half; at p = 1 it starts at -90 and
     * sweeps a full 360. The term (1 - sin(arcStart)) / 2 goes from 0 to 1. This moves waveY from
     * cy + radius + margin up to cy - radius - margin, tracking the arc's ends, and waveY equals
     * cy at p = 0.5.
     */
    private void updateWaveShader(float progress) {
        float sweep = 180 * progress;
        arcStart = 90 - sweep;
        sweepAngle = sweep + 90 - arcStart;
        double distance = (-Math.sin(Math.toRadians(arcStart)) + 1) / 2;
        waveY = (float) (cy + radius + margin - (2 * (radius + margin) * distance));
        LinearGradient shader = new LinearGradient(cx - radius - margin, waveY, cx - radius - margin, waveY + dp(getContext(), 20), new int[]{0x00000000, 0xFFFFFFFF}, new float[]{0, 1.0f}, Shader.TileMode.CLAMP);
        maskPaint.setShader(shader);
    }

    /**
     * The gradient is four radii tall and slides up by 4 * radius * progress. At progress 0 it
     * starts at the circle's bottom, so clamping paints the whole ring in its first color. At
     * progress 1 it spans cy - 3r to cy + r, so the ring shows its stops 0.5 to 1.0.
     */
    private void updateRingColorShader(float progress) {
        int offset = (int) ((4 * radius) * progress);
        LinearGradient shader = new LinearGradient(0, cy + radius - offset, 0, cy + radius + radius * 4 - offset, levelColor.getCircleColors(), levelColor.getCircleColorControls(), Shader.TileMode.CLAMP);
        colorRingPaint.setShader(shader);
    }

    /**
     * The fill stays empty for the first half of the animation, then rises linearly. Progress 0.75
     * gives a ratio of 0.5; with radius 160 and progressRatio 1.0, maxFillOffset is 320 and
     * fillOffset is 160, half the circle.
     */
    private void updateFillOffset(float progress) {
        float ratio = 0;
        if (progress >= 0.5) {
            ratio = progress * 2 - 1;
        }
        fillOffset = (int) (maxFillOffset * ratio);
        updateFillShader();
    }

    /**
     * 根据全市平均值与当前值的差，计算平均线在圆内的高度
     */
    public void updatePath() {
        float yRadio;
        // Computed before the early return because the fill height depends on it even when the
        // line is hidden. setAqi relies on this call to refresh it.
        maxFillOffset = (int) (2 * radius * progressRatio);
        if (!showPath) {
            return;
        }
        // This sets the line's height above the circle's bottom. An average above the reading
        // lifts it from the center in proportion to the reading's distance from 500; a lower
        // average drops it in proportion to the reading. Example: aqi 100 and average 150 give
        // count 50, yRadio = r + 50/400 * r = 1.125r, and ratio 0.5625.
        float count = Math.abs(averageValue - aqiValue);
        if (averageValue > aqiValue) {
            yRadio = radius + count / (500 - aqiValue) * radius;
        } else if (averageValue == aqiValue) {
            yRadio = radius;
        } else {
            yRadio = radius - count / aqiValue * radius;
        }
        float ratio = yRadio / (radius * 2);

        // Clamped to between 10% and 90% of the diameter. An average of 0 or 500 forces the
        // matching end, and the 0.9 check runs last.
        if (ratio <= 0.1f || averageValue == 0) {
            ratio = 0.1f;
        }

        if (ratio >= 0.9f || averageValue == 500) {
            ratio = 0.9f;
        }
        float pathHeight = ratio * radius * 2;
        // cos(angle) = (r - h) / r gives the angle from the downward vertical to where a chord at
        // height h meets the circle. r times its sine is half that chord. Continuing with r = 100
        // and h = 112.5: acos(-0.125) is about 97.2°, the half-chord is about 99.2, and pathY is
        // cy - 12.5.
        float startAngle = (float) ((Math.acos((radius - pathHeight) / radius) * 180f) / Math.PI);
        double startX = Math.sin((startAngle * Math.PI) / 180) * radius;
        float startPointX = (float) (cx - startX);
        progressPath = new Path();
        // The line runs pathExtension past the circle's right edge, so the dot and label are drawn
        // outside the circle.
        pathEndX = (float) (startPointX + 2 * startX) + pathExtension;
        pathY = this.cy + (radius - pathHeight);
        progressPath.moveTo(startPointX, pathY);
        progressPath.lineTo(pathEndX, pathY);
    }

    private void updateFillShader() {
        if (viewWidth > 0 && viewHeight > 0) {
            // The gradient runs from the top of the filled segment to the circle's bottom, so it
            // stretches as fillOffset grows.
            LinearGradient shader = new LinearGradient(0, cy + radius - fillOffset, 0, cy + radius, baseColor.getFillColors(), baseColor.getFillColorControls(), Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        }
    }

    private void updateShadowShader() {
        if (viewWidth > 0 && viewHeight > 0) {
            int transparentColor = baseColor.getShadowColorTransparent();
            // Radial gradient with radius cy around the center. It is transparent up to
            // shadowStartStop, peaks in the inner color at shadowInnerStop just inside the ring,
            // and is transparent again from shadowEndStop on.
            shadowGradient = new RadialGradient(cx, cy, cy, new int[]{transparentColor, transparentColor, baseColor.getInnerColor(), transparentColor, transparentColor}, new float[]{0f, shadowStartStop, shadowInnerStop, shadowEndStop, 1f}, Shader.TileMode.CLAMP);
            shadowPaint.setShader(shadowGradient);
        }
    }

    public void startAnimationDelayed(long delay) {
        // Posts startAnimation to the view's message queue after the given number of milliseconds.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, delay);
    }

    /**
     * 等级1-6分别对应：绿、黄、橙、粉、紫、红
     */
    public void setAqi(int aqi, int level) {
        aqiValue = aqi;

        // A reading of 0 shows the no-data string instead of a number.
        valueText = aqi == 0 ? getResources().getString(R.string.data_null_info) : String.valueOf(aqi);

        // Default for a level outside 1 to 6, which also keeps GREEN. progressRatio rises with
        // level and reaches 1.0, a full fill, at level 6.
        progressRatio = 0.3219512f;
        CircleColor targetColor = CircleColor.GREEN;
        switch (level) {
            case 1:
                targetColor = CircleColor.GREEN;
                progressRatio = 0.3219512f;
                break;
            case 2:
                targetColor = CircleColor.YELLOW;
                progressRatio = 0.42439026f;
                break;
            case 3:
                targetColor = CircleColor.ORANGE;
                progressRatio = 0.53170735f;
                break;
            case 4:
                targetColor = CircleColor.PINK;
                progressRatio = 0.66341466f;
                break;
            case 5:
                targetColor = CircleColor.PURPLE;
                progressRatio = 0.8292683f;
                break;
            case 6:
                targetColor = CircleColor.RED;
                progressRatio = 1.0f;
                break;
        }

        levelColor = targetColor;
        // Refreshes maxFillOffset for the new ratio and moves the average line.
        updatePath();
    }

    public void setAverage(int caqi, String average) {
        averageValue = caqi;
        // The '#' separates the fixed prefix, drawn as the first label line, from the value and
        // suffix drawn as the second.
        progressLabel = "全市平均" + "#" + caqi + average;
        updatePath();
    }

    public void startAnimation() {
        if (!useStaticDraw) {
            // cancel comes first so that a repeated call restarts the animation instead of
            // overlapping it. The ring outline is reset to white, while the fill and shadow take
            // the level color at once.
            animator.cancel();
            applyColors(CircleColor.WHITE, CircleColor.WHITE);

            baseColor = levelColor;
            updateShadowShader();
            updateFillShader();
            animator.start();
        } else {
            // Static mode jumps straight to the progress-1 state.
            updateWaveShader(1);
            updateFillOffset(1);
            updateRingColorShader(1);
            invalidate();
        }
    }

    private void applyColors(CircleColor fromColor, CircleColor targetColor) {
        // Both ring paints get full-diameter gradients. baseColor is left at fromColor, and both
        // callers then overwrite it with levelColor.
        updateRingShader(fromColor, ringPaint);
        updateRingShader(targetColor, colorRingPaint);
        baseColor = fromColor;
        updateShadowShader();
        updateFillShader();
    }

    private void drawContent(Canvas canvas) {
        if (!TextUtils.isEmpty(aqiDesc) && !TextUtils.isEmpty(valueText)) {
            int width = (int) valuePaint.measureText(valueText);
            int width2 = (int) descPaint.measureText(aqiLevelDesc);
            int x = 0;
            // Values of up to two characters are centered alone, with the level description to
            // their right. Longer values are centered together with it. Example: view width 400,
            // value 120 wide, description 40 wide, three characters: the value starts at x 120 and
            // the description at 240 + strapLineWidth.
            if (valueText.length() <= 2) {
                x = ((getWidth() - width) >> 1) + width + strapLineWidth;
                width = (getWidth() - width) >> 1;
            } else {
                x = ((getWidth() - width - width2) >> 1) + width + strapLineWidth;
                width = (getWidth() - width - width2) >> 1;
            }
            // Both offsets are negative. (height - valueTextOffset) >> 1 puts the baseline half a
            // value-text height below the center, and subtracting descTextOffset lowers it by one
            // more description height. The shift applies to the whole difference because - binds
            // tighter than >>.
            canvas.drawText(valueText, width,
                    (getHeight() - valueTextOffset >> 1) - descTextOffset, valuePaint);
            descPaint.setColor(valueColor);
            canvas.drawText(aqiLevelDesc, x,
                    (getHeight() - valueTextOffset >> 1) - descTextOffset, descPaint);

            // aqiDesc is centered horizontally with its baseline above the value row. descPaint is
            // shared, so its color is switched between the two draws.
            float descX = (getWidth() - descPaint.measureText(aqiDesc)) / 2;
            float descY = (getHeight() - Math.abs(valueTextOffset)) / 2 - Math.abs(descTextOffset) / 2;
            descPaint.setColor(aqiDescColor);
            canvas.drawText(aqiDesc, descX,
                    descY,
                    descPaint);
        }

        if (showPath && !TextUtils.isEmpty(progressLabel)) {
            canvas.drawPath(progressPath, strapLinePaint);
            // When both debug mode and developer mode are on, this also draws a red horizontal
            // diameter through the center.
            if (MJLogger.isDebugMode() && SettingDevelopConsoleFragment.isDevelopMode()) {
                Path path = new Path();
                path.moveTo(cx - radius, cy);
                path.lineTo(cx + radius, cy);
                strapLinePaint.setAlpha(0xFF);
                strapLinePaint.setColor(Color.RED);
                canvas.drawPath(path, strapLinePaint);
            }
            canvas.drawCircle(pathEndX + strapLineWidth, pathY, strapLineWidth, circlePaint);
            // The first part is drawn above the line, because adding the negative offset raises
            // it. The second part is drawn below the line.
            final String[] labels = progressLabel.split("#");
            canvas.drawText(labels[0], pathEndX + strapLineWidth + labelMargin,
                    pathY + labelMargin +
                            textLabelOffset, textPaint);
            canvas.drawText(labels[1], pathEndX + strapLineWidth + labelMargin,
                    pathY + strapLineWidth - textLabelOffset, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // Layer order is the shadow arc, its faded edge, the fill segment, the two rings, then the
        // text.
        canvas.drawArc(arcRect, arcStart, sweepAngle, false, shadowPaint);
        canvas.save();
        // The clip limits the DST_IN mask to the 20dp band, so nothing outside it is faded.
        canvas.clipRect(cx - radius - margin, waveY, cx + radius + margin, waveY + dp(getContext(), 20));
        canvas.drawRect(cx - radius - margin, waveY, cx + radius + margin, waveY + dp(getContext(), 20), maskPaint);
        canvas.restore();
        int saveCount = canvas.save();
        // Clipping the circle to a horizontal strip leaves only a bottom segment fillOffset tall.
        canvas.clipRect(cx - radius, cy + radius - fillOffset, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.restoreToCount(saveCount);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Drawn over ringPaint with the same geometry, so this moving gradient decides the visible
        // ring color.
        canvas.drawCircle(cx, cy, radius, colorRingPaint);
        drawContent(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
        // radius leaves a margin between the circle and the top and bottom edges. arcRect is a
        // square of side h centered on cx, so the shadow arc runs through that margin. Example: h
        // 400 and margin 40 give radius 160.
        cx = w >> 1;
        cy = h >> 1;
        radius = (h / 2 - margin);
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcRect.set(cx - cy, 0, cx + cy, this.viewHeight);
        // The stops are fractions of cy, the shadow gradient's radius. With h 400, margin 40 and
        // 5dp = 10px: inner = 150/200 = 0.75, end = 1.0, start = 0.5, so the band is symmetric
        // around the inner stop.
        shadowInnerStop = (radius - dp(getContext(), 5)) / (float) cy;
        shadowEndStop = (radius + margin) / (float) cy;
        shadowStartStop = shadowInnerStop - (shadowEndStop - shadowInnerStop);

        // Static mode colors the ring with the level at once. Animated mode starts all white and
        // waits for startAnimation.
        if (useStaticDraw) {
            applyColors(CircleColor.WHITE, levelColor);
        } else {
            applyColors(CircleColor.WHITE, CircleColor.WHITE);
        }

        // Must come after applyColors, which leaves baseColor at WHITE. updatePath can now use the
        // real radius.
        baseColor = levelColor;
        updatePath();
        updateShadowShader();
        updateFillShader();
        if (useStaticDraw) {
            updateWaveShader(1);
            updateFillOffset(1);
            updateRingColorShader(1);
            invalidate();
        }
    }

    private void updateRingShader(CircleColor color, Paint paint) {
        if (viewWidth > 0 && viewHeight > 0) {
            // The gradient spans the circle from top to bottom, unlike the moving four-radius band
            // in updateRingColorShader.
            LinearGradient shader = new LinearGradient(0, cy - radius, 0, cy + radius, color.getCircleColors(), color.getCircleColorControls(), Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
    }

    public void setAQIDesc(String aqiDesc) {
        // Only stored here; the text shows on the next draw.
        this.aqiDesc = aqiDesc;
    }

    public void setAQILevelDesc(String desc) {
        this.aqiLevelDesc = desc;
    }

    public void setShowProgressLine(boolean showProgressLine) {
        // The line is recomputed here because updatePath returns early while it is hidden.
        this.showPath = showProgressLine;
        updatePath();
    }

    /**
     * Per-level palette holding ring gradient colors and stops, fill gradient colors and stops,
     * the shadow's peak color and its transparent color. Each level's ring has five colors at
     * stops 0, 0.5, 0.67, 0.83 and 1. The band position in updateRingColorShader ends on stops 0.5
     * to 1.
     */
    private enum CircleColor {
        WHITE(new int[]{855638015, 855638015}, new float[]{0.0f, 1.0f}, new int[]{0, 0}, new float[]{0.0f, 1.0f}, 0, 0),

        GREEN(new int[]{855638015, -871710328, -870529378, -865743640, -862453842},
                new float[]{0.0f, 0.5f, 0.6666667f, 0.8333333f, 1.0f},
                new int[]{5752468, -2147432319}, new float[]{0.0f, 1.0f},
                -2145290142, 2193506),

        YELLOW(new int[]{855638015, -2326763, -1859058, -1462740, -1452464},
                new float[]{0.0f, 0.5f, 0.6666667f, 0.8333333f, 1.0f},
                new int[]{15777089, -2134138289}, new float[]{0.0f, 1.0f},
                1202419971, 11237635),

        ORANGE(new int[]{855638015, -2658781, -2724340, -1011933, -474298},
                new float[]{0.0f, 0.5f, 0.6666667f, 0.8333333f, 1.0f},
                new int[]{16234599, -2133823203}, new float[]{0.0f, 1.0f},
                -2139740928, 7742720),

        PINK(new int[]{855638015, -2470861, -2861227, -2860968, -1400214},
                new float[]{0.0f, 0.5f, 0.6666667f, 0.8333333f, 1.0f},
                new int[]{11409746, -2135668429}, new float[]{0.0f, 1.0f},
                -2135546789, 11936859),

        PURPLE(new int[]{855638015, -8823901, -6206009, -7909694, -7767850},
                new float[]{0.0f, 0.5f, 0.6666667f, 0.8333333f, 1.0f},
                new int[]{7025807, -2140909883}, new float[]{0.0f, 1.0f},
                -2136198231, 11285417),

        RED(new int[]{855638015, -8515761, -6022808, -6215341, -3257268},
                new float[]{0.0f, 0.5f, 0.6666667f, 0.8333333f, 1.0f},
                new int[]{9385034, -2135213253}, new float[]{0.0f, 1.0f},
                -2136198231, 11285417);

        CircleColor(int[] mCircleColors, float[] mCircleColorControls, int[] mFillColors,
                    float[] mFillColorControls, int mShadowColor, int mShadowColorTransparent) {
            this.mCircleColors = mCircleColors;
            this.mCircleColorControls = mCircleColorControls;

            this.mFillColors = mFillColors;
            this.mFillColorControls = mFillColorControls;
            this.mShadowColor = mShadowColor;
            this.mShadowColorTransparent = mShadowColorTransparent;
        }

        private int[] mCircleColors;
        private float[] mCircleColorControls;
        private int mShadowColor;
        private int mShadowColorTransparent;

        private int[] mFillColors;
        private float[] mFillColorControls;

        float[] getCircleColorControls() {
            return mCircleColorControls;
        }

        int[] getCircleColors() {
            return mCircleColors;
        }

        int[] getFillColors() {
            return mFillColors;
        }

        float[] getFillColorControls() {
            return mFillColorControls;
        }

        /**
         * Returns mShadowColor, which updateShadowShader uses as the peak of the radial shadow.
         */
        int getInnerColor() {
            return mShadowColor;
        }

        int getShadowColorTransparent() {
            return mShadowColorTransparent;
        }
    }
}
