/*
 * Draws a circular progress indicator: a ring in the circle color, then the progress as either an
 * arc starting at the top or a filled pie slice, chosen by the style attribute. Colors, stroke
 * width, max, text visibility and style come from styled attributes. Text color and size are set
 * only through their setters and stay 0 otherwise. setProgress clamps the value into 0..max and
 * posts a redraw. onDraw derives the sweep and percentage from progress and max.
 */
package com.dradenix.mjweather.assshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.mjweather.R;

/**
 * 圆圈进度条
 */
public class RoundProgressBar extends View {

    private Paint paint;
    private int circleColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private int max;
    private boolean showText;
    private int progressStyle;

    private int progress;


    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.WeatherAvatarRoundProgressBar);

        //获取自定义属性和默认值
        this.circleColor = mTypedArray.getColor(1, Color.RED);
        this.progressColor = mTypedArray.getColor(2, Color.GREEN);
        // Attributes are read by their position in the styleable array. The stroke defaults to 5
        // pixels.
        this.strokeWidth = mTypedArray.getDimension(3, 5);
        this.max = mTypedArray.getInteger(0, 100);
        this.showText = mTypedArray.getBoolean(5, true);
        this.progressStyle = mTypedArray.getInt(4, 0);

        mTypedArray.recycle();
    }

    // 同步锁 保证无论后台进程或者主进程更新数值，都要得到有效反馈

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centre = getWidth() / 2;// 获取圆心x点
        // Subtracting half the stroke keeps the ring inside the view width. The center's y reuses
        // the x value, so the circle sits in the top square of the view.
        int radius = (int) (centre - strokeWidth / 2); // 圆环的半径

        // 获取圆心x坐标，也获取圆心y坐标
        float centerFloat = centre;

        //画出最底层的外圈
        /*
        1. 设置画笔的颜色
        2. 设置画笔的样式，这里画空心
        3. 设置画笔的宽度，避免影响上一个画笔
        4. 设置画笔的抗锯齿
        5. 使用刚才设置好的画笔，绘制图形
         */

        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerFloat, centerFloat, radius, paint);
        //画进度条百分比
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Truncates, so 1 of 3 shows 33%. The sweep below draws nothing when max is 0, because
        // it uses integer division by max.
        int percent = (int) (((float) progress / (float) max) * 100);

        float textWidth = paint.measureText(percent + "%");
        // Text appears only in the hollow style and never at 0%. Its baseline sits half a text
        // size below the center, which roughly centers the glyphs vertically.
        if (showText && percent != 0 && progressStyle == 0) {
            canvas.drawText(percent + "%", centerFloat - textWidth / 2, centerFloat
                    + textSize / 2, paint);
        }
        //画圆弧
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);

        RectF rectF = new RectF(centre - radius, centre - radius,
                centre + radius, centre + radius);

        switch (progressStyle){
            case 0://空心
                paint.setStyle(Paint.Style.STROKE);
                canvas.save();
                canvas.rotate(-90, getWidth() / 2, getHeight() / 2);
                // The sweep is in whole degrees: progress 25 of 100 gives 25*360/100 = 90, a
                // quarter ring.
                canvas.drawArc(rectF, 0, max == 0 ? 0 : progress * 360 / max, false, paint);
                //旋转画布，使圆弧从顶部开始
                canvas.restore();
                break;
            case 1://实心饼图
                // The pie is not rotated, so it starts at the 3 o'clock position. It is skipped at
                // zero progress.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(rectF, 0, max == 0 ? 0 : progress * 360 / max, true, paint);
                //true 实心，false 空心
                break;
        }
    }

    /*
      设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Zero is allowed. Progress already stored is not re-clamped to a smaller max.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0){
            progress = 0;
        }

        // Out-of-range values are clamped instead of rejected, e.g. 150 with max 100 is stored as
        // 100, and -5 as 0.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public void setTextColor(int color){
        textColor = color;
    }

    public void setTextSize(float textSize){
        this.textSize=textSize;
    }

}
