/*
 * LinearLayout that paints a vertical white, clear, white gradient over its children, so content
 * fades toward the top and bottom edges. onSizeChanged builds the shader and records the size.
 * dispatchDraw paints the gradient after the children so that it lies on top of them.
 */
package com.dradenix.sakura.pickcity;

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

import com.dradenix.sakura.R;

public class SakuraPickLayout extends LinearLayout {
    private Paint gradientPaint = new Paint();
    private int layoutWidth;
    private int layoutHeight;
    private int paddingTop;

    public SakuraPickLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SakuraPickLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super so the gradient covers the children. It starts at the top padding,
        // which leaves the padding band unpainted.
        canvas.drawRect(0, paddingTop, layoutWidth, layoutHeight, gradientPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int baseColor = ContextCompat.getColor(getContext(), R.color.white);
        // Fully transparent white, so the fade does not pass through grey the way it would toward
        // transparent black.
        int transitionColor = Color.parseColor("#00FFFFFF");
        //渐变色颜色
        int[] gradients = {
                baseColor,
                transitionColor,
                transitionColor,
                baseColor
        };
        //各个颜色的比例
        float[] stops = new float[]{
                0f, 3f / (3f + 1f + 3f), (3f + 1f) / (3f + 1f + 3f), 1f
        };
        // The stops split the height 3:1:3. At a height of 700, the gradient is white at 0, clear
        // by 300, stays clear until 400 and is white again at 700.
        Shader shader = new LinearGradient(0, 0, 0, getHeight(), gradients, stops, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);

        // These fields are set only here; before the first size change they are all 0, so drawRect
        // paints nothing.
        layoutWidth = w;
        paddingTop = getPaddingTop();
        layoutHeight = h;
    }
}
