/*
 * Draws a one-hour precipitation chart: three icons, horizontal grid lines, six time labels and,
 * when it rains, a smoothed curve with a gradient fill. Everything is placed on a logical 360 × 80
 * grid that toPixelX and toPixelY scale to the current view size, with the chart baseline at
 * logical y 60. setRadarData is the entry point: it sets the labels from the first and last
 * timestamps, picks rain or snow icons and starts a two-second animation. Every animation frame
 * rebuilds the paths in buildCurve and redraws through onDraw. onSizeChanged captures the size the
 * scaling depends on and replays the last data after an orientation change.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.core.content.ContextCompat;

import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 未来一小时分钟级降水
 */
public class ShortDetailCurveView extends View {

  /**
   * Pixel positions of each sample at full height, drawn only as debug dots.
   */
  private               List<PointF> points           = new ArrayList<>();  // 存放所有原始坐标点
  private               Path         curvePath;               // 存放平滑后的所有坐标点
  private               Path         fillPath;                // 填充路径
  private               Paint        bitmapPaint;             // 图标画笔
  private               Paint        curvePaint;              // 画折线的画笔
  private               Paint        fillPaint;               // 画填充的画笔
  private               Paint        pointPaint;              // 绘制点的画笔
  private               Paint        gridPaint;               // 网格线画笔
  private               Paint        baselinePaint;           // 基线画笔
  private               Paint        textPaint;               // 文字画笔
  /**
   * Fraction of the gap to a neighbour used as Bézier handle length; 0.5 puts handles halfway.
   */
  private               float        tension           = 0.5f; // 张力 0 - 1
  private               boolean      showPoints;              // 是否绘制点
  private               int          clickCount        = 1;   // 点击点绘制的次数
  private               Bitmap       bitmapTop;               // 最上面的图标
  private               Bitmap       bitmapMiddle;            // 中间的图标
  private               Bitmap       bitmapBottom;            // 最下面的图标
  private               boolean      hasRain;                 // 有雨时绘制曲线和填充
  private               String[]     timeLabels;              // 绘制时间轴的文字
  private               int          viewWidth;               // 视图宽度
  private               int          viewHeight;              // 视图高度
  private               ShortDataResp.RadarData radarData;    // 雷达数据
  private               float        animProgress;             // 动画进度
  /**
   * Compared in onSizeChanged to detect a rotation.
   */
  private               int          lastOrientation;         // 旋转后重新绘制

