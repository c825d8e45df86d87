/*
 * Drives a promotion timer that reschedules itself. setTimeRange stores the window and calls
 * refresh, which picks a display state from the current clock and, in every state except finished,
 * posts refreshTask again after a delay fitted to the remaining time. Before the start it shows a
 * not-started text, or with type 10 a rough time-until-start message. After the end it shows a
 * finished text; otherwise it shows whole days left or an hours, minutes, seconds countdown. The
 * loop ends only through stop or detaching from the window, which remove the pending task.
 */
package com.dradenix.newliveview.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;

public class CountDownView extends LinearLayout
{
    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //文本提醒
    private TextView tipView1;

    private TextView tipView2;

    //剩余时间间隔符
    private TextView pointView1;

    private TextView pointView2;

    //剩余时间
    private TextView countView1;

    private TextView countView2;

    private TextView countView3;

    private long startTime;

    private long endTime;

    /**
     * Holds hours, minutes and seconds: splitTime fills them and showCountdown reads them, so the
     * two must run in that order.
     */
    private int[] timeParts = new int[3];

    //类型为10时，活动未开始前显示距开始的时间
    private int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        View.inflate(context, R.layout.view_count_down, this);

        tipView1 = findViewById(R.id.tv_tip1);
        tipView2 = findViewById(R.id.tv_tip2);

        pointView1 = findViewById(R.id.tv_point1);
        pointView2 = findViewById(R.id.tv_point2);

