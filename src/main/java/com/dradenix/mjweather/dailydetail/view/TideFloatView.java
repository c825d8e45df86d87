/*
 * Draws the overlay on the tide chart: y-axis labels, a sea-level line with its title, the zero
 * line, and a movable hint bitmap showing the value under the user's position. Its label points
 * and curve points are copied from CurveDrawer's static lists on the first draw that finds none.
 * So the curve must have been drawn before this overlay shows anything. setCurrentPosX moves the
 * hint horizontally, setLinePosition sets the curve x used for its height, and setExtarDataPoints
 * supplies the values it shows; each one stores state and requests a redraw.
 */
package com.dradenix.mjweather.dailydetail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.utils.CurveDrawer;
import com.dradenix.mjweather.dailydetail.utils.DrawUtil;
import com.dradenix.mjweather.dailydetail.utils.draw.DataPoint;
import com.dradenix.mjweather.dailydetail.utils.draw.FloatPoint;
import com.dradenix.mjweather.dailydetail.utils.enumdata.ALIGN_TYPE;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;
import java.util.Vector;

public class TideFloatView extends View {
    private Paint textPaint;
    private Paint valuePaint;
    private Paint yAxisPaint;
    private Paint seaLevelPaint;

    /**
     * Values shown in the hint, one per slot across the curve, picked by the slot the hint lies
     * over.
     */
    private Vector<DataPoint> extraPoints;
    /**
     * Label points tagged by their role (axis labels, range, sea level, begin/end, zero line).
     * Every one needs a non-null tag, because getTag() is dereferenced.
     */
    private Vector<DataPoint> points;
    /**
     * Curve samples in left-to-right order, used to find heights and horizontal limits.
     */
    private Vector<DataPoint> curvePoints;

    private Bitmap hintBitmap;
    private float currentPosX;
    /**
     * Holds an x coordinate along the curve, which getCurveY turns into the hint's height.
     */
    private float lineY;
    private String unit = "";

    private float scale;

    public TideFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TideFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Returns the curve height at x. Before the first point or after the last, it takes that end's
     * y. Otherwise it finds the segment [Ax, Bx] containing x and evaluates a cubic Bezier with
     * control values Ay, Ay, By, By at t = (x - Ax) / (Bx - Ax), which eases flat at both ends. At
     * t = 0.5 this gives 0.125Ay + 0.375Ay + 0.375By + 0.125By, the midpoint of Ay and By. An
     * empty curve or a caught exception gives 0.
     */
    private float getCurveY(float x) {
        float y = 0;
        try {
            if (curvePoints != null && curvePoints.size() > 0) {
                if (x < curvePoints.get(0).getX()) {
                    y = curvePoints.get(0).getY();
                } else if (x > curvePoints.get(curvePoints.size() - 1).getX()) {
                    y = curvePoints.get(curvePoints.size() - 1).getY();
                } else {
                    for (int i = 0; i < curvePoints.size() - 1; i++) {
                        float Ax = curvePoints.get(i).getX();
                        float Ay = curvePoints.get(i).getY();
                        float Bx = curvePoints.get(i + 1).getX();
                        float By = curvePoints.get(i + 1).getY();
                        if ((x <= Bx) && (x >= Ax)) {
                            if (By != Ay) {
                                y = (float) ((Ay * Math.pow((1 - (x - Ax) / (Bx - Ax)), 3))
                                        + (3 * Ay * ((x - Ax) / (Bx - Ax)) * Math.pow((1 - (x - Ax) / (Bx - Ax)), 2))
                                        + (3 * By * (1 - (x - Ax) / (Bx - Ax)) * Math.pow(((x - Ax) / (Bx - Ax)), 2))
                                        + (By * Math.pow(((x - Ax) / (Bx - Ax)), 3)));
                            } else {
                                //Normal
                                y = Ay;
                            }
                            break;
                        }
                    }
                }
            }
            MJLogger.logInfo("TideFloatView", "X:" + x + "Y:" + y); //$NON-NLS-2$
        } catch (Exception e) {
            MJLogger.logException("TideFloatView", e); //$NON-NLS-2$
        }
        return y;
    }