  public ShortDetailCurveView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Rebuilds both paths from scratch on every animation frame, so nothing from the previous frame
   * survives.
   */
  private void buildCurve(List<ShortDataResp.Percent> percents, @FloatRange(from = 0, to = 1) float progress) {
    curvePath.reset();
    fillPath.reset();
    points.clear();
    List<PointF> curPoints = new ArrayList<>();
    fillPath.moveTo(toPixelX(25), toPixelY(60));
    //计算点坐标
    float gap = 320f / (percents.size() - 1);
    // The 320 logical units between x 25 and x 345 are split evenly, so at least two entries are
    // needed; with 5 entries the gap is 80 and samples land at x 25, 105, 185, 265 and 345.
    for (int i = 0; i < percents.size(); i++) {
      // Clamping to [0, 1] writes back into the caller's objects.
      if (percents.get(i).percent < 0)
        percents.get(i).percent = 0;
      else if (percents.get(i).percent > 1)
        percents.get(i).percent = 1;
      // Percent 1 maps to logical y 0 (top) and 0 maps to the baseline at 60; for example, 0.5
      // gives 30, which is 60 px on a 160 px tall view.
      float baseY = 60 - percents.get(i).percent * 60;
      float curX = toPixelX(25) + i * toPixelX(gap);
      float curY = toPixelY(baseY);
      points.add(new PointF(curX, curY));

      // Slides each point from the baseline toward its real y: at progress 0 every point sits on
      // the baseline, and at 0.25 a point 40 px above the baseline is drawn 10 px above it.
      float endY = curY + (toPixelY(60) - curY) * (1 - progress);
      curPoints.add(new PointF(curX, endY));
    }

    //计算控制点坐标
    List<PointF> controlPoints = new ArrayList<>();
    // Control list layout: the first sample adds anchor and out-handle, each middle sample adds
    // in-handle, anchor and out-handle, and the last adds in-handle and anchor, giving 3n − 2
    // entries with an anchor at every third index.
    for (int i = 0; i < curPoints.size(); i++) {
      if (i == 0 || i == curPoints.size() - 1) {
        addFlatPoints(i, curPoints, controlPoints);
        continue;
      }
      PointF ppp = curPoints.get(i - 1);
      PointF nnn = curPoints.get(i);
      PointF nn = curPoints.get(i + 1);
      // A product ≥ 0 means the middle point is a peak, a valley or level with a neighbour, so it
      // gets horizontal handles that keep the curve from bulging past it; otherwise it gets
      // handles sloped along the neighbours' chord.
      if ((nnn.y - ppp.y) * (nnn.y - nn.y) >= 0) {
        addFlatPoints(i, curPoints, controlPoints);
      } else {
        addCurvedPoints(i, curPoints, controlPoints);
      }
    }

    //计算path
    for (int i = 0; i < controlPoints.size(); i += 3) {
      // The loop visits only anchors; for n = 3 the list holds 7 entries with anchors at 0, 3 and
      // 6, and each cubicTo uses the two handles just before its anchor.
      if (i == 0) {
        curvePath.moveTo(controlPoints.get(i).x, controlPoints.get(i).y);
        fillPath.moveTo(controlPoints.get(i).x, controlPoints.get(i).y);
      } else {
        curvePath.cubicTo(controlPoints.get(i - 2).x, controlPoints.get(i - 2).y, controlPoints.get(i - 1).x,
            controlPoints.get(i - 1).y, controlPoints.get(i).x, controlPoints.get(i).y);
        fillPath.cubicTo(controlPoints.get(i - 2).x, controlPoints.get(i - 2).y, controlPoints.get(i - 1).x,
            controlPoints.get(i - 1).y, controlPoints.get(i).x, controlPoints.get(i).y);
      }
    }

    // Both paths are lifted by 1 dp; the fill is then closed along the baseline back to x 25, so
    // the area under the curve is filled.
    curvePath.offset(0, -DeviceTool.dpToPx(1));
    fillPath.lineTo(viewWidth - toPixelX(16), toPixelY(60));
    fillPath.lineTo(toPixelX(25), toPixelY(60));
    fillPath.close();
    fillPath.offset(0, -DeviceTool.dpToPx(1));
  }

  /**
   * kkk is the slope of the chord from the previous to the next sample, and bbb places a line of
   * that slope through the middle sample. kkk is never zero here, because this branch runs only
   * when the neighbours lie on opposite sides of the middle y. The in-handle moves back by tension
   * times the distance to where that line reaches the previous sample's height, the out-handle
   * forward by tension times the x gap to the next sample, and both stay on the line.
   */
  private void addCurvedPoints(int index, List<PointF> originalPoints, List<PointF> controlPoints) {
    PointF ppp = originalPoints.get(index - 1);
    PointF nnn = originalPoints.get(index);
    PointF nn = originalPoints.get(index + 1);
    float kkk = (nn.y - ppp.y) / (nn.x - ppp.x);
    float bbb = nnn.y - kkk * nnn.x;
    PointF pNN = new PointF();
    pNN.x = nnn.x - (nnn.x - (ppp.y - bbb) / kkk) * tension;
    pNN.y = kkk * pNN.x + bbb;
    controlPoints.add(pNN);
    controlPoints.add(nnn);
    PointF nNN = new PointF();
    nNN.x = nnn.x + (nn.x - nnn.x) * tension;
    nNN.y = kkk * nNN.x + bbb;
    controlPoints.add(nNN);
  }

