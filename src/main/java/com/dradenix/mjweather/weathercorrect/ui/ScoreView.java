/*
 * Draws an animated circular score gauge. The constructor reads colors and sizes from the
 * ScoreView styleable, then initPaints builds the paints from them. onSizeChanged sets the center
 * point. onDraw paints a track circle, a background circle, a progress arc shaded from startColor
 * toward endColor, and a dot at the arc's end. startAnimation drives progress from 0 to a target
 * fraction of a full turn and requests a redraw on each frame; for example, 0.75 means 270
 * degrees.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.view.ViewCompat;

import com.dradenix.mjweather.R;

public class ScoreView extends View {
    private int centerX;
    private int centerY;
    private int backgroundColor;
    private int trackColor;
    private int startColor;
    private int endColor;
    private int strokeWidth;
    private int backgroundStrokeWidth;
    /**
     * 圆环的半径
     */
    private int radius;
    /**
     * 背景圆半径
     */
    private int backgroundRadius;
    /**
     * 进度圆环直径
     */
    private float diameter;
    /**
     * Fraction of the full circle, written only by the animator; 0.5 draws 180 degrees.
     */
    private float progress;
    /**
     * 当前绘制弧段的起始角度
     */
    int arcStartAngle;
    /**
     * 当前弧段的颜色比例
     */
    float arcFraction;
    private Paint backgroundPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint dotPaint;
    private Paint dotShadowPaint;
    /**
     * 色值评估器，根据百分比来计算应该的颜色
     */
    private ArgbEvaluator colorEvaluator;
    private ValueAnimator animator;

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScoreView, defStyleAttr, 0);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            // Cases compare raw indices within the ScoreView styleable array, so they depend on
            // the order of its attributes; index 8 and any unlisted index are ignored.
            switch (attr) {
                case 0:
                    trackColor = typedArray.getColor(attr, -1);
                    break;
                case 1:
                    // The fallback width is 16sp converted to pixels with the current display
                    // metrics.
                    strokeWidth = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 2:
                    endColor = typedArray.getColor(attr, -1);
                    break;
                case 3:
                    backgroundColor = typedArray.getColor(attr, -1);
                    break;
                case 4:
                    backgroundRadius = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 5:
                    backgroundStrokeWidth = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 6:
                    typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 7:
                    radius = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 9:
                    startColor = typedArray.getColor(attr, -1);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
        // Must follow the attribute loop, because the paints take the colors and widths read above
        // and diameter is derived from radius.
        initPaints();
    }

    private void drawTrack(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
    }

    /**
     * 画小圆点，跟随着走
     *
     * @param canvas
     */
    private void drawDot(Canvas canvas) {
        // Degrees clockwise from the top, offset by 0.5. At progress 0.25 this gives 90.5, which
        // falls in the second branch and places the dot just below the rightmost point.
        float angle = progress * 360 + 0.5f;
        float moveX = 0.0f;
        float moveY = 0.0f;

        if ((int) angle >= 0 && (int) angle < 90) {//第一象限
            angle = (float) Math.abs((angle * Math.PI) / 180.0);

            // diameter / 2 equals radius, so the dot rides on the progress ring.
            moveX = (float) Math.abs(Math.sin(angle) * (diameter / 2));//x轴方向位移
            moveY = (float) Math.abs(Math.cos(angle) * (diameter / 2));//y轴方向位移
            // Simplifies to moveX itself (-m + 2m); the dot lies right of center in the first half
            // turn.
            moveX = -2 * moveX / 2 + moveX * 2;
            // Canvas y grows downward, so a negative offset puts the dot above the center.
            moveY = -moveY;
        } else if ((int) angle >= 90 && (int) angle < 180) {//第二象限
            angle = (float) Math.abs(((angle - 90) * Math.PI) / 180.0);
            moveX = (float) Math.abs(Math.cos(angle) * (diameter / 2));//x轴方向位移
            moveY = (float) Math.abs(Math.sin(angle) * (diameter / 2));//y轴方向位移
            moveX = -2 * moveX / 2 + moveX * 2;
        } else if ((int) angle >= 180 && (int) angle < 270) {//第三象限
            angle = (float) Math.abs(((angle - 180) * Math.PI) / 180.0);
            moveX = (float) Math.abs(Math.sin(angle) * (diameter / 2));//x轴方向位移
            moveY = (float) Math.abs(Math.cos(angle) * (diameter / 2));//y轴方向位移
            moveX = -moveX;
        } else if ((int) angle >= 270 && (int) angle < 360) {//第四象限
            angle = (float) Math.abs(((angle - 270) * Math.PI) / 180.0);
            moveX = (float) Math.abs(Math.cos(angle) * (diameter / 2));//x轴方向位移
            moveY = (float) Math.abs(Math.sin(angle) * (diameter / 2));//y轴方向位移
            moveX = -moveX;
            moveY = -moveY;
        }
        // No dot is drawn when either offset is exactly zero, which includes angles of 360 or more
        // (progress 1 gives 360.5, matching no branch).
        if (moveX != 0.0f && moveY != 0.0f) {
            float dotXOnScreen = (centerX + moveX);//圆点在屏幕中X轴坐标轴
            float dotYOnScreen = (centerY + moveY);//圆点在屏幕中Y轴坐标轴
            // Radius 10 shadow first, then the radius 9 dot on top, in pixels.
            canvas.drawCircle(dotXOnScreen, dotYOnScreen, 10, dotShadowPaint);
            canvas.drawCircle(dotXOnScreen, dotYOnScreen, 9, dotPaint);
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, backgroundRadius, backgroundPaint);
    }

    private void drawProgress(Canvas canvas) {
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // When progress is below 1/360, totalAngle is 0, so the loop is skipped and the division
        // below never sees zero.
        int totalAngle = (int) (progress * 360);
        for (int angle = 0; angle < totalAngle; angle++) {
            // The color advances to progress, not to 1; e.g. progress 0.5, totalAngle 180, angle
            // 90 gives 0.25, so endColor is only reached at full progress.
            arcFraction = (angle * progress) / totalAngle;
            // Canvas angles run clockwise from three o'clock, so subtracting 90 starts the arc at
            // the top.
            arcStartAngle = angle - 90;
            //随着进度的变化计算颜色值
            int progressColor = (int) colorEvaluator.evaluate(arcFraction, startColor, endColor);
            progressPaint.setColor(progressColor);
            // Each 1-degree slice is swept 1.1 degrees, so neighbouring slices overlap and leave
            // no gaps.
            canvas.drawArc(rectF, arcStartAngle, 1.1f, false, progressPaint);
            invalidate();
        }
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        trackPaint = new Paint();
        progressPaint = new Paint();
        dotPaint = new Paint();
        dotShadowPaint = new Paint();
        // Computed once from the radius attribute; a later size change does not update it.
        diameter = radius * 2;
        colorEvaluator = new ArgbEvaluator();
        //背景色画笔
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);

        //轨道画笔
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);

        //进度画笔
        progressPaint.setColor(startColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);

        //进度点画笔
        dotPaint.setColor(getResources().getColor(R.color.dot));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(strokeWidth);

        //进度点影阴画笔
        dotShadowPaint.setColor(getResources().getColor(R.color.dot_shadow));
        dotShadowPaint.setStyle(Paint.Style.FILL);
        dotShadowPaint.setAntiAlias(true);
        dotShadowPaint.setStrokeWidth(strokeWidth);
    }

    public void startAnimation(float percentage) {
        if(animator!=null){
            // Cancelling first keeps two animators from writing progress at the same time.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.0f,percentage);
        // Duration scales with the target, e.g. 0.8 runs 2400 ms; a target of 0 gives a
        // zero-length run.
        animator.setDuration((long) (percentage*3000));
        animator.setStartDelay(200);
        // Accelerating, so the ring fills slowly at first and speeds up toward the target.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            //可以view重绘
            ViewCompat.postInvalidateOnAnimation(this);
        });

        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        //轨道圆环
        drawTrack(canvas);
        //背景圆环
        drawBackground(canvas);
        //进度
        drawProgress(canvas);
        //小圆点进度
        drawDot(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center follows the view size, but radius does not, so the ring can overflow a small
        // view.
        centerX = getWidth() / 2 ;
        centerY = getHeight() / 2 ;
    }

}
