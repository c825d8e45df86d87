/*
 * ImageView whose content is clipped to a rectangle with a separately sized radius at each corner.
 * The radii are read once from attributes in the constructor. onSizeChanged rebuilds the clip path
 * for the new size, and onDraw clips the canvas to it around the normal ImageView drawing.
 */
package com.dradenix.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.widget.R;

/**
 * 矩形四相角连个不同圆角的imageview
 */
public class FourCornerImageView extends ImageView {
    private int leftTopRadius;
    private int rightTopRadius;
    private int leftBottomRadius;
    private int rightBottomRadius;

    public FourCornerImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourCornerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //clipPath在 Canvas 的硬件加速下不可用，需关闭硬件加速?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.FourCornerImageView, defStyleAttr, 0);
        //圆角半径
        int f_corner_radius = ta.getDimensionPixelSize(R.styleable.FourCornerImageView_f_corner_radius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        leftTopRadius = ta.getDimensionPixelSize(R.styleable.FourCornerImageView_left_top_radius, f_corner_radius);
        rightTopRadius = ta.getDimensionPixelSize(R.styleable.FourCornerImageView_right_top_radius, f_corner_radius);
        rightBottomRadius = ta.getDimensionPixelSize(R.styleable.FourCornerImageView_right_bottom_radius, f_corner_radius);
        leftBottomRadius = ta.getDimensionPixelSize(R.styleable.FourCornerImageView_left_bottom_radius, f_corner_radius);
        ta.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The path stays empty until onSizeChanged has run.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // 必须调用restore，否则之后调用的Canvas的save，restore函数都会异常
        canvas.restore();
    }

    /**
     * 四角圆角范围
     */
    private Path clipPath = new Path();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Without the reset, each size change would add another rounded rect on top of the old
        // one.
        clipPath.reset();//must need do this!!
        // Radii go as x,y pairs clockwise from the top-left: top-left, top-right, bottom-right,
        // bottom-left.
        clipPath.addRoundRect(new RectF(0, 0, w, h),
                new float[]{leftTopRadius, leftTopRadius,
                        rightTopRadius, rightTopRadius,
                        rightBottomRadius, rightBottomRadius,
                        leftBottomRadius, leftBottomRadius},
                Path.Direction.CCW);
    }

}