  /**
   * Handles keep their anchor's y, so the curve is horizontal there; a 40 px gap with tension 0.5
   * puts a handle 20 px away. The first sample emits no in-handle and the last no out-handle,
   * which keeps the three-per-anchor spacing buildCurve's loop relies on.
   */
  private void addFlatPoints(int i, List<PointF> originalPoints, List<PointF> controlPoints) {
    if (i == 0) {
      PointF nnn = originalPoints.get(0);
      PointF nn = originalPoints.get(1);
      controlPoints.add(nnn);
      PointF nNNa = new PointF();
      nNNa.x = nnn.x + (nn.x - nnn.x) * tension;
      nNNa.y = nnn.y;
      controlPoints.add(nNNa);
      return;
    }
    //如果i = 最后 首先添加 pppPP点，然后添加 nnn点
    if (i == originalPoints.size() - 1) {
      PointF ppp = originalPoints.get(i - 1);
      PointF nnn = originalPoints.get(i);
      PointF pppPPa = new PointF();
      pppPPa.x = nnn.x - (nnn.x - ppp.x) * tension;
      pppPPa.y = nnn.y;
      controlPoints.add(pppPPa);
      controlPoints.add(nnn);
      return;
    }
    //计算pppPP点
    PointF ppp = originalPoints.get(i - 1);
    PointF nnn = originalPoints.get(i);
    PointF nnnNNa = originalPoints.get(i + 1);

    PointF pppPP = new PointF();
    pppPP.x = nnn.x - (nnn.x - ppp.x) * tension;
    pppPP.y = nnn.y;
    controlPoints.add(pppPP);
    controlPoints.add(nnn);
    PointF nNN = new PointF();
    nNN.x = nnn.x + (nnnNNa.x - nnn.x) * tension;
    nNN.y = nnn.y;
    controlPoints.add(nNN);
  }

  /**
   * Curve and fill appear only while hasRain is set; otherwise only the grid, icons and labels
   * remain.
   */
  private void drawCurve(Canvas canvas) {
    if (hasRain) canvas.drawPath(curvePath, curvePaint);
  }

  private void drawFill(Canvas canvas) {
    if (hasRain) canvas.drawPath(fillPath, fillPaint);
  }

