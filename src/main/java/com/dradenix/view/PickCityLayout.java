/*
 * Paints a vertical white, transparent, white gradient over the child views, fading content toward
 * the top and bottom edges. onSizeChanged builds the shader and records the width, height and top
 * padding. dispatchDraw then paints the gradient rectangle after the children so it lies on top of
 * them.
 */
package com.dradenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradenix.base.R;

public class PickCityLayout extends LinearLayout {
    private Paint gradientPaint = new Paint();
    private int paddingTop;
    private int viewWidth;
    private int viewHeight;

    public PickCityLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickCityLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the gradient rectangle covers them.
        super.dispatchDraw(canvas);
        //画渐变色
        canvas.drawRect(0, paddingTop, viewWidth, viewHeight, gradientPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //白色
        int maskWhite = ContextCompat.getColor(getContext(), R.color.white);
        //完全透明
        int transparent = Color.parseColor("#00FFFFFF");

        // Stops: opaque white at the top, transparent from 3/7 to 4/7 of the height, white at the
        // bottom; for a 700px height the clear band is 300px to 400px.
        int[] colorGraysLeftGreen = new int[]{
            maskWhite,
            transparent,
            transparent,
            maskWhite,
        };
        //各颜色的比例
        float[] position = new float[]{
            0.0f,
            3.0f / 7.0f,
            4.0f / 7.0f,
            1.0f
        };
        // The gradient spans y 0 to the full height, but the drawn rect starts at paddingTop, so
        // the stops still count from the top edge.
        LinearGradient grayGradientLeftGreen = new LinearGradient(0, 0, 0, getHeight(),
            colorGraysLeftGreen,
            position,
            Shader.TileMode.CLAMP);
        gradientPaint.setShader(grayGradientLeftGreen);

        viewWidth = w;
        // Read on each size change, so a later padding change shows only after the next resize.
        paddingTop = getPaddingTop();
        viewHeight = h;
    }
}
