/*
 * Turns a SeekBar into a player for a list of DynamicImage frames. An ObjectAnimator drives the
 * overridden setProgress, which maps progress to an image index and posts that item to a Handler,
 * while onDraw paints either a loading track or the month labels, baseline and thumb bitmap. State
 * changes go through setStatus: the bar starts disabled (INIT), setImageData lays out labels and
 * switches to READY, which enables the bar and chains straight into PLAY. Touching the bar
 * switches to PAUSE, and RESUME_FROM_SEEK animates on from the dragged position. onSizeChanged
 * must run before drawing, since drawStartLine reads the tick rectangles built there.
 */
package com.dradenix.redleaves.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;

import com.dradenix.redleaves.R;
import com.dradenix.redleaves.data.DynamicImage;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 不能直接加载数据的slideBar
 * </>
 * <p>
 * 在view加载完成之后.需要调用{@link #setStatus(STATUS)}改变状态,否则显示效果将会出错
 * </p>
 * <p>
 * 只需要负责联动调用
 * </P>
 */
public class RedLeavesSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    // 渲染的字符串
    private String[] monthLabels = new String[0];

    // 底部显示的文字
    private List<PointF> labelPoints = new ArrayList<>();

    // 第一条线段的位置
    private int lineStartX;

    // 用于绘制没条线
    private List<RectF> tickRects = new ArrayList<>();

    // 横线的画笔
    private Paint linePaint;

    // 文字的画笔
    private Paint textPaint;

    // 箭头,图片
    private Bitmap thumbBitmap;

    /**
     * Draws the thumb bitmap with SRC_ATOP compositing.
     */
    private Paint bitmapPaint;

    private Paint highlightPaint;

    /**
     * Set in onSizeChanged; every layout and draw calculation measures from these.
     */
    private int viewHeight;
    private int viewWidth;

    /**
     * Width minus both side paddings split into six columns; it spaces the tick rectangles and is
     * the fallback label gap when the labels do not fit.
     */
    float columnWidth = 0;
    float barHeight = 0;

    // ==部分逻辑需要
    private boolean started = false;
    /**
     * Starts true so both animation entry points return early until handleReady clears it.
     */
    private boolean paused = true;
    /**
     * Starts at -1 so the first setProgress call always sends an item.
     */
    private int lastIndex = -1;

    /**
     * Receives what=1 messages whose obj is the current DynamicImage and whose arg1 measures the
     * overshoot past max.
     */
    private Handler handler;
    private List<DynamicImage> imageData;
    private onStatusChangeListener statusChangeListener;

    /**
     * loopAnimator repeats 0 to 1.1×max forever; endAnimator is a one-shot run from a chosen start
     * to the same end that then hands over to the loop.
     */
    private ObjectAnimator loopAnimator;
    private ObjectAnimator endAnimator;

    /**
     * The last progress value clamped to getMax; it places the thumb and is the start point after
     * a seek.
     */
    private int currentProgress;

    private int sidePadding;

    private int rightPadding;

    private int thumbTop;

    /**
     * True until the first PLAY, so the loading track is shown instead of labels and thumb.
     */
    private boolean showLoading = true;
    private Paint trackPaint;

    /**
     * Vertical centre of the thumb bitmap, shifted up one pixel; the baseline and the loading
     * track are drawn at this height.
     */
    private int lineY;

    /**
     * 绘制状态改变的监听器,在绘制完成,开始,停止这几个状态的时候回调监听器,
     */
    public interface onStatusChangeListener {
        /**
         * 暂停状态
         */
        void onPaused();

        /**
         * 准备状态
         */
        void onReady();

        /**
         * 播放状态
         */
        void onPlaying();
    }

    /**
     * Reused on every draw and reset before each translate, so no offset carries over between
     * frames.
     */
    private Matrix thumbMatrix = new Matrix();

    /**
     * Routes drag changes into the overridden setProgress, so the dragged position also sends its
     * image and moves the thumb.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing on touch cancels both animators so they do not fight the user's drag.
        setStatus(STATUS.PAUSE);
    }

    /**
     * Lifting the finger does not restart playback; that needs a separate
     * setStatus(RESUME_FROM_SEEK) call.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public enum STATUS {
        /**
         * 初始化
         */
        INIT,
        /**
         * 准备状态
         */
        READY,
        /**
         * 播放
         */
        PLAY,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * seek完成之后,继续播放
         */
        RESUME_FROM_SEEK
    }

    // 一轮动画的时间
    private int animDuration = 12100;

    /**
     * Right end of the loading track; it starts at 20dp, the same as the left end, so the track
     * has zero length until setLoadingProgress runs.
     */
    private int progressX = DeviceTool.dpToPx(20);

    /**
     * Progress value of the sample whose month matches the current month; 0 means the first pass
     * starts from 0.
     */
    private int todayProgress = 0;

    public RedLeavesSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedLeavesSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    /**
     * Argument order is high, low, value.
     */
    private int clamp(int high, int low, int toClamp) {
        if (toClamp > high) {
            return high;
        } else if (toClamp < low) {
            return low;
        } else {
            return toClamp;
        }
    }

    private void cancelAnimators() {
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        if (endAnimator != null) {
            endAnimator.removeAllListeners();
            endAnimator.cancel();
        }
    }

    /**
     * Scales the value to 13 digits, the millisecond form. A 10-digit seconds value gains three
     * zeros, and a 16-digit value loses its last three digits.
     */
    private long normalizeTimestamp(long timeStamp) {
        String digits = String.valueOf(timeStamp);
        if (digits.length() < 13) {
            for (int length = 13 - digits.length(); length > 0; length--) {
                timeStamp *= 10;
            }
        } else if (digits.length() > 13) {
            for (int length = digits.length() - 13; length > 0; length--) {
                timeStamp /= 10;
            }
        }
        return timeStamp;
    }

    // <editor-fold desc="draw api">
    private void drawStartLine(Canvas canvas) {
        // The first tick rectangle has left 0 and a height of barHeight centred vertically, so
        // this draws a short vertical line at the left edge.
        RectF rectF = tickRects.get(0);
        canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, linePaint);
    }

    private void drawLoadingLine(Canvas canvas) {
        canvas.drawLine(DeviceTool.dpToPx(20), lineY, progressX, lineY, trackPaint);
    }

    private void drawThumb(Canvas canvas) {
        thumbMatrix.reset();
        // Maps currentProgress/max onto the width less 30dp, starting 15dp in, then centres the
        // bitmap. With viewWidth 1000px at density 3 and progress at half of max: 0.5×910+45 =
        // 500, minus half the bitmap width.
        thumbMatrix.postTranslate((float) currentProgress / getMax()
                * (viewWidth - DeviceTool.dpToPx(30)) + DeviceTool.dpToPx(15) - thumbBitmap.getWidth() / 2, thumbTop);
        canvas.drawBitmap(thumbBitmap, thumbMatrix, bitmapPaint);
    }

    private void drawBaseline(Canvas canvas) {
        canvas.drawLine(lineStartX, lineY,
                viewWidth - rightPadding, lineY, trackPaint);
    }

    private void drawLabels(Canvas canvas) {
        // Indexes monthLabels by labelPoints position; layoutLabels builds both arrays together.
        for (int i = 0; i < labelPoints.size(); i++) {
            canvas.drawText(monthLabels[i], labelPoints.get(i).x, labelPoints.get(i).y, textPaint);
        }
    }


    /**
     * 创建显示的标签
     */
    private void buildLabels(List<DynamicImage> data) {
        // Data index of the last sampled entry whose month equals the current month; only the
        // month is compared, not the year.
        int todayMonth = 0;
        monthLabels = new String[6];
        int monthNow = 0;
        Calendar calendar = Calendar.getInstance();
        monthNow = calendar.get(Calendar.MONTH) + 1;

        if (data == null || data.isEmpty()) {
            /*数据为空时,从当前时间起每次回退30天生成占位数据*/
            data = new LinkedList<>();
            long timestamp = System.currentTimeMillis();
            for (int i = 6; i >= 0; i++) {
                data.add(0, new DynamicImage("", timestamp));
                timestamp -= 30L * 24 * 60 * 60 * 1000;
            }
        }
        // 显示项目的数量
        int size = data.size();
        // Six labels are sampled across the data. With 12 entries the step is 2.0, so pos goes
        // 0, 2, 4, 6, 8, 10.
        float tickInterval = size / 6.0f;
        for (int pos = 0, tick = 0; tick < 6; tick++) {
            // Entries may hold seconds or milliseconds, so each one is normalised before the
            // Calendar reads it.
            long timestamp = data.get(pos).timestamp;
            calendar.setTimeInMillis(normalizeTimestamp(timestamp));
            int month = calendar.get(Calendar.MONTH) + 1;
            // Only the first and last labels carry the year.
            if (tick == 0 || tick == 5) {
                monthLabels[tick] = String.format(Locale.getDefault(), "%d年%d月", calendar.get(Calendar.YEAR), month);
            } else {
                monthLabels[tick] = String.format(Locale.getDefault(), "%d月", month);
            }
            if (month == monthNow) {
                todayMonth = pos;
            }
            // 避免数组超出下标
            pos = clamp(size - 1, 0, (int) ((tick + 1) * tickInterval));

        }
        // 计算位置
        if (todayMonth != 0) {
            todayProgress = (int) (((float) todayMonth) / (data.size() - 1) * getMax());
        }
    }