  /**
   * Width and color are reset on every call because the rain branch leaves gridPaint changed. The
   * baseline at logical y 60 uses the stronger gridPaint style when raining and baselinePaint
   * otherwise.
   */
  private void drawGrid(Canvas canvas) {
    gridPaint.setStrokeWidth(DeviceTool.dpToPx(0.5f));
    gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_10p));
    canvas.drawLine(toPixelX(14), toPixelY(1), viewWidth - toPixelX(16), toPixelY(1), gridPaint);
    canvas.drawLine(toPixelX(14), toPixelY(20), viewWidth - toPixelX(16), toPixelY(20), gridPaint);
    canvas.drawLine(toPixelX(14), toPixelY(40), viewWidth - toPixelX(16), toPixelY(40), gridPaint);
    if (hasRain) {
      gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_20p));
      gridPaint.setStrokeWidth(DeviceTool.dpToPx(1));
      canvas.drawLine(toPixelX(14), toPixelY(60), viewWidth - toPixelX(16), toPixelY(60), gridPaint);
    } else {
      canvas.drawLine(toPixelX(14), toPixelY(60), viewWidth - toPixelX(16), toPixelY(60), baselinePaint);
    }
  }

  private void drawPoints(Canvas canvas) {
    for (PointF point : points) {
      canvas.drawPoint(point.x, point.y, pointPaint);
    }
  }

  private void drawIcons(Canvas canvas) {
    // postTranslate accumulates, so the icons' top-left corners land at logical (10, 5), (10, 25)
    // and (10, 45).
    Matrix matrix = new Matrix();
    matrix.postTranslate(toPixelX(10), toPixelY(5));
    canvas.drawBitmap(bitmapTop, matrix, bitmapPaint);
    matrix.postTranslate(0, toPixelY(20));
    canvas.drawBitmap(bitmapMiddle, matrix, bitmapPaint);
    matrix.postTranslate(0, toPixelY(20));
    canvas.drawBitmap(bitmapBottom, matrix, bitmapPaint);
  }

  private void drawTimeLabels(Canvas canvas) {
    for (int i = 0; i < timeLabels.length; i++) {
      int width;
      int height;
      //计算文字所占用的宽和高 用来保证文字居中
      Rect rect = new Rect();
      textPaint.getTextBounds(timeLabels[i], 0, timeLabels[i].length(), rect);
      width = rect.right - rect.left;
      height = rect.bottom - rect.top;
      // Six 55-unit slots start at x 14 and each label is centred in its slot; on a 720 px wide
      // view a unit is 2 px, so a 40 px label in slot 1 starts at 28 + 35 + 110 = 173.
      int x = (int) (toPixelX(14) + (toPixelX(55) - width) / 2 + i * toPixelX(55));
      // Centres the measured text height in a 20-unit band starting at logical y 64; drawText
      // takes this as the text baseline.
      int y = (int) (toPixelY(64) + (toPixelY(20) - height) / 2);
      canvas.drawText(timeLabels[i], x, y, textPaint);
    }
  }

  /**
   * viewWidth and viewHeight stay zero until onSizeChanged, so every coordinate is zero before the
   * first layout.
   */
  private float toPixelY(float percent) {
    float unit = viewHeight / 80f;
    return unit * percent;
  }

  private float toPixelX(float percent) {
    float unit = viewWidth / 360f;
    return unit * percent;
  }

  public ShortDetailCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Records orientation first so the first size change is not treated as a rotation.
    updateOrientation();
    initPaints();
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  /**
   * Starts with the rain icons and with labels spanning now to one hour ahead until data arrives.
   */
  private void initPaints() {
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bitmapBottom = BitmapFactory.decodeResource(getResources(), R.drawable.rain_1);
    bitmapMiddle = BitmapFactory.decodeResource(getResources(), R.drawable.rain_2);
    bitmapTop = BitmapFactory.decodeResource(getResources(), R.drawable.rain_3);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    float density = metrics.density;
    gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setStrokeWidth(DeviceTool.dpToPx(0.5f));
    gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_10p));

    baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    baselinePaint.setStyle(Paint.Style.STROKE);
    baselinePaint.setStrokeWidth(DeviceTool.dpToPx(1));
    baselinePaint.setColor(ContextCompat.getColor(getContext(), R.color.white_90p));

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(11 * density);
    textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_50p));

    updateTimeLabels(System.currentTimeMillis(), System.currentTimeMillis() + 1000 * 60 * 60L);

    curvePath = new Path();
    fillPath = new Path();
    curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    curvePaint.setColor(0xFF69B3FF);
    curvePaint.setStyle(Paint.Style.STROKE);
    curvePaint.setStrokeWidth(density);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    Paint pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    pointFillPaint.setColor(0x1A000000);
    pointPaint = new Paint();
    pointPaint.setColor(0xFFFF0000);
    pointPaint.setStrokeWidth(2 * density);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
    paint.setColor(0x19000000);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

    // clickCount starts at 1, so the dots appear on the 10th click (count 11), vanish on the next
    // click and return on the 20th.
    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        clickCount++;
        //显示点
        showPoints = (clickCount % 10 == 1);
        invalidate();
      }
    });
  }

  /**
   * 重构曲线点坐标
   */
  private void animateCurve(final List<ShortDataResp.Percent> percentList, boolean isSnow) {
    // The icon set follows the precipitation type and is decoded again on every call.
    if (!isSnow) {
      bitmapBottom = BitmapFactory.decodeResource(getResources(), R.drawable.rain_1);
      bitmapMiddle = BitmapFactory.decodeResource(getResources(), R.drawable.rain_2);
      bitmapTop = BitmapFactory.decodeResource(getResources(), R.drawable.rain_3);
    } else {
      bitmapBottom = BitmapFactory.decodeResource(getResources(), R.drawable.snow_1);
      bitmapMiddle = BitmapFactory.decodeResource(getResources(), R.drawable.snow_2);
      bitmapTop = BitmapFactory.decodeResource(getResources(), R.drawable.snow_3);
    }

    // Over 2000 ms each frame rebuilds the paths at the current progress, so the curve rises from
    // the baseline to its real shape.
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    valueAnimator.setDuration(2000);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        animProgress = (float) animation.getAnimatedValue();
        buildCurve(percentList, animProgress);
        invalidate();
      }
    });
    valueAnimator.start();
  }

  private void updateTimeLabels(long start, long end) {
    // 最开始的是从当前时间开始的 需要找到对应的文字设置成现在
    int currentIndex = (int) (((System.currentTimeMillis() - start) / 1000 / 60 / 10));
    timeLabels = new String[6];
    Calendar instance = Calendar.getInstance();
    long range = end - start;
    // Six equal slots, each labelled at its midpoint; a 60-minute range gives labels at 5, 15, …,
    // 55 minutes after start.
    long timeGap = range / 6;
    for (int i = 0; i < 6; i++) {
      instance.setTimeInMillis(start);
      instance.add(Calendar.MILLISECOND, (int) (timeGap / 2 + i * timeGap)); //每个时间段的中点
      int hour = instance.get(Calendar.HOUR_OF_DAY);
      int min = instance.get(Calendar.MINUTE);

      // Minutes get a leading zero by hand and hours are not padded, for example 9:05.
      if (min < 10) {
        timeLabels[i] = String.format(Locale.getDefault(), "%d:0%d", hour, min);
      } else {
        timeLabels[i] = String.format(Locale.getDefault(), "%d:%d", hour, min);
      }
      if (i == currentIndex) {
        timeLabels[i] = getContext().getString(R.string.short_time_str);
      }
    }
  }

  private void updateTimeRange(long start, long end) {
    updateTimeLabels(start, end);
  }

  /**
   * The fill is drawn after the curve, so it covers the stroke where they overlap.
   */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawIcons(canvas);
    drawGrid(canvas);
    drawTimeLabels(canvas);
    if (showPoints) {
      drawPoints(canvas);
    }
    drawCurve(canvas);
    drawFill(canvas);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    int orientation = Resources.getSystem().getConfiguration().orientation;
    viewWidth = w;
    viewHeight = h;
    // The gradient runs from the view top down to the baseline and depends on viewHeight, so it is
    // rebuilt on every size change.
    fillPaint.setShader(
        new LinearGradient(0, 0, 0, toPixelY(60), 0x4C4294EA, 0x00BCE3FF, Shader.TileMode.CLAMP));
    // Only a real orientation change, with non-zero height and data present, replays setRadarData,
    // which rebuilds the labels and restarts the animation at the new scale.
    if (orientation != lastOrientation && h != 0 && radarData != null) {
      lastOrientation = orientation;
      setRadarData(radarData);
    }
  }

  public void updateOrientation() {
    lastOrientation = Resources.getSystem().getConfiguration().orientation;
  }

  /**
   * Clears the paths and hasRain so the next draw shows only the grid; codes 0 and 601 show no
   * toast, the listed codes map to specific messages and any other code to the generic network
   * message.
   */
  public void showErrorToast(int code) {
    curvePath.reset();
    fillPath.reset();
    invalidate();
    hasRain = false;
    if (code == 0) {
      return;
    }
    switch (code) {
      case 1001:
      case 1002:
        ToastTool.showStringRes(R.string.network_unaviable);
        break;
      case 600:
      case 602:
        ToastTool.showStringRes(R.string.weather_update_fail);
        break;
      case 601:
        break;
      default:
        ToastTool.showStringRes(R.string.network_exception);
        break;
    }
  }

  /**
   * data.percent must be non-empty, since its first and last timestamps set the label range; type
   * 2 or 3 selects the snow icons, and rain == 1 enables curve and fill.
   */
  public void setRadarData(ShortDataResp.RadarData data) {
    this.radarData = data;
    //计算实际的时间
    long start = data.percent.get(0).timestamp;
    long end = data.percent.get(data.percent.size() - 1).timestamp;
    updateTimeRange(start, end);
    boolean isSnow = data.type == 2 || data.type == 3;
    animateCurve(data.percent, isSnow);
    hasRain = (data.rain == 1);
    // 发送雨雪转换事件
    post(new Runnable() {
      // Runs from the view's message queue after setRadarData returns, posting the rain/snow flag
      // on the default EventBus.
      @Override public void run() {
        EventBus.getDefault().post(new TopMapIndicator.RainToSnowEvent(isSnow));
      }
    });
  }
}