    /**
     * Keeps the hint's x between 34dp right of the first curve point and the screen width minus
     * twice that point's x. With a first point at 20px on a 1080px screen, the limits are 20px +
     * 34dp and 1040px. Returns 0 when there is no curve.
     */
    private float clampToCurve(float x, float defaultX) {
        if (curvePoints == null || curvePoints.isEmpty()) {
            return 0;
        }
        float minX = curvePoints.get(0).getX() + DeviceTool.dpToPx(34f);//最左侧
        float maxX = (DeviceTool.getScreenWidth() - curvePoints.get(0).getX() * 2);//最右侧
        float newX;
        if (x < minX) {
            newX = minX;
        } else if (x > maxX) {
            newX = maxX;
        } else {
            newX = x;
        }
        MJLogger.logInfo("TideFloatView", curvePoints.get(0).getX() + ":" + minX + ":" + x + ":" + newX); //$NON-NLS-2$
        return newX;
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(0xffffff);
        // setColor with a 0xRRGGBB value leaves alpha at 0, so this setAlpha call is what makes
        // the paint visible, here white at 80 of 255. The same applies to the other paints.
        textPaint.setAlpha(80);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        valuePaint = new Paint();
        valuePaint.setColor(0x000000);
        valuePaint.setAlpha(255);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setTextSize(DeviceTool.getDimension(R.dimen.tide_hint_size));

        if (yAxisPaint == null) {
            yAxisPaint = new Paint();
            yAxisPaint.setColor(0xffffff);
            yAxisPaint.setAlpha(22);
            yAxisPaint.setStrokeWidth(1);
            yAxisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        seaLevelPaint = new Paint();
        seaLevelPaint.setColor(0xffffff);
        seaLevelPaint.setAlpha(77);
        seaLevelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        seaLevelPaint.setStrokeWidth(2);

        // The scale steps by screen width with strict comparisons, so exactly 1080px falls into
        // the 1.2 band and 720px into the 0.75 band.
        int ScreenWidth = DeviceTool.getScreenWidth();
        if (ScreenWidth > 1080) {
            scale = 1.5f;
        } else if (ScreenWidth > 720) {
            scale = 1.2f;
        } else if (ScreenWidth > 480) {
            scale = 0.75f;
        } else { //可能低于480
            scale = 0.55f;
        }
        Bitmap tempBitmap = DeviceTool.getBitmap(R.drawable.tide_content_hint);
        // Falls back to another drawable, unscaled, when the hint resource cannot be loaded.
        if (tempBitmap != null && scale > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            hintBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(),
                    tempBitmap.getHeight(), matrix, true);
        } else {
            hintBitmap = DeviceTool.getBitmap(R.drawable.clear);
        }
    }

    /**
     * 获取下标对应的坐标位置
     * @param index
     * @return
     */
    public float getPointX(int index) {
        // Maps a slot index to an x position. r comes from the TAG_X_RANGE point's y minus the
        // width, and l and x come from the TAG_BEGIN_AND_END_X point. The 50dp step is divided by
        // alpha = (x - l) / r + 1, a 10dp step is spread over the extra points, and 12dp of
        // padding is added. With neither tag present, x = r = width and l = 0, so alpha is 2.
        // Example: alpha 2, 5 extra points and index 2 give 50dp × 2 / 2 + 10dp × 2 / 5 + 12dp =
        // 66dp.
        float xPoint;
        if (points == null || points.size() == 0 || extraPoints == null || extraPoints.size() == 0) {
            return 0;
        }
        if (index < 0 || index >= extraPoints.size()) {//index越界判断
            return 0;
        }
        float width = getWidth();
        float value = DeviceTool.dpToPx(50);
        float uintDpx = DeviceTool.dpToPx(10);
        float x = width;
        float r = width;
        float l = 0;

        //求出r，l ,x
        for (DataPoint dataPoint : points) {
            if (dataPoint.getTag().equals("TAG_X_RANGE")) { //$NON-NLS-1$
                r = dataPoint.getY() - width;
            }
            if (dataPoint.getTag().equals("TAG_BEGIN_AND_END_X")) { //$NON-NLS-1$
                l = dataPoint.getX();
                x = width - dataPoint.getY();
            }
        }
        float alpha = (x - l) / r + 1;
        xPoint = value * index / alpha + uintDpx * index / extraPoints.size() + DeviceTool.dpToPx(12);

        return xPoint;
    }

    /**
     * @param touchX  触摸位置的x坐标
     * @param width   要移动View的宽度
     */
    public void setLinePosition(float touchX, int width) {
        // Maps the touch's fraction of the given width onto the curve's span, then clamps the
        // result into [l, r]. For example, touchX 300 of width 600, over a curve from 20 to 320,
        // gives 0.5 × 300 = 150.
        float l, r;
        if (curvePoints == null || curvePoints.isEmpty()) {
            return;
        }
        l = curvePoints.get(0).getX();//曲线左端点
        r = curvePoints.get(curvePoints.size() - 1).getX();//曲线右端点

        lineY = touchX / width * (r - l);

        //越界处理
        if (lineY < l) {
            lineY = l;
        } else if (lineY > r) {
            lineY = r;
        }

        MJLogger.logInfo("TideFloatView", "Line:" + touchX + "Real=:" + lineY);

        postInvalidate();
    }

