/*
 * Draws a horizontal row of page indicator bitmaps, with the focused bitmap at the current index
 * and the normal one elsewhere, spaced 10dp apart. setPages or updatePages recomputes the start
 * offset from the layout params, then redraws. onDraw steps each icon right from that offset. The
 * row is centered in a width that defaults to the screen width.
 */
package com.dradenix.mjweather.assshop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.mjweather.R;

public class AssistIndexControlView extends View {
    private Paint paint;
    private int pageCount;
    private int spacing;
    private int currentIndex = 0;
    private int offsetX;
    private int viewWidth;
    private Bitmap focusedBitmap = null;
    private Bitmap normalBitmap = null;
    private float alpha;

    public AssistIndexControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    private void updateOffset(int pageCount) {
        int margin = spacing;
        int halfCount = pageCount / 2;
        int isOdd = pageCount % 2;
        int iconWidth = 0;
        if (normalBitmap != null) {
            iconWidth = normalBitmap.getWidth();
        }
        /*
         * 判断view的布局参数，决定对齐方式。当view居中对齐时，按照中轴线对称排列，view的左右最小边距相同；当view布局为靠左对齐时，
         * 直接设置offsetX为0
         */
        final ViewGroup.LayoutParams lp = this.getLayoutParams();
        // getLayoutParams() is dereferenced, so the view must already sit in a parent. A width of
        // 0 or MATCH_PARENT centers the row: 4 icons 20px wide with a 30px margin on 1080px give
        // 540 - 2*50 + 15 = 455, so the row spans 455 to 625.
        if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.width <= 0) {
            final int centerX = viewWidth / 2;
            if (isOdd == 0) {
                offsetX = centerX - halfCount * (iconWidth + margin) + margin / 2;
            } else {
                // An odd count puts the middle icon on the center: 3 icons give 540 - 50 - 10 =
                // 480, and the middle icon spans 530 to 550.
                offsetX = centerX - halfCount * (margin + iconWidth) - iconWidth / 2;
            }
        } else {
            /*
            左右布局时，重新设置view的width
             */
            if (this.pageCount != pageCount) {
                // Sizes the view to fit the row exactly, e.g. 3*30 + 4*20 = 170 for four icons.
                lp.width = (pageCount - 1) * margin + pageCount * iconWidth;
                this.requestLayout();
            }
            offsetX = 0;
        }
    }

    private float getDensity(Context context) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        return metric.density;
    }

    private int getScreenWidth(Context src) {
        return src.getResources().getDisplayMetrics().widthPixels;
    }

    private void initResources(Context context) {
        viewWidth = getScreenWidth(context);
        paint = new Paint();
        if (normalBitmap == null) {
            spacing = (int) (10 * getDensity(context));
            normalBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.banner_indicator);
            focusedBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.banner_indicator_focused);
        }
    }

    public void setPages(int pageCount, int currentIndex) {
        this.currentIndex = currentIndex;
        updatePages(pageCount, currentIndex);
    }

    public void updatePages(int pageCount, int currentItem) {
        updateOffset(pageCount);
        invalidate();
        // The count is stored only after updateOffset so that the resize check there still sees
        // the old count.
        this.pageCount = pageCount;
        this.currentIndex = currentItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < pageCount; i++) {
            // Both icons step by the normal bitmap's width.
            if (focusedBitmap != null && normalBitmap != null) {
                if (i == currentIndex)
                    canvas.drawBitmap(focusedBitmap, offsetX + (normalBitmap.getWidth() + spacing) * i, 0, paint);
                else
                    canvas.drawBitmap(normalBitmap, offsetX + (normalBitmap.getWidth() + spacing) * i, 0, paint);
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // Fades the icons through the paint, e.g. 0.5 becomes 127. The field starts at 0, so a
            // first call with 0 does nothing.
            paint.setAlpha((int) (alpha * 255));
            invalidate();
        }
    }

    public void setViewWidth(int width) {
        // This value is only read by the next updateOffset, so set it before setPages or
        // updatePages.
        this.viewWidth = width;
    }

}
