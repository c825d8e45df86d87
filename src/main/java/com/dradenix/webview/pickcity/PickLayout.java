/*
 * Lays out its children like a LinearLayout and then paints a vertical white fade over them,
 * leaving a clear band in the middle of the height, so the wheels inside seem to fade toward their
 * top and bottom edges. onSizeChanged rebuilds the gradient and the painted area for each new
 * size, and dispatchDraw paints that area after the children.
 */
package com.dradenix.webview.pickcity;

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

import com.dradenix.webview.R;

public class PickLayout extends LinearLayout {


    private Paint paint = new Paint();

    public PickLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int layoutWidth;
    private int layoutHeight;
    private int paddingTop;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the fade on top of the children rather than beneath them.
        super.dispatchDraw(canvas);
        canvas.drawRect(0, paddingTop, layoutWidth, layoutHeight, paint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        int start = ContextCompat.getColor(getContext(), R.color.white);
        int mid = Color.parseColor("#00FFFFFF");
        int[] mColors = new int[]{
                start,
                mid,
                mid,
                start
        };
        // With a 700-pixel height the fade is solid white at 0 and 700 and fully transparent from
        // 300 to 400; CLAMP holds the end colors beyond that range.
        float[] mPositions = new float[]{
                0.0f,
                3f / 7f,
                4f / 7f,
                1.0f
        };

        LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, getHeight(), mColors, mPositions, Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        layoutWidth = width;
        paddingTop = getPaddingTop();
        layoutHeight = height;
    }
}
