/*
 * Draws a horizontal row of indicator icons, one per item, with the selected item drawn using the
 * focused bitmap. updateState (or setIndex) stores the count, recomputes the layout through
 * updateLayout and redraws; onDraw then paints lastCount icons from offsetX, spaced by icon width
 * plus interval. When the layout width is match-parent or zero, the row is centred on viewWidth
 * (screen width by default); otherwise the view is resized to fit the icons exactly and drawn from
 * x = 0. Set icons and interval before updateState, since iconWidth is read only there.
 */
package com.dradenix.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

/**
 * 指示器控件
 */
public class CityIndexControlView extends View {

    private int count;

    /**
     * Count from the previous updateState; updateLayout compares against it before it is
     * overwritten, and onDraw uses it as the number of icons to draw.
     */
    private int lastCount;

    private int parity;

    private int half;

    private int selectedIndex = 0;

    private int offsetX;

    private int iconWidth = 0;

    private int interval;

    private Bitmap focusedIcon = null;

    private Bitmap normalIcon = null;

    private int viewWidth = DeviceTool.getScreenWidth();

    private Paint paint;

    private int lastWidth;

    /**
     * Centres the row on viewWidth: for width 1080, 4 icons 20 px wide and interval 30, half is 2
     * and offsetX = 540 - 100 + 15 = 455, which is 540 minus half the 170 px row; for 3 icons it
     * is 540 - 50 - 10 = 480.
     */
    private void updateLayout(int count) {
        this.count = count;
        parity = count % 2;
        half = count / 2;
        iconWidth = 0;
        if (normalIcon != null) {
            iconWidth = normalIcon.getWidth();
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Width -1 (match parent) or 0 centres on viewWidth; wrap-content or a fixed width is
        // replaced by the exact row width, count icons plus count - 1 gaps, but only when the
        // count changed.
        if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.width <= 0) {
            // 按控件宽度居中排列
            int middle = viewWidth / 2;
            if (parity == 0) {
                offsetX = middle - half * (iconWidth + interval) + interval / 2;
            } else {
                offsetX = middle - half * (interval + iconWidth) - iconWidth / 2;
            }
        } else {
            if (lastCount != count) {
                int newWidth = count * iconWidth + (count - 1) * interval;
                lp.width = newWidth;
                requestLayout();
            }
            offsetX = 0;
        }
    }

    /**
     * Recomputes only the centred offset from the stored count, parity and half; does nothing
     * before the first updateState.
     */
    private void updateOffset() {
        if (count == 0) {
            return;
        }
        int middle = viewWidth / 2;
        if (parity == 0) {
            offsetX = middle - half * (iconWidth + interval) + interval / 2;
        } else {
            offsetX = middle - half * (interval + iconWidth) - iconWidth / 2;
        }
    }

    private void init(Context context) {
        getResources();
        paint = new Paint();
        if (null == normalIcon) {
            float density = DeviceTool.getScreenDensity();
            // Default gap is 10 dp converted to pixels.
            interval = (int) (10 * density);

            normalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.banner_indicator);
            focusedIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.banner_indicator_focused);
        }
    }

    public CityIndexControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 设置选中项
     */
    public void setIndex(int count, int offsetCount) {
        selectedIndex = offsetCount;
        updateState(count, offsetCount);
    }

    public void updateState(int count, int offsetCount) {
        updateLayout(count);
        invalidate();
        lastCount = count;
        selectedIndex = offsetCount;
    }


    /**
     * Neither icon setter updates iconWidth, so call updateState afterwards for the layout to use
     * the new bitmap size.
     */
    public void setIcons(@DrawableRes int normal, @DrawableRes int focused) {
        normalIcon = BitmapTool.decodeResourceToBitmap(normal);
        focusedIcon = BitmapTool.decodeResourceToBitmap(focused);
    }

    /**
     * 设置索引图标
     */
    public void setIconResources(int normal, int focused) {
        normalIcon = BitmapFactory.decodeResource(getResources(), normal);
        focusedIcon = BitmapFactory.decodeResource(getResources(), focused);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Bitmap focused = focusedIcon;
        Bitmap normal = normalIcon;

        if (null == focusedIcon || null == normalIcon) {
            return;
        }

        // Both bitmaps are positioned by the normal icon's width plus interval.
        for (int i = 0; i < lastCount; i++) {
            if (i == selectedIndex) {
                canvas.drawBitmap(focused, offsetX + (normal.getWidth() + interval) * i, 0, paint);
            } else {
                canvas.drawBitmap(normal, offsetX + (normal.getWidth() + interval) * i, 0, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size only records the width. Later width changes re-centre against the screen
        // width when the icons are centred; a view sized to its icons keeps drawing from x = 0.
        if (0 == lastWidth) {
            lastWidth = w;
        }
        if (lastWidth != w) {
            lastWidth = w;
            viewWidth = DeviceTool.getScreenWidth();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.width <= 0) {
                updateOffset();
            }
            invalidate();
        }
    }

    private float alpha;

    @Override
    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // Maps 0..1 to a paint alpha of 0..255, so 0.5 gives 127; the field starts at 0, so a
            // first call with 0 changes nothing.
            paint.setAlpha((int) (alpha * 0xff));
            invalidate();
        }
    }

    /**
     * 设置元素间隔
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 设置控件宽度
     */
    public void setViewWidth(int width) {
        viewWidth = width;
    }
}
