/*
 * Draws a sun-path widget: a horizon line, a dashed arc above it, and a sun bitmap placed by the
 * day's progress given to setProgress. Progress 0 parks a static sun at the left end of the
 * horizon and 1 parks it at the right end. Any other value switches to a moving-sun bitmap,
 * animates it along the arc and shades the part already passed. setProgress only updates three
 * flags and the coordinates, and onDraw reads them to choose one of three drawing paths; the third
 * draws a bare outline before any progress is set.
 */
package com.dradenix.mjweather.dailydetail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

/**
 * Des:日出日落
 */
public class SunriseView extends View {

    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint linePaint;

    private RectF arcRect;
    private int leftX;
    private int rightX;
    private int horizonY;
    private int sunX;
    private int sunY;
    private int sunSetY;
    private int arcRadius;
    private int arcCenterX;
    private int arcCenterY;

    /**
     * In the shown code, sunRising is set only for progress 1, which draws the sun at the right
     * end, and sunUp only for progress 0, which draws it at the left end.
     */
    private boolean sunRising; //是否已经升起
    private boolean sunMoving; //正在移动状态
    private boolean sunUp; //尚未升起

    private Bitmap sunBitmap;
    /**
     * bitmapHeight is the full image height for the static suns but half of it for the moving sun.
     * With the same draw offset, the moving sun is therefore centered vertically on its point
     * instead of resting its bottom on it.
     */
    private int bitmapHalfWidth;
    private int bitmapHeight;

