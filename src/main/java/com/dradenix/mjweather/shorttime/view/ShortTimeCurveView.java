/*
 * Draws a smoothed curve of data points with a translucent fill beneath it, horizontal grid lines
 * and three time labels in a band at the bottom. A point maps to X = startX + x * xScale and Y =
 * topPadding + (maxValue - y) * yScale, with y clamped to 0..1. onSizeChanged derives bottomLimit
 * and both scales before rebuilding the paths, while setDataPoints recomputes only the x scale.
 * onDraw calls onSizeChanged itself when the real size no longer matches the stored one. Paths are
 * built only while width and height are positive, so points set before layout get their paths once
 * a size arrives.
 */
package com.dradenix.mjweather.shorttime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttime.entity.ShortCurveDataPoint;
import com.dradenix.tool.log.MJLogger;

import java.util.Vector;

public class ShortTimeCurveView extends View {
    // 数据曲线点
    private Vector<ShortCurveDataPoint> dataPoints;

    // 曲线下方填充 path 路径
    private Path areaPath;
    // 曲线 path
    private Path curvePath;

    // 网格线 path
    private Path gridPath;

    // 时间文本画笔
    private Paint textPaint;
    // 绘制曲线画笔
    private Paint linePaint;
    // 曲线填充画笔
    private Paint fillPaint;
    // 网格线画笔
    private Paint gridPaint;

    //数据点数量
    private int pointCount = 0;
    // View高度
    private int viewHeight = 0;
    // View宽度
    private int viewWidth = 0;

    // Y 轴取值下限
    private float minValue = 0.0f;
    // Y 轴取值上限
    private float maxValue = 1.0f;
    // X 坐标放大倍率， X=startX+xScale*(point.x)
    private float xScale;
    // Y 坐标放大倍率， Y=topPadding+yScale*(maxValue-point.y)
    private float yScale;

    // 曲线起始 X 坐标
    private float startX = 0;
    // 水平边距
    private float horizontalPadding = 0;

    /**
     * 网格线数量
     */
    private int gridLineCount = 4;

    /**
     * 网格线Y轴间距
     */
    private float valueStep = 0.25f;

    // 曲线区域底部 Y 坐标
    private float bottomLimit;

    /**
     * Added to a vertical center to get the text baseline: a descent of 3 and an ascent of -10
     * give 13 / 2 - 3 = 3.5.
     */
    private float textBaselineOffset;
    private String unitLabel;
    private String nowLabel;
    /**
     * Height of the label band under the curve; bottomLimit is the view height minus this value.
     */
    private float bottomPadding;
    private float topPadding;

