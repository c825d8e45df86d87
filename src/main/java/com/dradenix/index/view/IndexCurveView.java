/*
 * Draws a wide, horizontally scrollable temperature curve from the current area's hourly forecast,
 * using every third hour. Construction loads the data and computes all sizes, scales and paints
 * once. onMeasure then reports a width wider than the screen so a surrounding scroll view can pan
 * it. Each draw lays down the time axis, then rebuilds the curve, fills the area under it, and
 * adds the selected hour's popup and the point markers. The scroll owner calls update with its
 * offset. That moves the selection faster than the content, so it reaches the last point when the
 * scroll ends.
 */
package com.dradenix.index.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.index.R;
import com.dradenix.scrollview.HorizontalScrollViewMonitor;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.ForecastHourList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IndexCurveView extends View {
    /**
     * Both start at the extreme ints so the first sampled temperature replaces both.
     */
    private int maxTemp = Integer.MIN_VALUE;
    private int minTemp = Integer.MAX_VALUE;
    private Path curvePath;
    private int lastWidth;
    private int startMargin;
    private int curveWidth;
    private ArgbEvaluator colorEvaluator;
    private int curveTop;
    /**
     * Horizontal pixels between two drawn points, which lie three forecast hours apart.
     */
    private int lineGap;
    private float curveHeight;
    private float lineWidth;
    private Paint circlePaint;
    private Paint gridPaint;
    private Paint pointPaint;
    private Paint textPaint;
    private Paint bodyPaint;
    private Path bodyPath;
    /**
     * Pixels per degree. A temperature t is drawn at (maxTemp - t) * scaleY + curveTop, so the
     * warmest point sits at curveTop.
     */
    private float scaleY;
    /**
     * Extra pixels the selection moves for each scrolled pixel; initViews derives it.
     */
    private float scaleX;
    /**
     * Height of the selected point on the curve; 0 means nothing has been selected yet.
     */
    private float selectedY;
    private int outerRadius;
    private int pointRadius;
    private int leftOffset;
    private int totalWidth;
    private int viewHeight;
    private Paint dotPaint;
    private int bottomLine;
    /**
     * Every third entry of forecastHours, one per drawn point.
     */
    private ArrayList<ForecastHourList.ForecastHour> visibleHours = new ArrayList<>();
    private String[] popLabels = new String[]{"风力", "温度", "湿度"};
    private int popTextSize;
    private int tempCircle;
    private int rectCircle;
    private ArrayList<Integer> popDescs;
    /**
     * Selection's x distance from the first point, in pixels.
     */
    private int selectedOffset;
    private float[] pos = new float[2];
    private PathMeasure pathMeasure;
    private Resources resources;
    private int popTextTop;
    /**
     * Pixels per forecast hour, a third of lineGap.
     */
    private int hourStep;
    private int bottomRemain;
    private float timeTextSize;
    private int popHalfWidth;
    private Paint timePaint;
    private int labelColor;
    /**
     * One color per point for the fill gradient, or just the two end colors when there are fewer
     * than two points, since a gradient needs at least two.
     */
    private int[] gradientColors;
    private float[] gradientPositions;
    private int pointCount;
    private NinePatchDrawable popBackground;
    private int screenWidth;
    private List<ForecastHourList.ForecastHour> forecastHours;
    private Context context;

    public IndexCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * For each point, draws a thin grid line down to the baseline and a white dot. drawCurve calls
     * this last, so the dots sit above the popup.
     */
    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < visibleHours.size(); i++) {
            float x = leftOffset + lineGap * i;
            float y = (maxTemp - visibleHours.get(i).mTemperature) * scaleY + curveTop;
            canvas.drawLine(x, y, x, viewHeight - bottomLine, gridPaint);
            canvas.drawCircle(x, y, pointRadius, pointPaint);
        }
    }

    private void drawCurve(Canvas canvas) {
        curvePath.reset();
        float nextX;
        float nextY;
        int currentColor;

        float currentY = (maxTemp - visibleHours.get(0).mTemperature) * scaleY + curveTop;
        curvePath.moveTo(leftOffset, currentY);

        int count = visibleHours.size() - 1;
        int i = 0;
        for (; i < count; i++) {
            float currentX = i * lineGap + leftOffset;
            currentY = (maxTemp - visibleHours.get(i).mTemperature) * scaleY + curveTop;

            nextX = (i + 1) * lineGap + leftOffset;
            nextY = (maxTemp - visibleHours.get(i + 1).mTemperature) * scaleY + curveTop;

            // Both control points sit at the horizontal midpoint, one at the current height and
            // one at the next. The curve is therefore flat at every data point, and x keeps rising
            // along the path, which findYForX relies on.
            curvePath.cubicTo((currentX + nextX) / 2, currentY, (currentX + nextX) / 2, nextY, nextX, nextY);

            // The ratio is 0 at the warmest sample and 1 at the coldest, and picks a color between
            // the two ends. With scaleY 10 and curveHeight 100, a point 5 degrees below the
            // maximum gives 0.5.
            float ratio = (maxTemp - visibleHours.get(i).mTemperature) * scaleY / curveHeight;
            currentColor = (int) colorEvaluator.evaluate(ratio, 0xFFFECD2F, 0xFF88DAFD);

            gradientPositions[i] = currentX;
            gradientColors[i] = currentColor;
        }

        currentY = (int) ((maxTemp - visibleHours.get(i).mTemperature) * scaleY / curveHeight);
        currentColor = (int) colorEvaluator.evaluate(currentY, 0xFFFECD2F, 0xFF88DAFD);

        dotPaint.setColor(currentColor);
        gradientColors[i] = currentColor;

        // The fill is the curve closed down to the baseline. It runs from the last point's x
        // (totalWidth - leftOffset, equal to leftOffset + curveWidth) back to the first point's x.
        bodyPath.reset();
        bodyPath.addPath(curvePath);

        bodyPath.lineTo(totalWidth - leftOffset, viewHeight - bottomLine);
        bodyPath.lineTo(leftOffset, viewHeight - bottomLine);

        // Both paint getters return the same object. The curve must be drawn before getBodyPaint
        // turns that paint into a translucent fill.
        canvas.drawPath(curvePath, getCurvePaint());
        canvas.drawPath(bodyPath, getBodyPaint());

        drawPopup(canvas);
        drawPoints(canvas);
    }

    /**
     * Draws the selected hour: a nine-patch box under the point listing the requested
     * descriptions, the temperature above the point, and a ring with a dot on it.
     */
    private void drawPopup(Canvas canvas) {
        int x = leftOffset + selectedOffset;

        // Turns the pixel offset into an index into the full hourly list. With lineGap 90,
        // hourStep is 30, so an offset of 75 picks hour 2.
        ForecastHourList.ForecastHour selected = forecastHours.get(selectedOffset / hourStep);
        // A single point leaves no curve to search, so its height is taken directly. Otherwise the
        // first draw selects index 0, after drawCurve has built the path it measures.
        if (pointCount == 1) {
            selectedY = (maxTemp - visibleHours.get(0).mTemperature) * scaleY + curveTop;
        } else if (selectedY == 0) {
            selectIndex(0);
        }

        if (popDescs != null) {
            // The box top is rectCircle below the point. Its height grows by popTextSize for each
            // description line.
            int top = (int) (selectedY + rectCircle);
            int textTop = top + popTextTop;
            int lines = popDescs.size();
            int bottom = textTop + popTextSize * lines;
            popBackground.setBounds(x - popHalfWidth, top, x + popHalfWidth, bottom);
            popBackground.draw(canvas);
            for (int i = 0; i < lines; i++) {
                canvas.drawText(describe(selected, popDescs.get(i)), x, textTop + i * popTextSize, textPaint);
            }
        }
        String text = selected.mTemperature + "℃";
        canvas.drawText(text, x, selectedY - tempCircle, textPaint);
        canvas.drawCircle(x, selectedY, outerRadius, circlePaint);
        canvas.drawCircle(x, selectedY, pointRadius, textPaint);
    }

    /**
     * Puts each hour label under its point, bottomRemain above the bottom edge, and draws the
     * baseline across the curve's span.
     */
    private void drawTimeAxis(Canvas canvas) {
        int count = visibleHours.size();
        for (int i = 0; i < count; i++) {
            String text = formatTime(visibleHours.get(i).mPredictTime);
            canvas.drawText(text, leftOffset + lineGap * i, viewHeight - bottomRemain, timePaint);
        }
        canvas.drawLine(leftOffset, viewHeight - bottomLine,
                totalWidth - leftOffset, viewHeight - bottomLine, gridPaint);
    }

    /**
     * Scrolls the current time into view. The time since the first sampled hour becomes curve
     * pixels at one lineGap per three hours (10,800,000 ms). Dividing by (scaleX + 1) then undoes
     * the selection's faster movement. For example, 90 minutes gives half a lineGap of curve.
     * Times before the first hour scroll to 1.
     */
    public void scrollToCurrent(HorizontalScrollViewMonitor sv) {
        if (visibleHours.isEmpty())
            return;
        ForecastHourList.ForecastHour updateTime = visibleHours.get(0);
        long time = System.currentTimeMillis() - updateTime.mPredictTime;
        // One line gap covers three hours
        float step = time * lineGap / (3600 * 3000f);
        float v = step / (scaleX + 1.0f);
        int scrollLeft = (int) (v < 0 ? 1 : v);
        sv.scrollTo(scrollLeft, 0);
    }

    /**
     * Called with the scroll offset; moves the selection and redraws.
     */
    public void update(int offset) {
        MJLogger.info("IndexCurveView", "update: " + offset);
        selectIndex(offset);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no sampled hours the view hides itself and draws nothing.
        if (visibleHours.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        drawTimeAxis(canvas);
        drawCurve(canvas);
    }

    /**
     * Multiplies a scroll offset by (scaleX + 1) to get a curve offset, then finds the curve's
     * height there. It measures curvePath as drawCurve last built it.
     */
    private void selectIndex(int index) {
        selectedOffset = (int) (index * (scaleX + 1));
        int x = leftOffset + selectedOffset;
        pathMeasure.setPath(curvePath, false);
        float y = findYForX(x);
        selectedY = y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        // Width is always totalWidth so the curve keeps its full length inside a horizontal scroll
        // view.
        setMeasuredDimension(totalWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first size is only recorded. A later width change, such as a rotation, uses the
        // centering margin when the view grows and the fixed left margin when it shrinks, then
        // redraws.
        super.onSizeChanged(w, h, oldw, oldh);
        if (lastWidth == 0)
            lastWidth = w;
        if (lastWidth != w && totalWidth > 0) {
            lastWidth = w;
            if (w > oldw)
                leftOffset = startMargin;
            else {
                leftOffset = (int) resources.getDimension(R.dimen.left_remain);
            }
            invalidate();
        }
    }

    /**
     * Type 1 gives the wind description, 3 the humidity, and any other value the temperature, with
     * a placeholder when the text is empty. The label comes from popLabels[type - 1], so type must
     * be 1 to 3.
     */
    private String describe(ForecastHourList.ForecastHour item, int type) {
        String s;
        if (type == 1) {
            s = item.mWindDesc;
        } else if (type == 3) {
            s = item.mHumidityDesc;
        } else {
            s = item.mTemperatureDesc;
        }
        if (TextUtils.isEmpty(s)) {
            s = "暂无";
        }
        return popLabels[type - 1] + ": " + s;
    }


    /**
     * Null or empty input is ignored and the previous list is kept. Without a list the popup shows
     * only the temperature and the marker.
     */
    public void setPopDesc(ArrayList<Integer> pops) {
        if (pops == null || pops.isEmpty())
            return;
        this.popDescs = pops;
    }

    /**
     * Shows only the hour; minutes are always 00, so 14:37 gives "14:00".
     */
    private String formatTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String minute = String.format("%02d", 0);
        return String.format("%02d:" + minute, cal.get(Calendar.HOUR_OF_DAY));
    }

    // Binary search along the path for the point whose x matches
    private float findYForX(int x) {
        // Searches by length along the path, since x rises with length on this curve. A position
        // within 1 pixel of x returns its y; otherwise a bound moves 0.1 past the midpoint. If the
        // range empties first, a fixed constant is returned. pathMeasure must already hold the
        // path.
        float fLen = pathMeasure.getLength();
        float start = 0;
        float stop = fLen;
        pos[0] = 0;
        pos[1] = 0;
        while (start <= stop) {
            float medium = (start + stop) / 2;
            pathMeasure.getPosTan(medium, pos, null);
            boolean fuzzyEquals = Math.abs(x - pos[0]) < 1;
            if (fuzzyEquals) {
                return pos[1];
            }
            if (pos[0] > x) stop = medium - .1f;
            else start = medium + .1f;
        }
        return 1.0737418E9f;
    }

    private void initViews() {
        context = getContext();
        resources = context.getResources();
        colorEvaluator = new ArgbEvaluator();
        // Data loads first because the widths below depend on how many points were sampled.
        loadData();
        // Integer.MAX_VALUE read as ARGB is 0x7FFFFFFF, a half-transparent white, used for the
        // time labels and the selection ring.
        labelColor = Integer.MAX_VALUE;
        lineGap = (int) resources.getDimension(R.dimen.line_gap);
        hourStep = lineGap / 3;
        dotPaint = new Paint();
        dotPaint.setColor(0xffff0000);
        curveWidth = (visibleHours.size() - 1) * (lineGap);
        // Centers the curve on the longer screen side: a 1920 side and a 1440 curve give 240.
        startMargin = ((DeviceTool.getMaxScreenSide() - curveWidth) >> 1);

        // Portrait uses the fixed left margin and landscape the centering margin. totalWidth adds
        // the same margin on the right.
        if ((Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            leftOffset = (int) resources.getDimension(R.dimen.left_remain);
        } else {
            leftOffset = startMargin;
        }
        totalWidth = curveWidth + (leftOffset << 1);
        bottomRemain = (int) resources.getDimension(R.dimen.bottom_remain);

        curveTop = (int) resources.getDimension(R.dimen.curve_top);

        pointRadius = (int) resources.getDimension(R.dimen.fill_circle_radius);
        outerRadius = (pointRadius << 1);
        bottomLine = (int) resources.getDimension(R.dimen.bottom_line);
        timeTextSize = resources.getDimension(R.dimen.time_size);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineWidth = resources.getDimension(R.dimen.curve_thic);

        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(0xffffffff);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#33ffffff"));
        gridPaint.setStrokeWidth(1f);

        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        popTextSize = (int) resources.getDimension(R.dimen.pop_textsize);
        textPaint.setTextSize(popTextSize);
        textPaint.setColor(0xffffffff);
        popBackground = (NinePatchDrawable) resources.getDrawable(R.drawable.curve_pop);
        popHalfWidth = popBackground.getIntrinsicWidth() >> 1;
        curvePath = new Path();
        pathMeasure = new PathMeasure(curvePath, false);
        bodyPath = new Path();
        tempCircle = (int) resources.getDimension(R.dimen.temp_circle);
        rectCircle = (int) resources.getDimension(R.dimen.rect_circle);
        popTextTop = (int) resources.getDimension(R.dimen.pop_text_top);
        screenWidth = resources.getDisplayMetrics().widthPixels;

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(timeTextSize);
        timePaint.setColor(labelColor);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(labelColor);
        // At full scroll (totalWidth - screenWidth), multiplying by scaleX + 1 gives totalWidth -
        // 2 * leftOffset, the curve width. The selection therefore reaches the last point exactly
        // as scrolling ends.
        scaleX = (screenWidth - popBackground.getIntrinsicWidth() - (leftOffset - popHalfWidth) * 2) / (float) (totalWidth - screenWidth);
    }

    private void loadData() {
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        // Returns early when any level of the hourly data is missing, leaving visibleHours empty.
        if (weather == null || weather.mDetail == null || weather.mDetail.mForecastHourList == null || weather.mDetail.mForecastHourList.mForecastHour == null)
            return;
        forecastHours = weather.mDetail.mForecastHourList.mForecastHour;
        int total = forecastHours.size();
        // Sample every third hour
        for (int i = 0; i < total; i += 3) {
            ForecastHourList.ForecastHour item = forecastHours.get(i);
            int temp = item.mTemperature;
            if (maxTemp < temp) {
                maxTemp = temp;
            }
            if (minTemp > temp) {
                minTemp = temp;
            }
            visibleHours.add(item);
        }
        curveHeight = resources.getDimension(R.dimen.curve_height);
        pointCount = visibleHours.size();
        if (pointCount < 2) {
            gradientColors = new int[]{0xFFFECD2F, 0xFF88DAFD};
        } else {
            gradientColors = new int[pointCount];
        }
        gradientPositions = new float[pointCount];
        // A single point or flat temperatures would divide by zero. A fixed scale is used instead,
        // and the top is set to the first temperature, so the points sit near curveTop.
        if (pointCount == 1 || maxTemp == minTemp) {
            scaleY = .5f;
            maxTemp = visibleHours.get(0).mTemperature;
        } else {
            // For example, a maximum of 30, a minimum of 20 and curveHeight 100 give 10 pixels per
            // degree.
            scaleY = curveHeight / (maxTemp - minTemp);
        }
        MJLogger.debug("IndexCurveView", "initData: " + scaleY + "  " + curveHeight + "  " + maxTemp + "   " + minTemp);
    }


    /**
     * Resets the shared paint into an anti-aliased stroke whose color follows height. It runs from
     * the first end color at curveTop to the second at curveTop + curveHeight and is clamped
     * beyond that range.
     */
    public Paint getCurvePaint() {
        bodyPaint.reset();
        bodyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setStyle(Paint.Style.STROKE);
        bodyPaint.setStrokeWidth(lineWidth);
        LinearGradient gradient = new LinearGradient(leftOffset, curveTop, leftOffset, curveTop + curveHeight, 0xFFFECD2F, 0xFF88DAFD, Shader.TileMode.CLAMP);
        bodyPaint.setShader(gradient);
        return bodyPaint;
    }

    /**
     * Turns the same paint into a fill at alpha 0x4c with a horizontal gradient from the first to
     * the last point, the per-point colors spread evenly. It keeps the anti-alias flag set by
     * getCurvePaint, so it must be called after it.
     */
    private Paint getBodyPaint() {
        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setAlpha(0x4c);
        LinearGradient gradient = new LinearGradient(leftOffset, curveTop, totalWidth - leftOffset, curveTop, gradientColors, null, Shader.TileMode.REPEAT);
        bodyPaint.setShader(gradient);
        return bodyPaint;
    }
}
