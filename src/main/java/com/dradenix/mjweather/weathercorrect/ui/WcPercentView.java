/*
 * Draws a circular progress ring with a weather label and icon inside it, and animates the ring up
 * to a score percentage. setWeatherData picks the label and icon for a weather type, turns the
 * percentage into a sweep angle and posts startProgressAnimation. That method places the icon and
 * drives setProgress through an ObjectAnimator. onSizeChanged must run first to build arcRect and
 * the center, because drawing and the animation start both return early while arcRect is null. On
 * each invalidate, onDraw paints the track, the progress arc, the end dots, the text and the icon,
 * in that order.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

public class WcPercentView extends View {

  /**
   * Fill paint for the round dots at both ends of the progress arc; initAttributes gives it the
   * progress color.
   */
  private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 头部指示器
  private int strokeWidth;
  private RectF arcRect;
  private Paint trackPaint; // 背景轨迹
  private Paint progressPaint; // 进度

  /**
   * Target angle in whole degrees, computed by setWeatherData; the animator runs from 0 to this
   * value.
   */
  private int sweepAngle = 0; //弧度范围
  /**
   * Current sweep in degrees, driven by the animator; at 0 the end dots are hidden.
   */
  private float progressAngle; // 进度弧度
  private int centerX; // view中心位置
  private int centerY; // view中心位置

  private Bitmap weatherIcon;
  private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 天气图标
  private Matrix iconMatrix = new Matrix();

  /**
   * Maps weather type codes to label string resources, with several codes sharing one label; codes
   * not listed here give an empty label.
   */
  public static SparseIntArray weatherStringIds;

  static {
    weatherStringIds = new SparseIntArray();
    weatherStringIds.put(0, R.string.weather_str_0);
    weatherStringIds.put(1, R.string.weather_str_1);
    weatherStringIds.put(2, R.string.weather_str_2);
    weatherStringIds.put(8, R.string.weather_str_rain);//雨
    weatherStringIds.put(15, R.string.weather_str_snow);//雪
    weatherStringIds.put(18, R.string.weather_str_18);
    weatherStringIds.put(29, R.string.weather_str_30);
    weatherStringIds.put(30, R.string.weather_str_0);
    weatherStringIds.put(31, R.string.weather_str_1);
    weatherStringIds.put(32, R.string.weather_str_18);
    weatherStringIds.put(35, R.string.weather_str_30);
    weatherStringIds.put(45, R.string.weather_str_45);
  }


  private Paint textPaint;

  private String weatherText;

  private float textWidth;

  public WcPercentView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  public WcPercentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(attrs);
  }

  private void initAttributes(@Nullable AttributeSet attrs) {
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WcPercentView);
    // Styleable indexes 0 to 2 are read by position, and the defaults apply when an attribute is
    // absent, e.g. a 20 px stroke.
    strokeWidth = a.getDimensionPixelOffset(1, 20); // 轨迹宽度
    int trackColor = a.getColor(0, 0xFF38B5E6); // 轨迹颜色
    int progressColor = a.getColor(2, 0xFF0D5977); // 进度条颜色
    a.recycle();

    trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(strokeWidth);
    trackPaint.setColor(trackColor);

    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setColor(progressColor);

    indicatorPaint.setColor(progressColor);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    textPaint.setColor(0xFFFFFFFF);

    // The 14 dp text size is converted to pixels so it scales with screen density.
    textPaint.setTextSize(DeviceTool.dpToPx(14f));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // arcRect stays null until the first onSizeChanged, so nothing is drawn before layout.
    if (arcRect == null) {
      return;
    }

    // 绘制背景轨迹
    canvas.drawArc(arcRect, -90, 360, false, trackPaint);
    // 绘制头部进度
    canvas.drawArc(arcRect, -90, progressAngle, false, progressPaint);
    // Both dots are skipped while progress is zero, so an empty ring shows no caps.
    if (progressAngle != 0) {
      // 绘制头部指示器
      drawIndicator(canvas);
    }

    if (weatherText != null) {
      // x centers the text using the width measured in setWeatherData; the baseline sits 16 dp
      // below the ring center.
      canvas.drawText(weatherText, centerX - textWidth / 2, arcRect.centerY() + DeviceTool.dpToPx(16f), textPaint);
    }

    if (weatherIcon != null) {
      canvas.drawBitmap(weatherIcon, iconMatrix, iconPaint);
    }
  }

  /**
   * Draws one dot at 12 o'clock, where the arc starts at -90 degrees, then rotates the canvas by
   * progressAngle about the view center and draws the same dot again, so it lands on the arc end.
   * save/restore keeps the rotation from affecting the text and icon drawn after it. The y of
   * strokeWidth/2 is the stroke center at the top of arcRect when the view is no taller than it is
   * wide.
   */
  private void drawIndicator(Canvas canvas) {
    // 默认画在正上
    canvas.drawCircle(centerX, strokeWidth / 2f, strokeWidth / 2f, indicatorPaint);

    // 旋转到正确的位置
    canvas.save();
    canvas.rotate(progressAngle, centerX, centerY);
    canvas.drawCircle(centerX, strokeWidth / 2f, strokeWidth / 2f, indicatorPaint);
    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // The ring fits the shorter side and is inset by half the stroke so the stroke stays inside
    // the view. Example: w=400, h=300 and stroke 20 give left 60, top 10, right 340, bottom 290.
    int minWidth = Math.min(w, h);
    arcRect = new RectF(
        (int) (w / 2f - minWidth / 2f + strokeWidth / 2f),
        (int) (h / 2f - minWidth / 2f + strokeWidth / 2f),
        (int) (w / 2f + minWidth / 2f - strokeWidth / 2f),
        (int) (h / 2f + minWidth / 2f - strokeWidth / 2f)
    );

    centerX = w / 2;
    centerY = h / 2;
  }

  @Keep
  public void setProgress(float angle) {
    progressAngle = angle;
    invalidate();
  }

  private void startProgressAnimation(float angle) {
    if (arcRect == null) {
      return;
    }
    // Scales the icon so its width is 33% of the ring width, using the same factor on both axes to
    // keep its aspect ratio; e.g. a 300 px ring and a 100 px icon give a scale of 0.99.
    iconMatrix.setScale(arcRect.width() * 0.33f / weatherIcon.getWidth(), arcRect.width() * 0.33f / weatherIcon.getWidth());
    // Centers the scaled icon horizontally and puts its top 20% of the ring height below the ring
    // top.
    iconMatrix.postTranslate(arcRect.centerX() - arcRect.width() * 0.33f / 2, arcRect.top + arcRect.height() * 0.2f);
    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress",0, angle);
    if(DeviceTool.isLowEndDevice()){
      animator.setDuration(0);
    }else{
      // Duration is 10 ms per degree, so a 180 degree sweep runs 1.8 s; on low-end devices it
      // jumps straight to the final value.
      animator.setDuration((long) (angle * 1000 / 100));
    }
    animator.start();
  }

  private String getWeatherString(int weather) {
    // -1 marks an absent mapping, so an unmapped type returns an empty string instead of doing a
    // resource lookup.
    return -1 != weatherStringIds.get(weather, -1) ? getResources().getString(weatherStringIds.get(weather)) : "";
  }

  public void setWeatherData(int type,float wcColligate,boolean daylight){
    weatherText = getWeatherString(type);
    textWidth = textPaint.measureText(weatherText);
    // Values above 90 are lowered by 2 before conversion: 95 becomes 93, which gives
    // (int)(0.93*360) = 334 degrees, while 50 gives 180.
    float value = wcColligate > 90 ? wcColligate - 2 : wcColligate;
    sweepAngle = (int) (value / 100 * 360);
    WeatherDrawable weatherDrawable = new WeatherDrawable(type);
    weatherIcon = BitmapFactory.decodeResource(getResources(), weatherDrawable.getDrawableId(daylight));
    // Posting defers the animation to a later UI-thread pass so onSizeChanged has a chance to set
    // arcRect; if arcRect is still null then, startProgressAnimation does nothing.
    post(new Runnable() {
      @Override public void run() {
        startProgressAnimation(sweepAngle);
      }
    });
  }
}