    public ShortTimeCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortTimeCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 0.5 dp at density 3 gives 1.5 + 0.5 = 2 px.
        return (int) (dp * density + 0.5f);
    }

    private float clampFloat(float min, float max, float v) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    private long clampLong(long min, long max, long v) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    // 重新创建曲线、填充 path
    private void rebuildPaths() {
        // Both paths are cleared first, so an empty point list leaves nothing from the previous
        // data.
        areaPath.reset();
        curvePath.reset();
        // 无数据点，返回
        if (pointCount <= 0) return;

        // 曲线、填充区 path 重新创建
        if (viewHeight > 0 && viewWidth > 0) {
            float lastx = 0;
            float lastY = 0;
            float firstx = 0;
            float firstY = 0;
            float prev_x = 0, prev_y = 0, prev_middle_x = 0;
            curvePath.reset();
            for (int i = 0; i < pointCount; i++) {
                ShortCurveDataPoint shortCurveDataPoint = dataPoints.get(i);
                float x = startX + shortCurveDataPoint.getX() * xScale;
                float y = shortCurveDataPoint.getY();
                y = clampFloat(minValue, maxValue, y);
                // Example: y 0.75 with yScale 128 and topPadding 6 maps to 0.25 * 128 + 6 = 38;
                // values outside 0..1 are clamped first, so they sit on the top or bottom edge.
                y = (maxValue - y) * yScale + topPadding;

                if (i == 0) {
                    firstx = x;
                    firstY = y;
                    curvePath.moveTo(x, y);
                } else {
                    // 二阶 Bezier 曲线重绘，不容易产生尖角
                    float middle_x = (x + prev_x) / 2;
                    float middle_y = (y + prev_y) / 2;
                    curvePath.quadTo(prev_x, prev_y, middle_x, middle_y);
                    prev_middle_x = middle_x;
                }
                prev_x = x;
                prev_y = y;
                lastx = x;
                lastY = y;
            }
            // After the loop, lastx equals prev_x, so end_x is the last point's x and this final
            // segment reaches the last point itself, which is 200 in the example above.
            float end_x = (lastx + prev_x) / 2;
            lastY = (lastY + prev_y) / 2;
            if (end_x > prev_middle_x)
                curvePath.quadTo(prev_x, prev_y, end_x, lastY);
            lastx = end_x;

            //地板的高度
            float baselineHeight = topPadding + (maxValue - minValue) * yScale;
            baselineHeight = bottomLimit > baselineHeight ? bottomLimit : baselineHeight;

            // The fill path copies the curve and adds a contour from the last point down to the
            // floor, across to the first x and back up to the first point.
            areaPath = new Path(curvePath);
            areaPath.moveTo(lastx, lastY);
            areaPath.lineTo(lastx, baselineHeight);
            areaPath.lineTo(firstx, baselineHeight);
            areaPath.lineTo(firstx, firstY);
            buildGridPath(viewWidth);
        }
    }

    private void buildGridPath(float viewWidth) {
        this.gridPath.reset();
        float topY;
        float startX = horizontalPadding;
        float endX = viewWidth - horizontalPadding;
        // 最底下的一行Y轴网格线不显示
        for (int i = 0; i < gridLineCount - 1; i++) {
            topY = (maxValue - i * valueStep) * yScale + topPadding;
            gridPath.moveTo(startX, topY);
            gridPath.lineTo(endX, topY);
        }
    }

    private void drawTimeLabels(Canvas canvas) {
        final float widthBetweenFirstAndLast = (dataPoints.get(dataPoints.size() - 1).getX() - dataPoints.get(0).getX()) * xScale;
        // Span = (last timestamp + 60,000 - first) / 1000 / 60 with integer division, kept within
        // 0..600: a first timestamp of 0 and a last of 7,140,000 give 120, so the middle label
        // shows ceil(60.0) = 60 and the right label shows 120.
        final long totalMinute = clampLong(0, 10 * 60, (dataPoints.get(dataPoints.size() - 1).timestamp + 60 * 1000 - dataPoints.get(0).timestamp) / 1000 / 60);
        //x轴为0的点
        drawLabel(canvas, startX, nowLabel);
        //x轴宽度一半的位置
        drawLabel(canvas, startX + widthBetweenFirstAndLast / 2, String.valueOf((int) Math.ceil(totalMinute / 2.f)) + unitLabel);
        //x轴宽度的位置
        drawLabel(canvas, viewWidth - horizontalPadding, String.valueOf((int) Math.ceil(totalMinute)) + unitLabel);
    }

    private void drawLabel(Canvas canvas, float centerX, String label) {
        float textWidth = textPaint.measureText(label);
        ShortCurveDataPoint textDrawPoint = computeLabelPoint(centerX, viewHeight, textWidth, textBaselineOffset);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label, textDrawPoint.getX(), textDrawPoint.getY(), textPaint);
    }

    /**
     * 计算文本标签的绘制位置，水平居中，并限制在左右边距之内
     *
     * @param centerX    文字的中心坐标
     * @param height     View 的高度
     * @param textWidth  文字的宽度
     * @param textHeight 文本基线偏移
     */
    private ShortCurveDataPoint computeLabelPoint(float centerX, float height, float textWidth, float textHeight) {
        float left = startX;
        float right = viewWidth - horizontalPadding - textWidth;

        // A negative center or height, or a non-positive text width or baseline offset, falls back
        // to a fixed position that starts at startX.
        if (centerX < 0 || height < 0 || textWidth <= 0 || textHeight <= 0) {
            // 参数无效时的默认位置
            return new ShortCurveDataPoint(left, viewWidth - bottomPadding);
        }
        // Centers the text vertically in the bottom band: height 200 and bottomPadding 66 give
        // (200 + 134) / 2 + 3.5 = 170.5.
        float textBaselineY = (height + height - bottomPadding) / 2 + textHeight;
        float textBaselineX = centerX - textWidth / 2;
        // The left edge is clamped to startX..viewWidth - horizontalPadding - textWidth, which
        // keeps the now label left-aligned at the start and the last label right-aligned at the
        // padding.
        float clampX = clampFloat(left, right, textBaselineX);
        return new ShortCurveDataPoint(clampX, textBaselineY);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.ShortDetailCurveView,
                defStyleAttr, 0);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
        // Text size falls back to 9 dp; further down, bottom padding falls back to 22 dp and
        // horizontal padding to 0.
        float textSize = ta.getDimensionPixelSize(R.styleable.ShortDetailCurveView_text_size, (int) defaultTextSize);
        textPaint.setTextSize(textSize);
        int textColor = ta.getColor(R.styleable.ShortDetailCurveView_text_color, ContextCompat.getColor(context, R.color.white));
        textPaint.setColor(textColor);

        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        float txtHeight = fontMetrics.descent - fontMetrics.ascent;
        this.textBaselineOffset = txtHeight / 2 - fontMetrics.descent;

        String unit = ta.getString(R.styleable.ShortDetailCurveView_unit_string);
        if (TextUtils.isEmpty(unit)) {
            this.unitLabel = context.getResources().getString(R.string.short_time_curve_time);
        } else {
            this.unitLabel = unit;
        }

        this.nowLabel = context.getResources().getString(R.string.now);

        float defaultPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
        this.bottomPadding = ta.getDimensionPixelSize(R.styleable.ShortDetailCurveView_bottom_padding, (int) defaultPadding);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dpToPx(context, 0.5f));
        gridPath = new Path();
        // Computed while maxValue and minValue still hold their initial 1 and 0, so the step is
        // 1/3, which replaces the field's 0.25.
        this.valueStep = (this.maxValue - this.minValue) / (this.gridLineCount - 1);
        this.maxValue = 1.0f;
        this.minValue = 0.0f;

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dpToPx(context, 1.f));

        float defaultHorizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        this.horizontalPadding = ta.getDimensionPixelSize(R.styleable.ShortDetailCurveView_horizontal_padding, (int) defaultHorizontalPadding);
        int gridColor = ContextCompat.getColor(context, R.color.white_20p);
        gridPaint.setColor(gridColor);

        areaPath = new Path();
        areaPath.setFillType(Path.FillType.WINDING);
        curvePath = new Path();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        this.topPadding = dpToPx(context, 2);
        ta.recycle();
    }

    private void computeXScale() {
        // The curve spans the padded width when the point x values run from 0 to pointCount - 1: a
        // width of 1000, padding of 20 and 61 points give 960 / 60 = 16 px per unit.
        xScale = (viewWidth - horizontalPadding - horizontalPadding) / ((float) pointCount - 1);
        startX = horizontalPadding;
    }

    private void computeYScale() {
        // Maps the 0..1 value range onto topPadding..bottomLimit: height 200, bottomPadding 66 and
        // topPadding 6 give (134 - 6) / 1 = 128.
        yScale = (bottomLimit - topPadding) / (maxValue - minValue);
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_20p));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 使用当前View实际的宽高
        int newViewHeight = this.getHeight();
        int newViewWidth = this.getWidth();
        // When the stored size differs from the real one, this applies the same recomputation as
        // onSizeChanged before anything is drawn.
        if (newViewWidth != viewWidth || newViewHeight != viewHeight) {
            MJLogger.info("ShortTimeCurveView", "onDraw but viewWidth/viewHeight changed oldViewWidth:" + viewWidth +
                    " oldViewHeight:" + viewHeight + " newViewWidth:" + newViewWidth + " newViewHeight:" + newViewHeight);
            onSizeChanged(newViewWidth, newViewHeight, newViewWidth, newViewHeight);
        }

        if (pointCount <= 0 || dataPoints == null || dataPoints.isEmpty()) {
            return;
        }
        // The drawing order puts the grid and labels underneath, then the fill, with the curve
        // line on top.
        gridPaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        //绘制网格线
        canvas.drawPath(this.gridPath, this.gridPaint);
        //绘制时间文本
        drawTimeLabels(canvas);
        // 填充曲线，背景
        canvas.drawPath(areaPath, fillPaint);
        // 绘制曲线
        canvas.drawPath(curvePath, linePaint);
    }

    // 尺寸变化时重新计算缩放并重建 path
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fields change only on a real size change, so the call from onDraw is not repeated once
        // the sizes match.
        if (w != viewWidth || h != viewHeight) {
            viewHeight = h;
            viewWidth = w;
            bottomLimit = viewHeight - bottomPadding;
            computeYScale();
            computeXScale();
            // 更新 path
            rebuildPaths();
            // 重绘
            invalidate();
        }
    }

    // 窗口可见时重建 path 并重绘
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Paths are rebuilt with the current scales when the window becomes visible.
        if (visibility == VISIBLE) {
            rebuildPaths();
            invalidate();
        }
    }

    public void setDataPoints(Vector<ShortCurveDataPoint> dataPoints) {
        // Keeps the caller's Vector rather than a copy. The y scale stays as set by the last size
        // change, and postInvalidate allows this method to be called from a non-UI thread.
        this.dataPoints = dataPoints;
        if (dataPoints == null) {
            this.pointCount = 0;
        } else {
            this.pointCount = dataPoints.size();
        }
        computeXScale();
        rebuildPaths();
        postInvalidate();
    }
}
