/*
 * A TextView that paints a pill-shaped background behind its text: two half-circle caps joined by
 * a rectangle. The fill switches between a normal and a pressed color while the view is touched.
 * init registers the view as its own touch listener. onTouch sees each event first and returns
 * false, so onTouchEvent also runs, sets the same color and passes the event to TextView for its
 * usual click and press handling.
 */
package com.dradenix.circlebound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradenix.tool.log.MJLogger;

public class CircleBoundTextView extends TextView implements View.OnTouchListener {
    private Paint paint;
    private int normalColor;
    private int pressedColor;
    private RectF leftCap;
    private RectF body;
    private RectF rightCap;

    public CircleBoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleBoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleBoundTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xFF0097E0);
        leftCap = new RectF();
        body = new RectF();
        rightCap = new RectF();
        setOnTouchListener(this);
    }

    /**
     * Until this is called, both stored colors are 0, so a touch changes the fill from its initial
     * color to 0, which is fully transparent.
     */
    public void setColors(int normalColorValue, int pressedColorValue) {
        normalColor = normalColorValue;
        paint.setColor(normalColor);
        pressedColor = pressedColorValue;
        invalidate();
    }

    /**
     * The shape bounds are rebuilt on every draw from the current size. For width 200 and height
     * 40, the caps span 0–40 and 160–200 and the body spans 20–180. The background is drawn before
     * super.onDraw so the text lands on top. Views narrower than they are tall make the caps
     * overlap.
     */
    @Override protected void onDraw(Canvas canvas) {
        leftCap.set(0, 0, getHeight(), getHeight());
        body.set(getHeight() / 2, 0, getWidth() - getHeight() / 2, getHeight());
        rightCap.set(getWidth() - getHeight(), 0, getWidth(), getHeight());
        // The left arc sweeps 180 degrees from 90 (bottom) through 180 to 270 (top), giving the
        // left half of the cap circle. The right arc runs from 270 through 0 to 90, and useCenter
        // closes each arc as a half-disc.
        canvas.drawArc(leftCap, 90, 180, true, paint);
        canvas.drawRect(body, paint);
        canvas.drawArc(rightCap, 270, 180, true, paint);
        super.onDraw(canvas);
    }

    /**
     * Returning false leaves the event unconsumed, so onTouchEvent still receives it.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        MJLogger.logDebug("tl", "onTouch : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MJLogger.logDebug("tl", "ACTION_DOWN");
                paint.setColor(pressedColor);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MJLogger.logDebug("tl", "ACTION_UP");
                paint.setColor(normalColor);
                invalidate();
                break;
        }
        return false;
    }

    /**
     * Sets the same colors as onTouch for down, up and cancel; moves and other actions leave the
     * color as it is.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        MJLogger.logDebug("tl", "onTouchEvent : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MJLogger.logDebug("tl", "ACTION_DOWN");
                paint.setColor(pressedColor);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MJLogger.logDebug("tl", "ACTION_UP");
                paint.setColor(normalColor);
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }
}
