/*
 * Draws a preview bitmap scaled and turned to cover a centered crop frame, darkens everything
 * outside the frame, and outlines it. The preview comes from setImageBitmap and the full-size
 * picture from setBitmap. getCropRect maps the frame back to the full-size bitmap with the same
 * scale and rotation that onDraw uses, so both read the same preview, frame size and rotation.
 */
package com.dradenix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a picture behind a crop frame of a set size in the middle of the view; the picture
 * covers the frame, turned by the set rotation, and the area around the frame is darkened.
 * getCropRect gives the frame's area in the full-size bitmap handed to setBitmap.
 */
public class CropView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap preview;
    private Bitmap bitmap;
    private int cropWidth;
    private int cropHeight;
    private int darkColor = 0x99000000;
    private int focusColor = 0xffffffff;
    private boolean circleCrop;
    private boolean saving;
    private int rotation;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        invalidate();
    }

    public void setCropSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        invalidate();
    }

    public void setDarkColor(int color) {
        darkColor = color;
        invalidate();
    }

    public void setFocusColor(int color) {
        focusColor = color;
        invalidate();
    }

    /** While saving, the picture is not turned any more. */
    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setImageBitmap(Bitmap bitmap) {
        preview = bitmap;
        invalidate();
    }

    /**
     * The full-size picture, sampleSize times the preview shown.
     */
    public void setBitmap(Bitmap bitmap, int sampleSize) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void rotate(int degrees) {
        if (saving) {
            return;
        }
        // Java's % keeps the sign, so rotate(-90) from 0 gives -90; turned() still treats that as
        // a quarter turn.
        rotation = (rotation + degrees) % 360;
        invalidate();
    }

    public void release() {
        preview = null;
        bitmap = null;
    }

    private boolean turned() {
        return rotation % 180 != 0;
    }

    /** Scale of the shown preview: the smallest that covers the frame. */
    private float previewScale() {
        // A quarter turn lays the preview's width along the frame's height, so the sides are
        // swapped first. Example: preview 500x400, frame 300x300, no turn: max(0.6, 0.75) = 0.75,
        // so the shorter side just fills the frame.
        float w = turned() ? preview.getHeight() : preview.getWidth();
        float h = turned() ? preview.getWidth() : preview.getHeight();
        return Math.max(cropWidth / w, cropHeight / h);
    }

    /**
     * The frame's area in the full-size bitmap, in its own (unturned) orientation.
     */
    public Rect getCropRect() {
        Bitmap source = bitmap != null ? bitmap : preview;
        if (source == null) {
            return new Rect();
        }
        // View pixels per full-size pixel; without a preview it is 1, and the frame size counts as
        // source pixels. Example: preview 500x400, source 1000x800, same frame: 0.75 * 500 / 1000
        // = 0.375.
        float scale = preview != null ? previewScale() * preview.getWidth() / source.getWidth() : 1f;
        // The sides swap under a quarter turn because the rect is in the source's own orientation.
        // Continuing the example, 300 / 0.375 = 800 for each side, capped at 1000 and 800,
        // centered at left 100, top 0: Rect(100, 0, 900, 800).
        int w = Math.min(source.getWidth(), Math.round((turned() ? cropHeight : cropWidth) / scale));
        int h = Math.min(source.getHeight(), Math.round((turned() ? cropWidth : cropHeight) / scale));
        int left = (source.getWidth() - w) / 2;
        int top = (source.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (preview != null && !preview.isRecycled()) {
            float scale = previewScale();
            Matrix matrix = new Matrix();
            // The preview's center is moved to the origin, turned and scaled there, then moved to
            // the view center, so both turning and scaling happen about its middle.
            matrix.postTranslate(-preview.getWidth() / 2f, -preview.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(cx, cy);
            canvas.drawBitmap(preview, matrix, paint);
        }
        RectF frame = new RectF(cx - cropWidth / 2f, cy - cropHeight / 2f, cx + cropWidth / 2f, cy + cropHeight / 2f);
        Path outside = new Path();
        // Both shapes run the same direction, so only even-odd filling leaves the frame as a hole;
        // with winding fill the frame would be darkened too.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circleCrop) {
            outside.addOval(frame, Path.Direction.CW);
        } else {
            outside.addRect(frame, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(darkColor);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(focusColor);
        if (circleCrop) {
            canvas.drawOval(frame, paint);
        } else {
            canvas.drawRect(frame, paint);
        }
    }
}
