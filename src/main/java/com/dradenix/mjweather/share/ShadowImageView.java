/*
 * Image view that paints a white rectangle with a grey shadow behind its image. onLayout sizes
 * that rectangle to the drawable as scaled by the image matrix and places it horizontally. onDraw
 * paints the rectangle before the image, so the image sits on top.
 */
package com.dradenix.mjweather.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

public class ShadowImageView extends ImageView {
    private RectF bounds;

    private Paint shadowPaint;
    private float shadowRadius;

    public ShadowImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0xffffffff);
        bounds = new RectF();
        // A software layer is used so that the paint's shadow layer is drawn around the rectangle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shadowRadius = DeviceTool.getDimension(R.dimen.share_graph_h);
        shadowPaint.setShadowLayer(shadowRadius, 0, 0, 0xffbbbbbb);
    }

    public ShadowImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(bounds, shadowPaint);
        super.onDraw(canvas);
    }

    /**
     * Example: a drawable 500 px wide at scale 0.8 gives drawWidth 400. With right 600 and
     * shadowRadius 20, offx = (600 - 400 - 20) / 2 = 90, so the rectangle spans 90.5 to 490
     * horizontally and starts shadowRadius from the top. With no drawable, the bounds keep their
     * last values.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float[] values = new float[9];

        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        Matrix matrix = getImageMatrix();
        matrix.getValues(values);
        float scalex = values[Matrix.MSCALE_X];
        float scaley = values[Matrix.MSCALE_Y];

        int fixed_width = d.getIntrinsicWidth();
        int fixed_height = d.getIntrinsicHeight();

        //计算放大或者缩小后的rect
        int drawWidth = Math.round(fixed_width * scalex);
        int drawHeight = Math.round(fixed_height * scaley);

        //Gravity 居中
        float offx = (right - drawWidth - shadowRadius) / 2f;

        bounds.set(offx + 0.5f, shadowRadius, offx + drawWidth, drawHeight + shadowRadius);
    }

}