    public SunriseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setColor(Color.parseColor("#ffffff"));
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 0);
        outlinePaint.setPathEffect(dashPathEffect);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.parseColor("#32ffffff"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DeviceTool.dpToPx(0.3f));
        linePaint.setColor(Color.parseColor("#20ffffff"));

        leftX = DeviceTool.dpToPx(9f);
        horizonY = DeviceTool.dpToPx(80f);

        rightX = DeviceTool.dpToPx(139f);
        sunSetY = horizonY;

        sunX = leftX;
        sunY = horizonY;

        // The circle is centered 115dp down with a 74dp radius, so only its top rises above the
        // 80dp horizon. At y = 80 the offset is sqrt(74² - 35²) ≈ 65dp, so the arc meets the
        // horizon near 9dp and 139dp, which match leftX and rightX.
        arcRadius = DeviceTool.dpToPx(74f);
        arcCenterX = DeviceTool.dpToPx(74f);
        arcCenterY = DeviceTool.dpToPx(115f);

        arcRect = new RectF(arcCenterX - arcRadius, arcCenterY - arcRadius, arcCenterX + arcRadius, arcCenterY + arcRadius);
    }


    public void setProgress(final float progress) {
        if (progress == 0f) {  //当天还没有开始
            sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.daily_deatil_sun_up);
            bitmapHalfWidth = sunBitmap.getWidth() / 2;
            bitmapHeight = sunBitmap.getHeight();

            sunUp = true;
            sunMoving = false;
            sunRising = false;

            invalidate();
        } else if (progress == 1f) { //当天已经过去了
            sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.daily_deatil_sun_up);
            bitmapHalfWidth = sunBitmap.getWidth() / 2;
            bitmapHeight = sunBitmap.getHeight();

            sunUp = false;
            sunMoving = false;
            sunRising = true;

            sunX = rightX;
            sunY = sunSetY;

            invalidate();
        } else { //当天
            sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.daily_deatil_sun);
            bitmapHalfWidth = sunBitmap.getWidth() / 2;
            bitmapHeight = sunBitmap.getHeight() / 2;
            sunUp = false;
            sunMoving = true;
            sunRising = false;

            // Angles 210 to 330 degrees cover the arc's span above the horizon. At 210 the point
            // is about (74 - 64, 115 - 37) = (10, 78)dp, at 270 it is the top at (74, 41)dp, and
            // at 330 it is about (138, 78)dp.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(210, 330);
            valueAnimator.setDuration(3000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angle = (float) animation.getAnimatedValue();
                    // The animator always runs the full 3000ms, but the position stops updating
                    // once the angle passes 210 + 120 × progress. For progress 0.5 the sun halts
                    // at 270 degrees, the top of the arc. Degrees are converted to radians with
                    // 3.14 / 180.
                    if (angle - 210 <= 120 * progress) {
                        sunX = arcCenterX + (int) (arcRadius * Math.cos(angle * 3.14 / 180));
                        sunY = arcCenterY + (int) (arcRadius * Math.sin(angle * 3.14 / 180));
                        invalidate();
                    }
                }
            });
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The horizon line sits 0.6dp below horizonY and spans 148dp, whatever the view's width.
        canvas.drawLine(0, horizonY + DeviceTool.dpToPx(0.6f), DeviceTool.dpToPx(148f), horizonY + DeviceTool.dpToPx(0.6f), linePaint);//画地平线

        if (sunMoving) { //在动
            //画空心
            canvas.save();//存储画布
            // Clips add up until restore. The first limits drawing to the strip between leftX and
            // rightX above the horizon. The second cuts out a rectangle around the sun, so the
            // dashed outline leaves a gap under the bitmap.
            canvas.clipRect(leftX, 0, rightX, horizonY, Region.Op.INTERSECT);//canvas.clipRect画布区域处理(交集)
            canvas.clipRect(sunX - bitmapHalfWidth / 2, sunY - bitmapHeight / 2, sunX + bitmapHalfWidth / 2, sunY + bitmapHeight / 2, Region.Op.DIFFERENCE);
            // Draws a 140-degree wedge starting at 200 degrees, wider than the visible 210–330
            // span; the clips trim it, including the radii running down to the center below the
            // horizon.
            canvas.drawArc(arcRect, 200, 140, true, outlinePaint);

            //画实心
            canvas.clipRect(leftX, 0, sunX, horizonY, Region.Op.INTERSECT);
            // The fill is clipped further, on top of the earlier clips, to x values up to sunX.
            // Only the part of the arc the sun has already covered is shaded, and the hole around
            // the sun stays empty.
            canvas.drawArc(arcRect, 200, 140, true, fillPaint);
            canvas.restore();//恢复画布

            canvas.drawBitmap(sunBitmap, sunX - bitmapHalfWidth, sunY - bitmapHeight, null);
        } else { //不动
            // For a static sun, the full circle is outlined but clipped to above the horizon, with
            // a gap cut around (sunX, sunY). Progress 1 sets that point to (rightX, sunSetY).
            if (sunUp || sunRising) {//已升起 或 尚未升起
                canvas.save();//存储画布
                canvas.clipRect(sunX - bitmapHalfWidth / 2, sunY - bitmapHeight / 2, sunX + bitmapHalfWidth / 2, sunY + bitmapHeight / 2, Region.Op.DIFFERENCE);//canvas.clipRect画布区域处理(差集)
                canvas.clipRect(0, 0, getWidth(), horizonY, Region.Op.INTERSECT);//canvas.clipRect画布区域处理(交集)
                canvas.drawCircle(arcCenterX, arcCenterY, arcRadius, outlinePaint);
                canvas.restore();//恢复画布
                if (sunUp) {
                    // The bitmap's bottom rests on the horizon, centered horizontally on the arc's
                    // end.
                    canvas.drawBitmap(sunBitmap, leftX - bitmapHalfWidth, horizonY - bitmapHeight, null);//画内容
                } else { //sunrising
                    canvas.drawBitmap(sunBitmap, rightX - bitmapHalfWidth, sunSetY - bitmapHeight, null);//画内容
                }
            } else { //尚未设置进度
                // Before any setProgress call all three flags are false, so only the clipped
                // outline circle is drawn.
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), horizonY, Region.Op.INTERSECT);
                canvas.drawCircle(arcCenterX, arcCenterY, arcRadius, outlinePaint);
                canvas.restore();
            }
        }
    }
}
