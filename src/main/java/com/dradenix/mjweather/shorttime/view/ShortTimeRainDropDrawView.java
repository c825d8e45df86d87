/*
 * Animates bitmaps falling along fixed paths over the view. In snow mode five rotating copies
 * follow curved paths with staggered starts; otherwise three copies move along straight diagonals
 * and fade out together. startDrops picks the mode, particle count and cycle length, builds the
 * paths and decodes the bitmap through setupDrops, then posts CalculateRunnable. Every 40 ms the
 * runnable advances frameIndex, places each DrawingRect along its PathMeasure and requests a
 * redraw, while onDraw only paints the rects it finds. onSizeChanged rebuilds the paths for the
 * new size, and visibility changes or detaching cancel or restart the runnable chain.
 */
package com.dradenix.mjweather.shorttime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class ShortTimeRainDropDrawView extends View {

    /**
     * Start delays per curved path as fractions of the cycle, used only in snow mode; entry j
     * belongs to dropPaths[j].
     */
    private static final float[] dropDelays = new float[] {
            0.00F, 0.073F, 0.17F, 0.268F, 0.414F
    };
    /**
     * Points are fractions of width and height; y below 0 or above 1 puts a path's start above the
     * view and its end below it.
     */
    private static final PointF[] dropPathCenter = new PointF[] {
            new PointF(0.35F, -0.1F),
            new PointF(0.42F, 0.3F),
            new PointF(0.41F, 0.6F),
            new PointF(0.38F, 0.9F),
            new PointF(0.40F, 1.3F)
    };
    private static PointF[] dropPathRight = new PointF[] {
            new PointF(0.62F, -0.1F),
            new PointF(0.7F, 0.3F),
            new PointF(0.68F, 0.6F),
            new PointF(0.71F, 0.9F),
            new PointF(0.75F, 1.3F)
    };
    private static PointF[] dropPathInner = new PointF[] {
            new PointF(0.57F, -0.1F),
            new PointF(0.46F, 0.3F),
            new PointF(0.51F, 0.6F),
            new PointF(0.41F, 0.9F),
            new PointF(0.43F, 1.3F)
    };
    private static PointF[] dropPathLeft = new PointF[] {
            new PointF(0.1F, -0.1F),
            new PointF(0.18F, 0.3F),
            new PointF(0.13F, 0.6F),
            new PointF(0.21F, 0.9F),
            new PointF(0.2F, 1.3F)
    };
    private static PointF[] dropPathFarRight = new PointF[] {
            new PointF(0.8F, -0.1F),
            new PointF(0.9F, 0.3F),
            new PointF(0.85F, 0.6F),
            new PointF(0.81F, 0.9F),
            new PointF(0.89F, 1.3F)
    };
    /**
     * Index j here is the path of drawingRects[j] and pairs with dropDelays[j], so the two arrays
     * must keep the same order.
     */
    private static PointF[][] dropPaths = new PointF[][] {
            dropPathCenter,
            dropPathRight,
            dropPathInner,
            dropPathLeft,
            dropPathFarRight
    };

    /**
     * Two-point straight paths, given as start and end fractions of the size; used when snowMode
     * is false.
     */
    private static PointF[] snowPathLeft = new PointF[] {
            new PointF(0.3F, -0.3F),
            new PointF(0.175F, 0.7F)
    };
    private static PointF[] snowPathCenter = new PointF[] {
            new PointF(0.5F, -0.1F),
            new PointF(0.4F, 0.9F)
    };
    private static PointF[] snowPathRight = new PointF[] {
            new PointF(0.75F, -0.5F),
            new PointF(0.6F, 0.5F)
    };
    private static PointF[][] snowPaths = new PointF[][] {
            snowPathLeft,
            snowPathCenter,
            snowPathRight
    };

    /**
     * Height in px of the bottom strip that rotated drops are clipped out of, read from styled
     * attribute index 3 with a 16dp default.
     */
    private float bottomOffset;
    private Paint paint;
    private Matrix matrix;
    private List<Path> dropPathList;
    private Bitmap dropBitmap;
    private DrawingRect[] drawingRects;
    private PathMeasure[] pathMeasures;
    /**
     * Set only by startDrops, to 5 or 3; until then it is 0, and onDraw draws nothing because
     * drawingRects.length differs.
     */
    private int dropCount;
    /**
     * Frames per cycle at one frame per 40 ms: 78 gives 79 frames (0 to 78), about 3.2 s, and 512
     * gives about 20.5 s.
     */
    private long cycleLength;
    /**
     * startDrops does not reset this, so a restart continues from the current frame, wrapping to 0
     * once it passes cycleLength.
     */
    private int frameIndex;
    /**
     * Half the side of the square each drop is drawn in, in px.
     */
    private int dropRadius;
    /**
     * Everything above bottomOffset; only the rotated draws are clipped to it.
     */
    private Rect clipRect;
    private boolean snowMode = false;

    private Runnable updateRunnable;

    public ShortTimeRainDropDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortTimeRainDropDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShortDetailCurveView, defStyleAttr, 0);
        bottomOffset = (float) typedArray.getDimensionPixelSize(3,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        typedArray.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);

        matrix = new Matrix();

        updateRunnable = new CalculateRunnable();
    }

    /**
     * Rebuilds the paths, PathMeasures and an empty drawingRects array for a w by h area, then
     * decodes the bitmap. If decoding throws, the error is logged and dropBitmap keeps its
     * previous value, which is null the first time, so both onDraw and the runnable skip their
     * work.
     */
    private void setupDrops(int w, int h, boolean snowMode) {
        dropPathList = new ArrayList<>();

        Path path;
        if (snowMode) {
            // only the curved paths are kept above the bottom offset
            h = (int) (h - bottomOffset);
            dropRadius = DeviceTool.dpToPx(5.5f);
            pathMeasures = new PathMeasure[5];
            path = buildDropPath(w, h, 0);
            dropPathList.add(path);
            pathMeasures[0] = new PathMeasure(path, false);
            path = buildDropPath(w, h, 1);
            dropPathList.add(path);
            pathMeasures[1] = new PathMeasure(path, false);
            path = buildDropPath(w, h, 2);
            dropPathList.add(path);
            pathMeasures[2] = new PathMeasure(path, false);
            path = buildDropPath(w, h, 3);
            dropPathList.add(path);
            pathMeasures[3] = new PathMeasure(path, false);
            path = buildDropPath(w, h, 4);
            dropPathList.add(path);
            pathMeasures[4] = new PathMeasure(path, false);
            drawingRects = new DrawingRect[5];
            try {
                dropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.short_time_snow_drop);
            } catch (Throwable t) {
                MJLogger.e("ShortTimeRainDropDrawView", t);
            }

        } else {
            dropRadius = DeviceTool.dpToPx(10.0f);
            pathMeasures = new PathMeasure[3];
            path = buildSnowPath(w, h, 0);
            dropPathList.add(path);
            pathMeasures[0] = new PathMeasure(path, false);
            path = buildSnowPath(w, h, 1);
            dropPathList.add(path);
            pathMeasures[1] = new PathMeasure(path, false);
            path = buildSnowPath(w, h, 2);
            dropPathList.add(path);
            pathMeasures[2] = new PathMeasure(path, false);
            drawingRects = new DrawingRect[3];
            try {
                dropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.short_time_rain_drop);
            } catch (Throwable t) {
                MJLogger.e("ShortTimeRainDropDrawView", t);
            }

        }

    }

    /**
     * Smooths the points: each quadTo uses the previous raw point as its control and ends at the
     * midpoint to the next point. For dropPathCenter with h = 100 the path starts at y = -10 and
     * its first segment ends at (0.385w, 10). The last segment ends at the midpoint of the last
     * two points, y = 110, so the final raw point is never reached.
     */
    private Path buildDropPath(int w, int h, int index) {
        PointF prevPoint;
        PointF currPoint;
        PointF[] path = dropPaths[index];
        Path dropPath = new Path();
        prevPoint = path[0];
        dropPath.moveTo(prevPoint.x * w, prevPoint.y * h);
        float controlX = prevPoint.x;
        float controlY = prevPoint.y;
        for (int j = 1; j < path.length; j++) {
            currPoint = path[j];
            dropPath.quadTo(
                    controlX * w,
                    controlY * h,
                    (currPoint.x + controlX) / 2 * w,
                    (currPoint.y + controlY) / 2 * h
            );
            controlX = currPoint.x;
            controlY = currPoint.y;
        }
        return dropPath;
    }

    /**
     * Straight line between the two scaled points; on a 200 by 100 view snowPathLeft runs from
     * (60, -30) to (35, 70).
     */
    private Path buildSnowPath(int w, int h, int index) {
        PointF[] path = snowPaths[index];
        Path dropPath = new Path();
        dropPath.moveTo(path[0].x * w, path[0].y * h);
        dropPath.lineTo(path[1].x * w, path[1].y * h);
        return dropPath;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the self-reposting chain so frames stop once the view leaves the window.
        stopDrops();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Waits until the bitmap is decoded and startDrops has made dropCount match drawingRects;
        // entries still null before the runnable's first frame are skipped below.
        if (dropBitmap == null || dropBitmap.isRecycled()
                || drawingRects == null || drawingRects.length != dropCount) {
            return;
        }
        DrawingRect rect;
        for (int j = 0; j < dropCount; j++) {
            rect = drawingRects[j];
            if (rect == null) {
                continue;
            }
            if (rect.rotation == 0) {
                paint.setAlpha(rect.alpha);
                // Unrotated drops are scaled into the 2 * dropRadius square.
                canvas.drawBitmap(dropBitmap, null, rect.bounds, paint);
            } else {
                paint.setAlpha(rect.alpha);
                // Rotated drops are clipped out of the bottom strip, drawn at the bitmap's own
                // size with its top-left at bounds, and turned about the point dropRadius in from
                // that corner.
                canvas.clipRect(clipRect);
                matrix.reset();
                matrix.postTranslate(rect.bounds.left, rect.bounds.top);
                matrix.postRotate(rect.rotation, rect.bounds.left + dropRadius, rect.bounds.top + dropRadius);
                canvas.drawBitmap(dropBitmap, matrix, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipRect = new Rect(0, 0, w, (int) (h - bottomOffset));
        // Uses the mode from the last startDrops call (false before any call), so the paths match
        // the new size.
        setupDrops(w, h, snowMode);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Any queued runnable is removed first, so a VISIBLE change never starts a second
            // chain alongside startDrops.
            removeCallbacks(updateRunnable);
            post(updateRunnable);
        } else {
            removeCallbacks(updateRunnable);
        }
    }

    public void startDrops(boolean snowMode) {
        // Ignored while not visible, so the mode, counts and paths stay as they were.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        this.snowMode = snowMode;
        dropCount = snowMode ? 5 : 3;
        cycleLength = snowMode ? 32 * 16 : 78;
        setupDrops(getWidth(), getHeight(), snowMode);
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }

    public void stopDrops() {
        removeCallbacks(updateRunnable);
    }

    /**
     * Per-drop state that the runnable writes and onDraw reads.
     */
    private static class DrawingRect {
        private int alpha;
        private int rotation;
        private RectF bounds;
    }

    private class CalculateRunnable implements Runnable {

        @Override
        public void run() {
            // Returning here without posting again ends the chain; only startDrops or a change to
            // VISIBLE restarts it.
            if (dropBitmap == null || dropBitmap.isRecycled()) {
                return;
            }

            if (frameIndex > cycleLength) {
                frameIndex = 0;
            }
            // Fraction 0 to 1 of the cycle; for example rain frame 39 of 78 gives 0.5.
            float position = clamp(0, 1, ((float) frameIndex++) / cycleLength);
            float[] pos = new float[] {
                    0F, 0F
            };
            int alpha = 255;
            int rotation = 0;
            // Rain fades all drops together, so position 0.5 gives alpha (int)(255 * 0.5) = 127.
            // Snow instead turns two full times per cycle, giving 360 degrees at 0.5.
            if (!snowMode) {
                alpha *= (1 - position);
            } else {
                rotation = (int) (360 * 2 * position);
            }
            float dropPosition = position;
            for (int j = 0; j < dropCount; j++) {
                if (snowMode) {
                    // each drop starts after its own delay
                    dropPosition = clamp(0, 1, (position - dropDelays[j]) / 0.585F);
                }
                // Example: at position 0.5 drop 2 (delay 0.17) is (0.5 - 0.17) / 0.585, about
                // 0.564 of its length. Drop 0 reaches its end at 0.585 and stays there, and drop 4
                // reaches its end at about 0.999.
                PathMeasure pathMeasure = pathMeasures[j];
                pathMeasure.getPosTan((pathMeasure.getLength() * dropPosition), pos, null);
                // The rect is created on the first frame and its RectF is reused after that.
                if (drawingRects[j] == null) {
                    DrawingRect drawingRect = new DrawingRect();
                    drawingRect.bounds = new RectF(
                            pos[0] - dropRadius,
                            pos[1] - dropRadius,
                            pos[0] + dropRadius,
                            pos[1] + dropRadius
                    );
                    drawingRect.alpha = alpha;
                    drawingRect.rotation = rotation;
                    drawingRects[j] = drawingRect;
                } else {
                    drawingRects[j].bounds.set(
                            pos[0] - dropRadius,
                            pos[1] - dropRadius,
                            pos[0] + dropRadius,
                            pos[1] + dropRadius
                    );
                    drawingRects[j].alpha = alpha;
                    drawingRects[j].rotation = rotation;
                }
                if (snowMode) {
                    // In snow mode alpha follows height instead, so a drop whose top sits halfway
                    // down the view gets 127; a top above the view clamps to 0 and gives 255.
                    float realPos = (pos[1] - dropRadius) / (float) getHeight();
                    if (realPos < 0) {
                        realPos = 0;
                    }
                    drawingRects[j].alpha = (int) (255 * (1 - realPos));
                }
            }
            // postInvalidateOnAnimation needs API 16; older versions fall back to postInvalidate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                postInvalidate();
            }
            // Schedules the next frame 40 ms later; the chain runs until removeCallbacks or the
            // bitmap check above stops it.
            postDelayed(this, 40);
        }

        /**
         * Arguments come in the order min, max, value.
         */
        private float clamp(float min, float max, float realPos) {
            return realPos < min ? min : (realPos > max ? max : realPos);
        }
    }
}
