/*
 * Time scrubber bar that draws its own track, a bitmap thumb, seven clock labels and a start tick,
 * and can play itself by animating its progress in a loop. setStatus drives a small state machine:
 * INIT disables input, READY enables it and moves on to PLAY, PLAY starts the looping animator and
 * hides the loading track, PAUSE cancels animation, and RESUME_FROM_SEEK runs from the current
 * position to the end before looping again. Progress changes from the animators and from drags all
 * go through setProgress, which maps them onto an index into the values given to setTimeStrs and
 * posts that value to the Handler from setHandler. Label layout needs both a size from
 * onSizeChanged and a time range from setTimeStrs, and whichever arrives last computes the
 * positions.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;

import com.dradenix.mjweather.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MapSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Holds seven clock strings once buildTimeLabels has run and stays index-aligned with
     * labelPositions, which drawLabels iterates.
     */
    private String[] timeLabels = new String[0];

    public enum STATUS {INIT, READY, PLAY, PAUSE, RESUME_FROM_SEEK}

    private onStatusChangeListener statusListener;
    private Paint labelPaint, tickPaint, thumbPaint, loadingPaint;
    /**
     * Filled in onSizeChanged with zero-width vertical segments at column boundaries; only the
     * first is drawn, as the start mark.
     */
    private List<RectF> columnRects = new ArrayList<>();
    private List<PointF> labelPositions = new ArrayList<>();
    float columnWidth = 0, centerY = 0;
    private int viewHeight, viewWidth;
    private boolean running, paused;
    private Bitmap thumbBitmap;
    private ObjectAnimator startAnimator, endAnimator;
    /**
     * This class's own progress, kept in [0, getMax()] and read by drawThumb and
     * startSeekAnimation; setProgress never calls super, so the base SeekBar's progress is
     * separate.
     */
    private int progress;
    private Handler handler;
    private int[] timeValues;
    /**
     * Starts at -1 so the first setProgress call always differs from it and posts a message.
     */
    private int currentIndex = -1;
    /**
     * True until the PLAY state; while true onDraw shows the partial loading track instead of the
     * thumb.
     */
    private boolean loading = true;
    /**
     * Reused by drawThumb on every frame instead of allocating a new matrix.
     */
    private Matrix thumbMatrix = new Matrix();

    /**
     * 指定进度条自动滑动一整段的时间，单位毫秒
     */
    private int animDuration = 6000;

    public MapSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DeviceTool.dpToPx(45);
        running = false;
        paused = true;
        initPaints();
    }

    /**
     * loadingX starts at the 20dp left inset, so the loading track has zero length until
     * setLoadingProgress is called.
     */
    private int loadingX = DeviceTool.dpToPx(20), thumbY, trackY;

    /**
     * 设置加载进度
     *
     * @param rate [0, 1]
     */
    public void setLoadingProgress(@FloatRange(from = 0d, to = 1d) float rate) {
        // Out-of-range rates are clamped; the track end then moves linearly between 20dp from the
        // left edge and 20dp from the right edge, so 0.5 puts it at viewWidth / 2.
        if (rate < 0) rate = 0;
        else if (rate > 1) rate = 1;
        loadingX = (int) (rate * (viewWidth - DeviceTool.dpToPx(40f))) + DeviceTool.dpToPx(20f);
        invalidate();
    }

    private void initPaints() {
        // 刻度画笔初始化
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0xffcccccc);
        tickPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1f);
        // 文字画笔初始化
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xff999999);
        labelPaint.setTextSize(getResources().getDisplayMetrics().density * 11f);
        // 图片画笔初始化
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_progress);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        loadingPaint.setColor(0xfff5f5f5);

        setOnSeekBarChangeListener(this);

        setStatus(STATUS.INIT);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(0xffc7c7c8);
        trackPaint.setStrokeWidth(DeviceTool.dpToPx(2f));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // Animates the "progress" property, that is setProgress, from about 12% below zero to
        // about 112% of max, so each loop overshoots both ends; setProgress turns the overshoot
        // into arg1 and clamps the drawn thumb. The range uses getMax() at construction and is not
        // updated afterwards.
        startAnimator = ObjectAnimator.ofInt(this, "progress", -((int) (getMax() * 0.12000000149011612)), ((int) (getMax() * 1.120000023841858)));
        startAnimator.setDuration(animDuration);
        startAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // 无限
        startAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    Rect textBounds = new Rect();

    private long startTime, endTime;

    private Paint trackPaint;

    /**
     * 禁用进度条
     */
    private void disableSeekBar() {
        setEnabled(false);
    }

    /**
     * <pre>
     *     enableSeekBar
     *     changeStatusToPlay
     * </pre>
     */
    private void enterReady() {
        // The listener gets onReady before the PLAY transition below calls onPlay.
        if (statusListener != null) statusListener.onReady();
        // enableSeekBar
        running = true;
        paused = false;
        setEnabled(true);
        invalidate();
        // changeStatusToPlay
        setStatus(STATUS.PLAY);
    }

    private void enterPlay() {
        if (statusListener != null) statusListener.onPlay();
        paused = false;
        startPlayAnimation();
        // hide load
        loading = false;
    }

    /**
     * 进入暂停状态是由于外部调用{@link #setStatus(STATUS)}或者是拖动进度条
     */
    private void enterPause() {
        if (statusListener != null) statusListener.onPause();
        // paused must be set before cancelling: cancel ends endAnimator, whose end listener calls
        // startPlayAnimation, and only the paused check there keeps the loop from restarting.
        paused = true;
        cancelAnimators();
    }

    private void enterResumeFromSeek() {
        if (statusListener != null) statusListener.onPlay();
        paused = false;
        startSeekAnimation();
    }

    private void startPlayAnimation() {
        if (running && !paused) {
            cancelAnimators();
            startAnimator.start();
        }
    }

    private void startSeekAnimation() {
        if (running && !paused) {
            cancelAnimators();
            // Runs from the current position to 110% of max, with time scaled to the remaining
            // fraction; progress at a quarter of max gives 0.75 × 6000 = 4500 ms. When it ends,
            // the looping play animation takes over from its start.
            endAnimator = ObjectAnimator.ofInt(this, "progress", progress, (int) (getMax() * 1.1));
            endAnimator.setDuration((long) ((1f - (float) progress / getMax()) * animDuration));
            endAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    startPlayAnimation();
                }
            });
            endAnimator.start();
        }
    }

    private void cancelAnimators() {
        if (startAnimator != null) startAnimator.cancel();
        if (endAnimator != null) endAnimator.cancel();
    }

    public boolean isAnimating() {
        return (endAnimator != null && endAnimator.isRunning()) || (startAnimator != null && startAnimator.isRunning());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators so they no longer call setProgress and invalidate on a view that has
        // left the window.
        if (startAnimator != null) startAnimator.cancel();
        if (endAnimator != null) endAnimator.cancel();
    }

    private void updateLabelPositions(long startTime, long endTime) {
        labelPositions.clear();
        buildTimeLabels(startTime, endTime);
        for (int i = 0; i < timeLabels.length; i++) {
            labelPaint.getTextBounds(timeLabels[i], 0, timeLabels[i].length(), textBounds);
            int width = textBounds.right - textBounds.left;
            // Centres label i in column i, nudged 5dp right, with its baseline 9dp above the
            // bottom; columnWidth is 0 before onSizeChanged, which is why onSizeChanged runs this
            // again.
            labelPositions.add(new PointF(i * columnWidth + (columnWidth / 2 - width / 2) + DeviceTool.dpToPx(5), viewHeight - DeviceTool.dpToPx(9)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before PLAY only the track up to loadingX is shown; afterwards the track spans 14dp from
        // the left to 12dp short of the right edge, with the thumb on top.
        if (loading) {
            drawTrack(canvas, DeviceTool.dpToPx(20), loadingX);
        } else {
            drawTrack(canvas, DeviceTool.dpToPx(14), viewWidth - DeviceTool.dpToPx(12));
            drawThumb(canvas);
        }
        drawLabels(canvas);
        drawStartMark(canvas);
    }

    private void drawThumb(Canvas canvas) {
        // The thumb centre moves linearly from 15dp to 15dp short of the right edge; progress at
        // half of max centres it at viewWidth / 2.
        float thumbStartX = (float) progress / getMax() * (viewWidth - DeviceTool.dpToPx(30)) + DeviceTool.dpToPx(15) - thumbBitmap.getWidth() / 2;
        thumbMatrix.reset();
        thumbMatrix.postTranslate(thumbStartX, thumbY);
        canvas.drawBitmap(thumbBitmap, thumbMatrix, thumbPaint);
    }

    private void drawTrack(Canvas canvas, int xStart, int xEnd) {
        canvas.drawLine(xStart, trackY, xEnd, trackY, trackPaint);
    }

    private void drawStartMark(Canvas canvas) {
        // Needs columnRects to be filled, so it relies on onSizeChanged having run before the
        // first draw.
        RectF rectF = columnRects.get(0);
        canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, tickPaint);
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < labelPositions.size(); i++) {
            canvas.drawText(timeLabels[i], labelPositions.get(i).x, labelPositions.get(i).y, labelPaint);
        }
    }

    private void buildTimeLabels(long startTime, long endTime) {
        timeLabels = new String[7];
        Calendar mCalendar = Calendar.getInstance();
        int count = 7;
        // Labels mark the ends of seven equal steps, so the first is one step after startTime and
        // the last equals endTime; a 70-minute range from 10:00 gives 10:10 through 11:10.
        float step = (endTime - startTime) / (count * 1f);
        for (int i = 0; i < count; i++) {
            mCalendar.setTimeInMillis(startTime);
            mCalendar.add(Calendar.MILLISECOND, (int) ((i + 1) * step));
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendar.get(Calendar.MINUTE);
            // Minutes are zero-padded by hand and hours are not, giving strings such as "9:05".
            if (minute < 10) {
                timeLabels[i] = String.format(Locale.getDefault(), "%d:0%d", hour, minute);
            } else {
                timeLabels[i] = String.format(Locale.getDefault(), "%d:%d", hour, minute);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // Seven columns share the width less 10dp.
        columnWidth = (viewWidth - DeviceTool.dpToPx(10)) / 7f;
        centerY = viewHeight / 2f;
        // build rects
        columnRects.clear();
        for (int i = 0; i < 6; i++) {
            // Left equals right, so each rect is a vertical line from h/4 to 3h/4, since centerY
            // is h/2.
            columnRects.add(new RectF(i * columnWidth, viewHeight / 2f - centerY / 2, i * columnWidth, viewHeight / 2f + centerY / 2));
        }

        thumbY = DeviceTool.dpToPx(7);
        // Puts the track line at the thumb bitmap's vertical centre, one pixel higher.
        trackY = thumbY + thumbBitmap.getHeight() / 2 - 1;

        // startTime stays 0 until setTimeStrs succeeds; once it has, labels are laid out again for
        // the new column width.
        if (startTime != 0) {
            updateLabelPositions(startTime, endTime);
        }
    }

    /**
     * Kept so ObjectAnimator can find this setter through the "progress" property name.
     */
    @Override
    @Keep
    public void setProgress(int progress) {
        if (handler != null && timeValues != null) {
            int maxIndex = timeValues.length - 1;
            // Maps progress linearly onto timeValues: with seven values and max 100, progress 50
            // gives 3, 112 truncates to 6 and -12 to 0.
            int index = (int) (maxIndex * 1f / getMax() * progress);
            if (index > maxIndex) index = maxIndex;
            else if (index < 0) index = 0;
            // Posts when the index changes and, at either end, on every call so arg1 can follow
            // the overshoot.
            if (index != currentIndex || index == maxIndex || index == 0) {
                currentIndex = index;
                Message msg = Message.obtain();
                msg.what = 1;
                // arg1 grows with overshoot past either end: with max 100, progress 105 gives 5 ×
                // 10 = 50, capped at 100, and -5 gives 100 - (5 / 0.1) = 50; inside the range it
                // is 0.
                if (progress >= getMax()) {
                    msg.arg1 = (int) ((progress - getMax()) * 10f);
                    if (msg.arg1 > 100) msg.arg1 = 100;
                } else if (progress <= 0) {
                    msg.arg1 = (int) ((progress + getMax() * 0.1f) / 0.1f);
                    msg.arg1 = 100 - msg.arg1;
                    if (msg.arg1 < 0) msg.arg1 = 0;
                } else {
                    msg.arg1 = 0;
                }
                msg.obj = timeValues[currentIndex];
                handler.sendMessage(msg);
            }
        }
        // The stored value is clamped after the message is built, so the handler sees the
        // overshoot while the thumb stops at the ends.
        if (progress < 0) progress = 0;
        this.progress = progress;
        if (progress > getMax()) this.progress = getMax();
        invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Forwards the base SeekBar's changes, including drags, into the override so they also
        // post messages and move the drawn thumb.
        setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag pauses playback; onStopTrackingTouch is empty, so it stays paused until setStatus
        // is called again.
        setStatus(STATUS.PAUSE);
        EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_MAP_PROGRESS_BAR_SLIDE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 对外通知状态改变
     *
     * @param onStatusChangeListener 回调
     */
    public void setOnStatusChangeListener(onStatusChangeListener onStatusChangeListener) {
        this.statusListener = onStatusChangeListener;
    }

    /**
     * @param timeStrs 支持"yyyyMMddHHmm"，或者用"."分割并在其后附加分钟偏移
     * @param values   对应的值
     */
    public void setTimeStrs(String[] timeStrs, int[] values) {
        // Only the first and last strings set the range, and those between are not read;
        // timeValues is replaced before parsing, so it changes even if parsing fails.
        if (timeStrs != null && timeStrs.length > 0 && values != null && values.length > 0) {
            this.timeValues = values;
            String startStr = timeStrs[0];
            String endStr = timeStrs[timeStrs.length - 1];
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            Date startDate = null, endDate = null;
            try {
                // A "." suffix is read as whole minutes added to the parsed time, so ".15" adds 15
                // × 60 × 1000 ms; if either side of the dot is empty, the whole string is parsed
                // instead.
                if (startStr.contains(".")) {
                    String[] strs = startStr.split("\\.");
                    if (strs.length > 1 && !TextUtils.isEmpty(strs[0]) && !TextUtils.isEmpty(strs[1])) {
                        startDate = simpleDateFormat.parse(strs[0]);
                        int offsetMinute = Integer.parseInt(strs[1]);
                        startDate.setTime(startDate.getTime() + offsetMinute * 60 * 1000L);
                    } else {
                        startDate = simpleDateFormat.parse(startStr);
                    }
                } else {
                    startDate = simpleDateFormat.parse(startStr);
                }
                if (endStr.contains(".")) {
                    String[] strs = endStr.split("\\.");
                    if (strs.length > 1 && !TextUtils.isEmpty(strs[0]) && !TextUtils.isEmpty(strs[1])) {
                        endDate = simpleDateFormat.parse(strs[0]);
                        int offsetMinute = Integer.parseInt(strs[1]);
                        endDate.setTime(endDate.getTime() + offsetMinute * 60 * 1000L);
                    } else {
                        endDate = simpleDateFormat.parse(endStr);
                    }
                } else {
                    endDate = simpleDateFormat.parse(endStr);
                }
            } catch (ParseException e) {
                MJLogger.e("setTimeStrs", e);
            } catch (NumberFormatException nfe) {
                MJLogger.e("setTimeStrs", nfe);
            }
            // If either end failed to parse, the previous range and labels stay as they were.
            if (startDate != null && endDate != null) {
                this.startTime = startDate.getTime();
                this.endTime = endDate.getTime();

                updateLabelPositions(startTime, endTime);
                // postInvalidate, unlike invalidate, may be called from a thread other than the UI
                // thread.
                postInvalidate();
            }

        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setStatus(STATUS status) {
        switch (status) {
            case INIT:
                // INIT only disables touch input; it neither stops the animators nor resets
                // progress.
                disableSeekBar();
                break;
            case READY:
                enterReady();
                break;
            case PLAY:
                enterPlay();
                break;
            case PAUSE:
                enterPause();
                break;
            case RESUME_FROM_SEEK:
                enterResumeFromSeek();
                break;
        }
    }

    public interface onStatusChangeListener {

        void onPlay();

        void onPause();

        void onReady();
    }
}