    public List<DataPoint> getExtarDataPoints() {
        if (extraPoints == null) {
            return null;
        }
        // Returns a new Vector holding the same points, so callers can change the list without
        // affecting this view's own list.
        return new Vector<>(extraPoints);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Copies CurveDrawer's static label and curve lists while this view has none, so drawing
        // starts only once those lists are filled. After the copy, later additions to those lists
        // are not seen here.
        if (points == null || points.size() == 0) {
            points = new Vector<>(CurveDrawer.labelPoints);
            curvePoints = new Vector<>(CurveDrawer.dataPoints);
            if (points == null || points.size() == 0) {
                return;
            }
        }
        float x, r, l = 0;
        textPaint.setTextSize(DeviceTool.getDimension(R.dimen.tide_text_size));

        float width = getWidth();
        // r, l and x keep their defaults (width, 0 and width) until the TAG_X_RANGE and
        // TAG_BEGIN_AND_END_X points are reached in this same loop. The zero-line branch therefore
        // uses the real values only if those points come before the TAG_YAXIS_0 point.
        x = r = width;
        for (DataPoint p : points) {
            if (p.getTag().equals("TAG_YAXIS")) { //$NON-NLS-1$
                textPaint.setAlpha(80);
                // Axis labels are right-aligned at 30dp and raised 3dp above their y.
                DrawUtil.drawAlignedAt(canvas, textPaint, ALIGN_TYPE.RIGHT_BOTTOM, DeviceTool.dpToPx(30), p.getY() - DeviceTool.dpToPx(3), p.getText());
            }

            if (p.getTag().equals("TAG_X_RANGE")) { //$NON-NLS-1$
                r = p.getY() - width;
            }
            if (p.getTag().equals("TAG_SEA_LEVEL")) { //$NON-NLS-1$
                float seaLevel = (p.getY());
                if (seaLevel > -666.6667f) {
                    // The line starts at 31dp, just right of the axis labels. The title is
                    // measured so it ends 15dp before the right edge and sits just above the line.
                    canvas.drawLine(DeviceTool.dpToPx(31), seaLevel, width, seaLevel, seaLevelPaint);

                    FloatPoint textCenter;

                    textCenter = new FloatPoint(width, seaLevel - DeviceTool.dpToPx(3));

                    String title = DeviceTool.getString(R.string.sea_level);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float titleWidth = textPaint.measureText(title);
                    float titleHeight = fontMetrics.descent - fontMetrics.ascent;
                    canvas.drawText(title, textCenter.getX() - (titleWidth + DeviceTool.dpToPx(15)), (textCenter.getY() - (titleHeight - (Math.abs(fontMetrics.ascent)))), textPaint);
                }
            }
            if (p.getTag().equals("TAG_BEGIN_AND_END_X")) { //$NON-NLS-1$
                l = p.getX();
                x = width - p.getY();
            }

            if (p.getTag().equals("TAG_YAXIS_0")) { //$NON-NLS-1$
                canvas.drawLine(0, p.getY(), width, p.getY(), yAxisPaint);

                float hintx, hinty;

                // currentPosX as a fraction of r picks the same fraction of the span from l to x.
                // For example, currentPosX -150 with r 600 and a span of 300 gives an offset of
                // 75. The bitmap's bottom then sits on the curve height at lineY.
                float temp = Math.abs(currentPosX) / r;
                float offset = temp * (x - l);
                hintx = l + offset;
                float clampedHintX = clampToCurve(hintx, l);

                hinty = getCurveY(lineY);

                canvas.drawBitmap(hintBitmap, clampedHintX, hinty - hintBitmap.getHeight(), null);

                if (extraPoints != null && extraPoints.size() != 0) {
                    int size = extraPoints.size();
                    int lastIndex = size - 1;
                    // 按提示位置在曲线上的偏移换算出对应的数据下标
                    int index = (int) (offset / ((x - l) / lastIndex));
                    // With a span of 300 and 7 values, each slot is 300 / 6 = 50 wide, so offset
                    // 125 gives index 2. An index equal to size is pulled back to the last value,
                    // and anything larger is skipped.
                    if (index >= 0 && index <= size) {
                        if (index == size) {
                            index = lastIndex;
                        }
                        String temperature = extraPoints.get(index).getY() + unit;
                        Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();
                        // The value text starts at the hint's x and sits a third of a line height
                        // above the curve point.
                        canvas.drawText(temperature, clampedHintX, hinty - ((fontMetrics.descent - fontMetrics.ascent) / 3), valuePaint);
                    }
                }
            }
        }
    }

    public void setCurrentPosX(float x) {
        currentPosX = x;
        postInvalidate();
    }

    /**
     * Null or empty input is ignored and the previous values stay. Otherwise the list is copied,
     * so later changes by the caller do not reach this view.
     */
    public void setExtarDataPoints(List<DataPoint> dataPoints) {
        if (dataPoints == null || dataPoints.size() == 0) {
            return;
        }
        extraPoints = new Vector<>(dataPoints);
        postInvalidate();
    }
}
