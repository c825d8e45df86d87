/*
 * ViewGroup that holds exactly one item view and also renders it into an off-screen bitmap.
 * onLayout creates the ARGB_4444 buffer and its Canvas at the wrapper's measured size.
 * dispatchDraw clears the buffer, draws the child into it and paints it horizontally centred
 * before the normal child drawing. onMeasure limits the child to the wrapper's size, and a changed
 * layout must have happened before the buffer can appear on screen.
 */
package com.dradenix.fancycoverflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.log.MJLogger;

/**
 * The FancyCoverFlowItemWrapper wraps each item returned by the (
 * {@link FancyCoverFlowAdapter#getView(int, View, android.view.ViewGroup)} ) in
 * order to be able to transform it. This is done by drawing the wrapped view
 * into a bitmap-buffer and applying the transformations onto the bitmap.
 */
class FancyCoverFlowItemWrapper extends ViewGroup {

	/**
	 * Static, so one monitor guards the buffers of all wrappers; drawing in one wrapper blocks
	 * buffer work in every other.
	 */
	private static final Object lock = new Object();
    private Bitmap wrappedViewBitmap;
	private Canvas wrappedViewCanvas;

	// draws the child into the buffer on every pass so rebound or resized items stay current
	private void drawWrappedView(final View child) {
        boolean wrappedViewCanvasIsNull;
        synchronized (lock) {
            wrappedViewCanvasIsNull = null == wrappedViewCanvas;
            if(!wrappedViewCanvasIsNull){
                // Erasing to 0 clears every pixel to transparent, so nothing from the last frame
                // remains where the child is now transparent.
                wrappedViewBitmap.eraseColor(0);
                child.draw(wrappedViewCanvas);
            }
        }
        // Logged outside the lock so the log call does not hold it; this happens before the first
        // changed layout.
        if(wrappedViewCanvasIsNull){
            MJLogger.logError("FancyCoverFlowItemWrapp","this.wrappedViewDrawingCanvas is null");
        }
	}

    private void init() {
    }

	private void measureChild() {
		if (getChildAt(0) != null) {
			// AT_MOST lets the child be smaller than the wrapper but never larger; multiplying by
			// 1.0f leaves the size unchanged.
			final int heightSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredHeight() * 1.0f),
					MeasureSpec.AT_MOST);
			final int widthSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * 1.0f),
					MeasureSpec.AT_MOST);
			getChildAt(0).measure(widthSpec, heightSpec);
		}
	}

	@Override
    protected void dispatchDraw(final Canvas canvas) {
		// Drawing the wrapped view into the buffer bitmap
		final View child = getChildAt(0);

		if (null != child) {
			drawWrappedView(child);
            boolean wrappedViewBitmapIsNull;
            synchronized (lock) {
                wrappedViewBitmapIsNull = null == wrappedViewBitmap;
                if(!wrappedViewBitmapIsNull && !wrappedViewBitmap.isRecycled()) {
                    // The x offset centres the buffer, so a 300 px wrapper with a 200 px child
                    // draws it at 50. A recycled bitmap is skipped rather than drawn.
                    canvas.drawBitmap(wrappedViewBitmap, (getWidth() - child.getWidth()) / 2, 0, null);
                }
            }
		}
        super.dispatchDraw(canvas);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// An unchanged layout keeps both the buffer and the child's position.
		if (changed) {
			final int itemWidth = getMeasuredWidth();
			final int itemHeight = getMeasuredHeight();

			try {
                // create the buffer if it is missing or of the wrong size
                synchronized (lock) {
                    if (null == wrappedViewBitmap || wrappedViewBitmap.isRecycled()
                            || wrappedViewBitmap.getWidth() != itemWidth || wrappedViewBitmap.getHeight() != itemHeight) {
                        // The previous buffer is passed to BitmapTool.recycleBitmap before it is
                        // replaced.
                        BitmapTool.recycleBitmap(wrappedViewBitmap);
                        wrappedViewBitmap = Bitmap.createBitmap(itemWidth,
                                itemHeight,
                                Bitmap.Config.ARGB_4444);
                        wrappedViewCanvas = new Canvas(wrappedViewBitmap);

                    }
                }
			} catch (Throwable e) {
				// Catching Throwable also covers an OutOfMemoryError from the allocation; the
				// child layout below still runs.
				MJLogger.logException("FancyCoverFlowItemWrapper", e);
			}
			// center the child horizontally
			final View child = getChildAt(0);
			final int childW = child.getMeasuredWidth();
			final int childH = child.getMeasuredHeight();
			final int childL = (itemWidth - childW) / 2;

			// The right edge is itemWidth - childL so both margins match: width 300 and child 200
			// give 50 to 250. The child keeps its measured height from the top.
			child.layout(childL, 0, itemWidth - childL, childH);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The child is measured after super, so getMeasuredWidth and getMeasuredHeight already
		// hold the wrapper's own size.
		measureChild();
	}

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
        init();
    }

	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
    }

	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
    }
}
