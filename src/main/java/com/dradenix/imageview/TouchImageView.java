/*
 * Shows an image fitted to the view and lets the user pinch it up to four times and drag it while
 * zoomed; the scale listener and the touch handler both edit one zoom matrix, and applyZoom lays
 * it over the fitted matrix.
 */
package com.dradenix.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that can be pinched between its fitted size and four times that, and dragged while
 * zoomed. Its pager asks {@link #isZoomed()} to leave the drags to it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Zoom factor over the fitted size, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps before scaling: at scale 3 a pinch factor of 2 targets 4, so the matrix
                // grows by 4/3 around the focus point.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1 the matrix is reset, so any drag offset goes away with the zoom.
                if (scale == 1f) {
                    zoomMatrix.reset();
                }
                applyZoom();
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    private void applyZoom() {
        // FIT_CENTER comes first, so at scale 1 the view draws the plain fitted image again.
        setScaleType(ScaleType.FIT_CENTER);
        if (isZoomed()) {
            Matrix fitted = new Matrix();
            Drawable d = getDrawable();
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                // Maps the image onto the padded content area with the same centring fit
                // FIT_CENTER uses; zoomMatrix is applied after it, in view coordinates.
                fitted.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                                getHeight() - getPaddingTop() - getPaddingBottom()),
                        Matrix.ScaleToFit.CENTER);
            }
            setScaleType(ScaleType.MATRIX);
            fitted.postConcat(zoomMatrix);
            setImageMatrix(fitted);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only while zoomed and not mid-pinch; the last point is updated anyway, so
                // the next drag starts without a jump.
                if (isZoomed() && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyZoom();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Always true, so this view keeps every gesture it receives.
        return true;
    }
}