        countView1 = findViewById(R.id.tv_count1);
        countView2 = findViewById(R.id.tv_count2);
        countView3 = findViewById(R.id.tv_count3);

    }

    private Runnable refreshTask = new Runnable()
    {
        @Override
        public void run() {
            refresh();
        }
    };

    private void refresh() {

        // An end time of zero or less shows nothing and posts no further refresh.
        if(endTime > 0L) {

            long currentTime = System.currentTimeMillis();

            long remainTime = endTime - currentTime;

            if(currentTime < this.startTime) {

                if(type == 10) {

                    // Coarser units tick less often: for example 5,400,000 ms before the start
                    // shows 1 hour and refreshes in a minute, while under a minute shows seconds
                    // every second; gaps of a year or more are capped at 365 days.
                    long diffColor = startTime - currentTime;
                    if(diffColor >= 31536000000L) {

                        String day = "365" + DeviceTool.getString(R.string.day);
                        showMessage(DeviceTool.getStringFormatted(R.string.promotion_have_start, day), 3600000L);

                    } else if(diffColor >= 86400000L) {

                        String day = (diffColor / 86400000L) + DeviceTool.getString(R.string.day);
                        showMessage(DeviceTool.getStringFormatted(R.string.promotion_have_start, day), 3600000L);
                    } else if(diffColor >= 3600000L) {

                        String hour = (diffColor / 3600000L) + DeviceTool.getString(R.string.hour);
                        showMessage(DeviceTool.getStringFormatted(R.string.promotion_have_start, hour), 60000L);
                    } else if(diffColor >= 60000L) {

                        String minute = (diffColor / 60000L) +  DeviceTool.getString(R.string.live_minute);
                        showMessage(DeviceTool.getStringFormatted(R.string.promotion_have_start, minute), 1000L);
                    } else {
                        String second = (diffColor / 1000L) + DeviceTool.getString(R.string.seconds);
                        showMessage(DeviceTool.getStringFormatted(R.string.promotion_have_start, second), 1000L);
                    }

                } else {

                    showNotStarted();
                }

            } else {

                if(remainTime < 0L) {

                    showFinished();
                } else {

                    // Below one day the hour count stays under 24, so the three-field countdown
                    // fits; otherwise only whole days are shown.
                    if(remainTime < 86400000L) {

                        splitTime(remainTime);

                        showCountdown(remainTime);
                    } else {

                        int days = computeDays(remainTime);

                        showDaysLeft(remainTime, days);
                    }
                }
            }
        }
    }

    private long chooseInterval(long remainTime) {

        //一天计算2分钟误差
        final long interval = (1 * 86400000L) + (2 * 60000L);
        // Days mode refreshes each minute, but within one day plus two minutes (86,520,000 ms) it
        // ticks every second, so the switch to the countdown below 86,400,000 ms appears within
        // about a second.
        if(remainTime <= interval) {
            return 1000L;
        }

        return 60000L;
    }

    private void showDaysLeft(long remainTime, int day) {

        tipView1.setText(R.string.promotion_time_surplus);
        tipView2.setText(R.string.day_over);

        countView1.setText("" + day);

        tipView2.setVisibility(VISIBLE);

        pointView1.setVisibility(GONE);
        pointView2.setVisibility(GONE);

        countView1.setVisibility(VISIBLE);
        countView2.setVisibility(GONE);
        countView3.setVisibility(GONE);

        long interval = chooseInterval(remainTime);

        postDelayed(refreshTask, interval);
    }

    private void showCountdown(long remainTime) {

        countView1.setText("" + padTwoDigits(timeParts[0]));
        countView2.setText("" + padTwoDigits(timeParts[1]));
        countView3.setText("" + padTwoDigits(timeParts[2]));

        tipView1.setText(R.string.promotion_time_surplus);
        tipView2.setText(R.string.over);

        tipView2.setVisibility(VISIBLE);

        pointView1.setVisibility(VISIBLE);
        pointView2.setVisibility(VISIBLE);

        countView2.setVisibility(VISIBLE);
        countView1.setVisibility(VISIBLE);
        countView3.setVisibility(VISIBLE);

        postDelayed(refreshTask, 1000L);
    }

    private String padTwoDigits(int value) {
        // For example 7 becomes "07" and 12 stays "12"; negative values are left unpadded.
        if(value >= 0 && value < 10) {
            return "0" + value;
        } else {
            return "" + value;
        }
    }

    private void showNotStarted() {

        tipView1.setText(R.string.promotion_no_start);

        tipView2.setVisibility(GONE);

        pointView1.setVisibility(GONE);
        pointView2.setVisibility(GONE);

        countView2.setVisibility(GONE);
        countView1.setVisibility(GONE);
        countView3.setVisibility(GONE);

        postDelayed(refreshTask, 60000L);
    }

    private void showMessage(String message, long delay) {

        tipView1.setText(message);

        tipView2.setVisibility(GONE);

        pointView1.setVisibility(GONE);
        pointView2.setVisibility(GONE);

        countView2.setVisibility(GONE);
        countView1.setVisibility(GONE);
        countView3.setVisibility(GONE);

        postDelayed(refreshTask, delay);
    }

    /**
     * Posts no further refresh, so the loop ends once the promotion is over.
     */
    private void showFinished() {

        tipView1.setText(R.string.promotion_over);

        tipView2.setVisibility(GONE);

        pointView1.setVisibility(GONE);
        pointView2.setVisibility(GONE);

        countView2.setVisibility(GONE);
        countView1.setVisibility(GONE);
        countView3.setVisibility(GONE);
    }

    private void splitTime(long time) {

        // For example 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds; later fields subtract
        // the earlier ones in whole milliseconds.
        timeParts[0] = (int)(time / 3600000L);
        timeParts[1] = (int)((time - (timeParts[0] * 3600000L)) / 60000L);
        timeParts[2] = (int)((time - (timeParts[0] * 3600000L)
                - (timeParts[1] * 60000L)) / 1000L);
    }

    private int computeDays(long time) {

        // Truncates, so 90,000,000 ms counts as 1 day.
        return (int)(time / 86400000L);
    }

    /**
     * Note the argument order, end before start. Each call runs refresh at once, which posts a new
     * refreshTask unless finished; stop removes pending ones.
     */
    public void setTimeRange(long endTime, long startTime) {

        this.endTime = endTime;

        this.startTime = startTime;

        refresh();
    }

    public void stop() {

        removeCallbacks(refreshTask);
    }

    /**
     * Forces an immediate refresh, which also posts another refreshTask in every state but
     * finished.
     */
    public void update() {

        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Removing the pending task here keeps the timer from running after the view leaves the
        // window.
        removeCallbacks(refreshTask);

        super.onDetachedFromWindow();
    }
}
