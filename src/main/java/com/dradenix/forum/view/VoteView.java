/*
 * Draws a horizontal two-colour bar split at a fraction of the view's width. setPercent stores the
 * fraction and triggers a redraw, and onDraw fills the left part with one paint and the rest with
 * the other.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 投票 自定义控件
 */
public class VoteView extends View {

    private Paint leftPaint;
    private Paint rightPaint;
    /**
     * Used as a fraction of the width: 0.3 on a 200 px wide view puts the split at 60 px.
     */
    private float percent;
    private RectF leftRect;
    private RectF rightRect;

    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {

        leftPaint = new Paint();
        leftPaint.setColor(0xffff6d6d);

        rightPaint = new Paint();
        rightPaint.setColor(0xff8fd9fb);

        leftRect = new RectF();
        rightRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both rectangles are rebuilt on every draw from the current size, so resizing needs no
        // extra handling.
        leftRect.set(0, 0, percent * getWidth(), getHeight());
        rightRect.set(percent * getWidth(), 0, getWidth(), getHeight());
        
        canvas.drawRect(leftRect, leftPaint);
        canvas.drawRect(rightRect, rightPaint);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // Requests a redraw so the new split is shown.
        invalidate();
    }
}
