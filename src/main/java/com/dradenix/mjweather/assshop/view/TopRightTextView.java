/*
 * A text view that, when enabled through setTopRightVisibility, draws a bold green "NEW" label
 * over the normal text near its top right corner.
 */
package com.dradenix.mjweather.assshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

public class TopRightTextView extends TextView {

    private Paint paint;

    private boolean showNew;

    public TopRightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopRightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNew) {
            float textSize = 6f;
            int dpi = (int) (DeviceTool.getScreenDensity() * textSize); // 文字大小为6dp
            int padding = getPaddingRight();
            if (null == paint) paint = new Paint();
            /* 避免重复创建paint，初始化paint */
            paint.setTextSize(dpi);
            paint.setColor(DeviceTool.getColorFromContext(getContext(), R.color.avatar_green));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The baseline is derived from 1.8 times the text size minus the font's bottom metric,
            // so the label's height position scales with the same density factor.
            double baseline = dpi * 1.8 - fm.bottom;
            int startY = (int) ((baseline + fm.top) / 2d - fm.top);
            // 转换为实际坐标
            int startX = getMeasuredWidth() - padding + dpi;
            canvas.drawText("NEW", startX, startY, paint);
        }
    }

    /**
     * Only the flag changes, so size and padding are not recalculated before the redraw.
     */
    public void setTopRightVisibility(boolean show) {
        this.showNew = show;
        invalidate();
    }

}