// </editor-fold>

    // <editor-fold desc="init">
    private void initPaints() {

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFCCCCCC);
        // One dp wide in pixels.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_progress);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        highlightPaint.setColor(0xFFF5F5F5);

        // The bar listens to itself, so drag events come back to this class.
        setOnSeekBarChangeListener(this);
        // INIT only calls setEnabled, so it can run before trackPaint and the animators below are
        // created.
        setStatus(STATUS.INIT);

        // loading需要的data
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(0xFFC8C8C8);
        trackPaint.setStrokeWidth(DeviceTool.dpToPx(2));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // Animates the "progress" property through the overridden setProgress, which is why that
        // method is @Keep. The run goes 10% past max: the thumb stops at max while the overshoot
        // feeds arg1.
        loopAnimator = ObjectAnimator.ofInt(this, "progress", 0, (int) ((float) getMax() * 1.1f));
        loopAnimator.setDuration(animDuration);
        loopAnimator.setRepeatMode(ValueAnimator.RESTART);
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // padding
        sidePadding = DeviceTool.dpToPx(12);
        lineStartX = DeviceTool.dpToPx(14);
        rightPadding = DeviceTool.dpToPx(12);
    }


    private void disable() {
        setEnabled(false);
    }

    /**
     * Cancelling removes endAnimator's listeners first, so its end callback cannot restart the
     * loop after a pause.
     */
    private void handlePause() {
        if (statusChangeListener != null) {
            statusChangeListener.onPaused();
        }
        paused = true;
        cancelAnimators();
    }

    private void handlePlay() {
        if (statusChangeListener != null) {
            statusChangeListener.onPlaying();
        }
        paused = false;

        // Before READY, started is false, so PLAY only notifies the listener and hides the loading
        // track.
        resumeProgressAnimation();

        showLoading = false;
    }

    private void handleReady() {
        if (statusChangeListener != null) {
            statusChangeListener.onReady();
        }
        // Setting started and clearing paused unlocks the animation methods; the bar then moves
        // straight on to PLAY, so READY never stays active.
        started = true;
        paused = false;
        setEnabled(true);
        invalidate();
        setStatus(STATUS.PLAY);
    }

    /**
     * 从seek拖动之后恢复播放状态
     */
    private void handleResumeFromSeek() {
        if (statusChangeListener != null) {
            statusChangeListener.onPlaying();
        }
        paused = false;
        // Does nothing unless started is set and paused is clear; it continues from
        // currentProgress, which the drag has already updated.
        animateFromSeekPosition();

    }

    /**
     * 从当前月份的位置开始执行动画
     */
    private void resumeProgressAnimation() {
        if (!started || paused) {
            return;
        }
        // Cancelling first keeps only one animator driving progress at a time.
        cancelAnimators();
        if (todayProgress != 0) {
            endAnimator = ObjectAnimator.ofInt(this, "progress", todayProgress, (int) ((float) getMax() * 1.1));
            // 按剩余进度计算动画时间
            endAnimator.setDuration((long) ((1 - ((float) todayProgress / getMax())) * animDuration));
            endAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hands over to the endless loop only if nothing has paused playback in the
                    // meantime.
                    if (started && !paused) {
                        cancelAnimators();
                        loopAnimator.start();
                    }
                }
            });

            endAnimator.start();
        } else {
            // With no current-month match, playback runs as the plain loop from 0.
            loopAnimator.start();
        }
    }

    /**
     * 从seekBar拖动的时候从当前位置执行动画
     */
    private void animateFromSeekPosition() {
        if (!started || paused) {
            return;
        }
        cancelAnimators();
        // 动画终点超出最大值,为1.1max
        endAnimator = ObjectAnimator.ofInt(this, "progress", currentProgress,
                (int) ((float) getMax() * 1.1));
        // currentProgress 25 of max 100 gives 0.75×12100 = 9075 ms.
        endAnimator.setDuration((long) ((1 - ((float) currentProgress / getMax())) * animDuration));
        endAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the seek run, playback goes back through resumeProgressAnimation, so it
                // restarts at todayProgress when that is set, or at the loop from 0.
                resumeProgressAnimation();
            }
        });

        endAnimator.start();
    }


    private void layoutLabels() {
        labelPoints.clear();
        // Labels are rebuilt from imageData each time, so their text and their positions stay in
        // step.
        buildLabels(imageData);

        // 可用宽度
        int availableWidth = (viewWidth - rightPadding - (lineStartX - DeviceTool.dpToPx(2)) + DeviceTool.dpToPx(2) + DeviceTool.dpToPx(2));
        // 标签宽度
        float[] labelWidth = new float[monthLabels.length];
        float currentWidth = 0;
        for (int i = 0; i < monthLabels.length; i++) {
            String month = monthLabels[i];
            labelWidth[i] = textPaint.measureText(month);
            currentWidth += labelWidth[i];
        }
        float interval = columnWidth;
        // Leftover space is split evenly over the five gaps between six labels. With 900px
        // available and 600px of text, each gap is 60px; when the text is wider than the space,
        // columnWidth is used instead.
        if (availableWidth > currentWidth) {
            interval = (availableWidth - currentWidth) / (monthLabels.length - 1);
        }
        float currentX = 0;
        for (int i = 0; i < monthLabels.length; i++) {
            // x is the sum of the preceding label widths plus i gaps, offset to 2dp left of
            // lineStartX; y puts the text baseline 10dp above the bottom.
            labelPoints.add(new PointF(currentX + i * interval + (lineStartX - DeviceTool.dpToPx(2)),
                    viewHeight - DeviceTool.dpToPx(10)));
            currentX += labelWidth[i];
        }
    }

    // </editor-fold>

    // <editor-fold desc="setter/getter">
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    public void setImageData(List<DynamicImage> data) {
        // Null or empty data is ignored, so the bar stays disabled and keeps showing the loading
        // track.
        if (data == null || data.size() <= 0) {
            return;
        }
        this.imageData = data;
        // If the size is still 0 here, onSizeChanged lays the labels out again once imageData is
        // set.
        layoutLabels();
        setStatus(STATUS.READY);
    }

    /**
     * 设置自定义的回调,用来改变状态
     *
     * @param statusChangeListener 状态改变监听器
     */
    public void setOnStatusChangeListener(onStatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    // 动画调用,根据进度发送对应的数据
    @Override
    @Keep
    public void setProgress(int progress) {
        // Progress is never below 1.
        if (progress <= 0) {
            progress = 1;
        }
        if (handler != null && imageData != null) {
            int size = imageData.size() - 1;
            // Maps progress onto item indices. With 12 items (size 11), max 100 and progress 50:
            // 50×0.11 = 5.5, giving index 5.
            int imageIndex = (int) (progress * ((float) size / getMax()));
            if (imageIndex > size) {
                imageIndex = size;
            }
            // 避免重复发送同一个item
            if (imageIndex != lastIndex || imageIndex == size) {
                lastIndex = imageIndex;
                Message msg = Message.obtain();
                msg.what = 1;
                if (progress >= 100) {
                    // Overshoot past max times 10, capped at 100. With max 100, progress 105 gives
                    // 50 and progress 110 gives 100.
                    msg.arg1 = (int) ((progress - (getMax()) * 1.0f) * 10);
                    msg.arg1 = msg.arg1 > 100 ? 100 : msg.arg1;
                } else {
                    msg.arg1 = 0;
                }
                msg.obj = imageData.get(lastIndex);
                handler.sendMessage(msg);
            }
        }
        this.currentProgress = progress;
        // The thumb is pinned at max while the animator overshoots.
        if (currentProgress > getMax()) {
            this.currentProgress = getMax();
        }
        invalidate();
    }

    public void setStatus(STATUS status) {
        // Every status goes through this switch; READY leads on to PLAY through handleReady.
        switch (status) {
            case INIT:
                disable();
                break;
            case READY:
                handleReady();
                break;
            case PLAY:
                handlePlay();
                break;
            case PAUSE:
                handlePause();
                break;
            case RESUME_FROM_SEEK:
                handleResumeFromSeek();
                break;
        }
    }

    /**
     * 设置loading的进度
     *
     * @param progress 进度值
     */
    public void setLoadingProgress(@FloatRange(from = 0, to = 1) float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        // 绘制的位置,右边的点
        progressX = (int) (progress * (viewWidth - DeviceTool.dpToPx(40))) + DeviceTool.dpToPx(20);
        invalidate();
    }

    // </editor-fold>

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators so they no longer call setProgress on a detached view.
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        if (endAnimator != null) {
            endAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Labels, baseline and thumb appear only after the first PLAY; the start line is drawn in
        // both modes.
        if (showLoading) {
            drawLoadingLine(canvas);
        } else {
            drawLabels(canvas);
            drawBaseline(canvas);
            drawThumb(canvas);
        }
        drawStartLine(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        columnWidth = (w - sidePadding * 2) / 6.0f;
        barHeight = DeviceTool.dpToPx(30);
        // Six zero-width rectangles, columnWidth apart and barHeight tall, centred vertically;
        // drawStartLine reads the first one.
        tickRects.clear();
        if (imageData != null) {
            layoutLabels();
        }
        for (int i = 0; i < 6; i++) {
            RectF rect = new RectF();
            rect.left = columnWidth * i;
            rect.right = columnWidth * i;
            rect.top = -barHeight / 2 + viewHeight / 2.0f;
            rect.bottom = barHeight / 2 + viewHeight / 2.0f;
            tickRects.add(rect);
        }
        thumbTop = DeviceTool.dpToPx(4);
        // Depends on thumbTop being set on the line above.
        lineY = thumbTop + thumbBitmap.getHeight() / 2 - 1;
    }
}
