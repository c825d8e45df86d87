/*
 * Draws a horizontally laid out chart of hourly values: a grid, a smoothed curve with a gradient
 * fill beneath it, grade-coloured markers, and hour labels in a strip along the bottom.
 * setForecastData or setHourData supplies the points and the vertical scale. initPaints must run
 * first, because each draw method either returns early without the paints it creates or uses them
 * directly. onDraw draws the grid, then the curve, then the ticks; drawCurve writes each point's
 * screen position into its Hour24Data, and drawHourTicks reads those positions to place
 * separators, labels and the highlight for hours within 90 minutes of now. Markers sit on the
 * smoothed curve because they evaluate the same quadratic segment the path uses.
 */
package com.dradenix.mjsunstroke.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunStrokeHelper;
import com.dradenix.mjsunstroke.SunStrokeMainActivity;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class Today24HourView extends View {

    /**
     * Points in chart order; drawCurve overwrites each entry's point with its screen position on
     * every draw.
     */
    private Vector<Hour24Data> hourDataList;
    private int mViewHeight = 0;
    private int mViewWidth = 0;
    /**
     * Value range mapped onto the chart height; setMaxValue keeps minValue at 0 and sets maxValue
     * to the data total.
     */
    private float minValue = 0;
    private float maxValue = 1;
    private LinearGradient fillShader;
    private Paint curvePaint;
    private Paint gridPaint;
    private Path curvePath;
    private Paint fillPaint;

    /**
     * Horizontal padding; initPaints adds half a time label's width to each side so the first and
     * last labels, centred on their points, fit inside the view.
     */
    private float paddingLeft = dpToPx(5);
    private float paddingRight = dpToPx(5);

    private float paddingTop = dpToPx(10);
    private float paddingBottom = dpToPx(10);
    private float mChartBottom;
    private float xStep;
    private float yStep;
    private float smallDotRadius = dpToPx(3.5f);
    /**
     * Number of points drawn; setHourData keeps it equal to the list size, or 0 when the list is
     * null or empty.
     */
    private int dataNum = 0;
    private Paint hourLinePaint;
    private Paint dotPaint;
    private Paint whiteDotPaint;
    private float dotRadius = dpToPx(3f);
    /**
     * Y of the chart's baseline, the top of the label strip; the fill and every vertical line stop
     * here.
     */
    private float mBaseY;
    private Paint textPaintSmall;
    private Paint iconPaint;
    private RectF contentRectF;
    private int iconSize = DeviceTool.dpToPx(21);
    private Paint textPaint;
    /**
     * Y of the largest value, used as the top of the fill gradient so the gradient spans the
     * filled area.
     */
    private float maxValueY = 0;
    private float minHeight;
    /**
     * Width the view asks for in onMeasure: both paddings, one time label, and one 38dp column
     * plus 1dp per point.
     */
    private float contentWidth;
    private Paint tickPaint;
    private Path tickPath;

    /**
     * Rounds to the nearest pixel; for example 3.5dp at density 2.625 gives 9.1875 + 0.5,
     * truncated to 9.
     */
    private int dpToPx(float value) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    public Today24HourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public Today24HourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the screen positions that drawCurve stores, so it must run after drawCurve in the same
     * frame.
     */
    private void drawHourTicks(Canvas canvas) {
        if (hourDataList != null && tickPath != null && tickPaint != null && SunStrokeMainActivity.sGradeRelationDesMap != null &&
                textPaint != null && contentRectF != null && hourLinePaint != null && dotPaint != null) {
            for (int i = 0; i < dataNum; i++) {
                Hour24Data point = hourDataList.get(i);
                if (point != null && i != dataNum - 1) {
                    tickPath.reset();
                    // Dashed separators follow every point but the last, offset right of the point
                    // by half a time label plus 5dp.
                    tickPath.moveTo(point.point.x + timeItemW / 2 + dpToPx(5), paddingTop);
                    tickPath.lineTo(point.point.x + timeItemW / 2 + dpToPx(5), mBaseY);
                    canvas.drawPath(tickPath, tickPaint);
                }
            }
            // Declared outside the loop: if the grade map has four or fewer entries, the badge
            // text keeps the value from an earlier point, starting as the empty string.
            String text = "";
            for (int i = 0; i < dataNum; i++) {
                Hour24Data data = hourDataList.get(i);
                if (data != null) {
                    // Uses the absolute distance, so past and future hours both qualify; with
                    // hourly points at 10:20, the 09:00, 10:00 and 11:00 points all fall inside,
                    // so up to three highlights can show.
                    if (isWithinRecentWindow(data.time)) {
                        if (SunStrokeMainActivity.sGradeRelationDesMap != null && SunStrokeMainActivity.sGradeRelationDesMap.size() > 4) {
                            SunstrokeMainBean.gradeRelation relation = SunStrokeMainActivity.sGradeRelationDesMap.get(data.level);
                            if (relation != null && !TextUtils.isEmpty(relation.desc)) {
                                text = data.text + "\u2103" + " " + relation.desc;
                            } else {
                                text = data.text + "\u2103";
                            }
                        }
                        Rect rect = new Rect();
                        int width;
                        textPaint.getTextBounds(text, 0, text.length(), rect);
                        width = rect.width();
                        int height = rect.height();
                        // The badge is 15dp wider than the text; its bottom sits 10dp above the
                        // point and it is iconSize high.
                        int width1 = width + dpToPx(15);
                        contentRectF.left = data.point.x;
                        contentRectF.right = contentRectF.left + width1;
                        contentRectF.bottom = data.point.y - dpToPx(10);
                        contentRectF.top = contentRectF.bottom - iconSize;
                        int levelIcon = SunStrokeHelper.getGradeLabelBackground(data.level);
                        if (levelIcon != 0) {
                            // The grade drawable is rasterized to the badge size anew on every
                            // draw.
                            Bitmap bitmap = drawableToBitmap(getResources().getDrawable(levelIcon), width1, iconSize);
                            canvas.drawBitmap(bitmap, contentRectF.left, contentRectF.top, iconPaint);
                        }
                        // Centres the text in the badge using integer halves; for a 60px text in a
                        // 105px badge, 52 - 30 gives an offset of 22.
                        float offset = width1 / 2 - width / 2;
                        // The baseline rises from the badge bottom by half the badge height minus
                        // half the text height, then by 1dp more, which centres the text
                        // vertically.
                        canvas.drawText(text, data.point.x + offset, contentRectF.bottom - (iconSize / 2 - height / 2) - dpToPx(1), textPaint);
                        drawLabel(canvas, data.point.x, data.name, true);
                        // A full-height line in the grade colour marks the current hour from the
                        // baseline up to paddingTop.
                        hourLinePaint.setColor(Utils.getColor(SunStrokeHelper.getGradeColor(data.level)));
                        canvas.drawLine(data.point.x, mBaseY, data.point.x, paddingTop, hourLinePaint);
                        int color = ContextCompat.getColor(AppDelegate.getAppContext(), SunStrokeHelper.getGradeColor(data.level));
                        dotPaint.setColor(color);
                        if (i == 0) {
                            // Neighbours stand in for themselves at the ends; with a single point,
                            // the point itself stands in for the next one too.
                            drawMarkerWithCurve(canvas, data.point, data.point,
                                    i + 1 < hourDataList.size() ? hourDataList.get(i + 1).point : data.point, data.point.x);
                        } else if (i >= hourDataList.size() - 1) {
                            // For the last point the point stands in for the next one, so the
                            // marker lands exactly on it.
                            drawMarkerWithCurve(canvas, hourDataList.get(i - 1).point, data.point, data.point, data.point.x);
                        } else {
                            drawMarkerWithCurve(canvas, hourDataList.get(i - 1).point, data.point, hourDataList.get(i + 1).point
                                    , data.point.x);
                        }
                    } else {
                        // Hours outside the window get only a label, in the secondary colour.
                        drawLabel(canvas, data.point.x, data.name, false);
                    }
                }
            }
        }
    }

    /**
     * Draws four evenly spaced horizontal lines from the baseline up to paddingTop, plus a
     * vertical border 0.5dp inside each edge; with mBaseY 300 and paddingTop 30 the gap is 90 and
     * lines fall at 300, 210, 120 and 30.
     */
    private void drawGrid(Canvas canvas) {
        if (gridPaint == null) {
            return;
        }
        float y = mBaseY;
        float average = (y - paddingTop) / 3;
        int i = 0;
        while (i <= 3) {
            canvas.drawLine(dpToPx(0.5f), y, mViewWidth - dpToPx(0.5f), y, gridPaint);
            y -= average;
            i++;
        }
        canvas.drawLine(dpToPx(0.5f), mBaseY, dpToPx(0.5f), paddingTop, gridPaint);
        canvas.drawLine(mViewWidth - dpToPx(0.5f), mBaseY, mViewWidth - dpToPx(0.5f), paddingTop, gridPaint);
    }

    /**
     * Draws a 6dp grade-coloured circle with a white dotRadius dot on top, both at the curve's
     * height at x.
     */
    private void drawMarkerWithCurve(Canvas canvas, PointF lastPoint, PointF pointF, PointF nextPoint, float x) {
        computeMidPoint(pointF, lastPoint, mid1);
        computeMidPoint(pointF, nextPoint, mid2);
        // Fraction of the way from mid1 to mid2 that x lies; with evenly spaced points and x at
        // the point itself it is 0.5.
        float percent = (x - mid1.x) / (mid2.x - mid1.x);
        PointF pointControl2 = interpolatePoint(mid1, pointF, mid2, percent);
        canvas.drawCircle(x, pointControl2.y, dpToPx(6), dotPaint);
        float dotY = interpolatePoint(mid1, pointF, mid2, percent).y;
        canvas.drawCircle(x, dotY, dotRadius, whiteDotPaint);
    }


    /**
     * 1.5 hours is 5,400,000 ms; the bound is strict, so a point exactly 90 minutes away is
     * outside.
     */
    private boolean isWithinRecentWindow(long time) {
        final long ninetyMinutesMs = (long) (1.5 * 60 * 60 * 1000);
        long now = System.currentTimeMillis();
        return Math.abs(now - time) < ninetyMinutesMs;
    }


    private float mStartPosWindY;
    private float mTextSpanHeight;
    private float hourItemW;

    /**
     * Must be called before data is set and before the first draw: it creates every paint and path
     * the draw methods check, sets timeItemW and widens the paddings, so calling it again widens
     * them again.
     */
    public void initPaints() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        Paint textPaintBig = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintBig.setTextSize(dpToPx(12));
        textPaintBig.setColor(Color.BLACK);

        textPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintSmall.setTextSize(dpToPx(12));

        Paint tempTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempTextPaint.setTextSize(dpToPx(14));
        tempTextPaint.setColor(Color.WHITE);


        Paint.FontMetrics fontMetrics = textPaintBig.getFontMetrics();
        float descent = fontMetrics.descent;
        // Offset from a line's y to the baseline that centres 12dp text on that line: half the
        // text height minus the descent.
        mStartPosWindY = (descent - fontMetrics.ascent) / 2 - descent;
        mTextSpanHeight = dpToPx(25);

        // Width of a four-digit time, used as the widest hour label.
        timeItemW = textPaintBig.measureText("88:88");
        paddingLeft += timeItemW / 2;
        paddingRight += timeItemW / 2;

        hourItemW = dpToPx(38);
        Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewTextPaint.setTextSize(dpToPx(11));
        previewTextPaint.setColor(Color.WHITE);

        maxValue = 1;
        minValue = 0;

        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(dpToPx(2.5f));
        curvePath = new Path();
        curvePath.setFillType(Path.FillType.WINDING);

        gridPaint = new Paint();
        gridPaint.setColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.black_15p));
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStrokeWidth(dpToPx(0.5f));

        contentRectF = new RectF();
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        iconPaint.setStrokeWidth(1);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DeviceTool.dpToPx(11));
        textPaint.setAntiAlias(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        hourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourLinePaint.setStyle(Paint.Style.STROKE);
        hourLinePaint.setStrokeWidth(dpToPx(2));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        whiteDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteDotPaint.setColor(Color.WHITE);
        whiteDotPaint.setStyle(Paint.Style.FILL);


        minHeight = getContext().getResources().getDimension(R.dimen.main_hour24_view_height);

        // Default width for 24 columns until setHourData recomputes it for the real point count.
        contentWidth = paddingRight + paddingLeft + timeItemW + dpToPx(1) + (hourItemW + dpToPx(1)) * 24;

        tickPath = new Path();
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.black_15p));
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        tickPaint.setPathEffect(effects);
    }

    private PointF mid1 = new PointF();
    private PointF mid2 = new PointF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int specWidth = getWidth();
        int specHeight = getHeight();
        // Layout values are refreshed here as well as in onSizeChanged, so the scale matches the
        // current size before anything is drawn.
        if (specWidth != mViewWidth || specHeight != mViewHeight) {
            onSizeChanged(specWidth, specHeight, specWidth, specHeight);
        }

        // Fall back to the content width when the view reports almost no width
        if (specWidth < 10 && contentWidth > specWidth) {
            onSizeChanged((int) contentWidth, specHeight, (int) contentWidth, specHeight);
        }
        // Order matters: drawCurve stores the point positions that drawHourTicks reads.
        drawGrid(canvas);
        drawCurve(canvas);
        drawHourTicks(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Asks for the content width and the minimum-height dimension, as far as the parent's
        // measure specs allow.
        setMeasuredDimension(resolveSize((int) contentWidth, widthMeasureSpec), resolveSize((int) minHeight, heightMeasureSpec));
        // This shader only keeps fillShader non-null so drawCurve does not return early; drawCurve
        // builds a fresh one on each draw.
        if (fillShader == null) {
            int[] shadowColors = new int[]{0x33FFB727, 0x00FFFFFF};
            fillShader = new LinearGradient(0, 0, 0, getMeasuredHeight(), shadowColors, null, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewHeight = h;
        mViewWidth = w;
        // The bottom mTextSpanHeight holds the labels; mChartBottom also leaves paddingBottom
        // above that strip.
        mChartBottom = h - mTextSpanHeight - paddingBottom;
        mBaseY = h - mTextSpanHeight;
        MJLogger.log("Today24HourView", "mStartPosWindY " + mBaseY + " mViewHeight " + mViewHeight + " mTextSpanHeight " +
                mTextSpanHeight);
        computeYScale();
        computeXStep();
        invalidate();
    }

    private float timeItemW;

    private void computeYScale() {
        // Pixels per unit of value; a zero range is treated as 1 to avoid dividing by zero.
        float diff = maxValue - minValue;
        if (diff == 0) {
            diff = 1;
        }
        yStep = (mChartBottom - paddingTop) / diff;
    }


    /**
     * Spacing between point columns across the width inside the paddings; a view 1000px wide with
     * 60px paddings and 24 points gives 880 / 23, about 38.26.
     */
    private void computeXStep() {
        // Division by dataNum - 1; with fewer than two points the step is 0.
        xStep = dataNum > 1 ? (mViewWidth - (paddingRight + paddingLeft)) / (dataNum - 1) : 0;
    }

    /**
     * Fixes the bottom of the scale at 0 and the top at the total, then refreshes yStep.
     */
    private void setMaxValue(int maxValue) {
        this.minValue = 0;
        this.maxValue = maxValue;
        computeYScale();
    }

    private void drawCurve(Canvas canvas) {
        if (dataNum <= 0 || curvePath == null || hourDataList == null || curvePaint == null || fillShader == null || fillPaint == null ||
                dotPaint == null) {
            return;
        }
        // Rescales against mBaseY rather than mChartBottom, so the curve uses the full height down
        // to the baseline.
        yStep = (mBaseY - paddingTop) / (maxValue - minValue);
        curvePath.reset();

        float lastCurveEndX = 0;
        float lastCurveEndY = 0;
        float startX = 0;
        float startY;
        float endX = 0;
        int levelColor = 0;

        for (int i = 0; i < dataNum; i++) {
            Hour24Data hour24Data = hourDataList.get(i);
            // Converts to screen coordinates: x from the point's pointX column, y measured down
            // from paddingTop, so larger values sit higher.
            startX = paddingLeft + xStep * hour24Data.pointX;
            startY = paddingTop + (maxValue - hour24Data.pointY) * yStep;
            if (i == 0) {
                curvePath.moveTo(startX, startY);
            } else {
                // Each segment ends at the midpoint with the previous point and uses that previous
                // point as control, so the curve passes through midpoints and bends at data
                // points; points (100,50) and (140,70) give quadTo(100,50,120,60).
                endX = (startX + lastCurveEndX) / 2;
                float endY = (startY + lastCurveEndY) / 2;
                curvePath.quadTo(lastCurveEndX, lastCurveEndY, endX, endY);
            }
            hour24Data.point.x = startX;
            hour24Data.point.y = startY;
            lastCurveEndX = startX;
            lastCurveEndY = startY;
        }
        if (dataNum > 0) {
            // Extends the stroke from the last midpoint to the last point itself; with one point
            // endX is still 0, so this draws from the first point to itself.
            if (startX > endX) {
                curvePath.lineTo(startX, lastCurveEndY);
            }
            int levelThreshold = getLevelThreshold(SunStrokeMainActivity.type);
            levelColor = ContextCompat.getColor(AppDelegate.getAppContext(),SunStrokeHelper.getGradeColor(levelThreshold));
            levelThreshold = getLevelThreshold(SunStrokeMainActivity.type);
            curvePaint.setColor(levelColor);
            canvas.drawPath(curvePath, curvePaint);

            // Drops to the baseline and back to the first point's x, closing the area under the
            // curve for the fill.
            if (startX > endX) {
                curvePath.lineTo(startX, mBaseY);
            } else {
                curvePath.lineTo(endX, mBaseY);
            }

            curvePath.lineTo(paddingLeft + xStep * hourDataList.get(0).pointX, mBaseY);

            // The fill colours follow the grade for the selected audience type, the same grade
            // that sets the curve colour.
            int[] gradientColors = getGradientColors(levelThreshold);
            fillShader = new LinearGradient(0, maxValueY, 0, mBaseY, gradientColors, null, Shader.TileMode.CLAMP);
            fillPaint.setShader(fillShader);
            canvas.drawPath(curvePath, fillPaint);
        }

        // Tiny curve-coloured dots mark both ends; points with a grade above 2 also get a
        // grade-coloured marker on the curve.
        for (int i = 0; i < hourDataList.size(); i++) {
            Hour24Data data = hourDataList.get(i);
            if (i == 0 || i == hourDataList.size() - 1) {
                dotPaint.setColor(levelColor);
                canvas.drawCircle(data.point.x, data.point.y, dpToPx(1.25f), dotPaint);
            }
            if (data.level <= 2) {
                continue;
            }
            int color = ContextCompat.getColor(AppDelegate.getAppContext(), SunStrokeHelper.getGradeColor(data.level));
            dotPaint.setColor(color);
            if (i == 0) {
                drawSmallMarker(canvas, data.point, data.point,
                        i + 1 < hourDataList.size() ? hourDataList.get(i + 1).point : data.point, data.point.x);
            } else if (i >= hourDataList.size() - 1) {
                drawSmallMarker(canvas, hourDataList.get(i - 1).point, data.point, data.point, data.point.x);
            } else {
                drawSmallMarker(canvas, hourDataList.get(i - 1).point, data.point, hourDataList.get(i + 1).point, data.point.x);
            }
        }
    }


    /**
     * Places the dot on the drawn curve rather than at the raw point, because the segment around a
     * point runs between its two midpoints with the point as control; for y values 40, 60, 40 both
     * midpoints are at 50 and the dot lands at 0.25*50 + 0.5*60 + 0.25*50 = 55.
     */
    private void drawSmallMarker(Canvas canvas, PointF lastPoint, PointF pointF, PointF nextPoint, float x) {
        computeMidPoint(pointF, lastPoint, mid1);
        computeMidPoint(pointF, nextPoint, mid2);
        float percent = (x - mid1.x) / (mid2.x - mid1.x);
        PointF pointControl2 = interpolatePoint(mid1, pointF, mid2, percent);
        canvas.drawCircle(x, pointControl2.y, smallDotRadius, dotPaint);
    }

    /**
     * drawBoard picks the title-bar colour for current hours and the secondary colour otherwise;
     * the label is centred under x.
     */
    private void drawLabel(Canvas canvas, float x, String time, boolean drawBoard) {
        float textWidth = textPaintSmall.measureText(time);
        PointF pointF = getTextPosition(x, mViewHeight, textWidth, mStartPosWindY);
        textPaintSmall.setTextAlign(Paint.Align.LEFT);
        if (drawBoard) {
            textPaintSmall.setColor(Utils.getColor(R.color.setting_titiebar_color));
            canvas.drawText(time, pointF.x, pointF.y, textPaintSmall);
        } else {
            textPaintSmall.setColor(Utils.getColor(R.color.setting_color_second));
            canvas.drawText(time, pointF.x, pointF.y, textPaintSmall);
        }

    }

    /**
     * Picks the stored grade for the selected audience type; any other type gives -1, which
     * getGradientColors treats like any unlisted level.
     */
    private int getLevelThreshold(int i){
        switch (i) {
            case 0:
                return SunStrokeMainActivity.adultLevel;
            case 1:
                return SunStrokeMainActivity.seniorChildLevel;
            case 2:
                return SunStrokeMainActivity.outdoorLevel;
            case 3:
                return SunStrokeMainActivity.petLevel;
            default:
                return -1;

        }
    }

    // Centers the label horizontally on x inside the text span below the chart
    private PointF getTextPosition(float x, float y, float textWidth, float startPosWindY) {
        // A label at x 0 or less, with no width, or drawn before initPaints has set the metrics,
        // falls back to half a time label from the left edge at y 0.
        if (x <= 0 || textWidth <= 0 || startPosWindY <= 0) {
            return new PointF(timeItemW / 2, 0);
        }
        // Gives the height minus half the text span, the middle of the label strip; for height 400
        // and span 75 that is 362.5, and the baseline offset is added to it.
        y = ((y + y) - mTextSpanHeight) / 2;
        y += startPosWindY;
        return new PointF(x - textWidth / 2, y);
    }

    /**
     * Evaluates a quadratic Bezier with control P1 at parameter step by interpolating between two
     * linear interpolations; step 0 returns P0 and step 1 returns P2.
     */
    private PointF interpolatePoint(PointF P0, PointF P1, PointF P2, float step) {
        float L10 = P0.x + (P1.x - P0.x) * step;
        float L11 = P1.x + (P2.x - P1.x) * step;
        float L12 = P0.y + (P1.y - P0.y) * step;
        float L13 = P1.y + (P2.y - P1.y) * step;
        float P0X = L10 + (L11 - L10) * step;
        float P0Y = L12 + (L13 - L12) * step;
        return new PointF(P0X, P0Y);
    }

    /**
     * Grades 1 to 4 each pick their own pair of gradient colours; every other value, including -1,
     * gets the last pair.
     */
    private int[] getGradientColors(int levelThreshold) {
        if (levelThreshold == 1) {
            return new int[]{0x3283CD32, 0x00ffffff};
        } else if (levelThreshold == 2) {
            return new int[]{0x3234BA21, 0x00ffffff};
        } else if (levelThreshold == 3) {
            return new int[]{0x32FFB727, 0x00ffffff};
        } else if (levelThreshold == 4) {
            return new int[]{0x32FD933A, 0x00ffffff};
        } else {
            return new int[]{0x32F44540, 0x00ffffff};
        }
    }


    /**
     * Allocates a new ARGB_8888 bitmap of the given size on each call and draws the drawable
     * stretched to fill it.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * An empty or null list sets dataNum to 0; lineXInfoEntity must be
     * non-null. Scale is set before maxValueY, which depends on yStep.
     */
    public void setHourData(Vector<Hour24Data> data, LineXInfoEntity lineXInfoEntity) {
        hourDataList = data;
        if (hourDataList != null && hourDataList.size() > 0) {
            dataNum = hourDataList.size();
        } else {
            dataNum = 0;
        }
        // Adds one 38dp column plus 1dp per point; requestLayout lets onMeasure pick up the new
        // width.
        contentWidth = paddingRight + paddingLeft + timeItemW + dpToPx(1) + (hourItemW + dpToPx(1)) * dataNum;
        requestLayout();
        //设置最大值
        setMaxValue(lineXInfoEntity.total);
        computeXStep();

        // maxPointY starts at 0, so if every value is negative the gradient top is the y of 0.
        float maxPointY = 0;
        for (int i = 0; i < dataNum; ++i) {
            Hour24Data hour24Data = hourDataList.get(i);
            maxPointY = Math.max(maxPointY, hour24Data.pointY);
        }
        maxValueY = paddingTop + (maxValue - maxPointY) * yStep;
        invalidate();
    }

    /**
     * Writes into the given point instead of allocating; the markers pass the shared mid1 and mid2
     * fields.
     */
    private void computeMidPoint(PointF point1, PointF point2, PointF midPoint) {
        midPoint.x = (point1.x + point2.x) / 2;
        midPoint.y = (point1.y + point2.y) / 2;
    }

    public void setForecastData(List<SunstrokeMainBean.hourForecast> hourForecast, LineXInfoEntity lineXInfoEntity) {
        Vector<Hour24Data> info = new Vector<>();
        // The device's default time zone decides which hour each label shows.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < hourForecast.size(); i++) {
            SunstrokeMainBean.hourForecast forecast = hourForecast.get(i);
            Hour24Data data = new Hour24Data(i, forecast.wbgt);
            // pubTime is in seconds; multiplying by 1000L keeps the product in long arithmetic.
            calendar.setTimeInMillis(forecast.pubTime * 1000L);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Zero-pads single-digit hours, so 7 becomes 07:00.
            data.name = (hour < 10 ? "0" + hour : hour) + ":00";
            data.time = forecast.pubTime * 1000L;
            // The grade sets the badge background and the marker and line colours, and decides
            // whether a small marker is drawn.
            data.level = forecast.grade;
            data.text = forecast.wbgt + "";
            info.add(data);
        }
        setHourData(info, lineXInfoEntity);
    }
}
