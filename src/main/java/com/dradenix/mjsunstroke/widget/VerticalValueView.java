/*
 * Inflates a layout with four text views and fills three of them from one day's forecast: the
 * grade description, the weekday and a month/day date. setProgress picks the value view's
 * background by progress.
 */
package com.dradenix.mjsunstroke.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunStrokeHelper;
import com.dradenix.mjsunstroke.SunStrokeMainActivity;

import java.util.Calendar;

public class VerticalValueView extends RelativeLayout {

    private TextView levelView;
    private TextView valueView;
    private TextView weekView;
    private TextView dateView;

    public VerticalValueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's views as children, so the lookups
        // below search this view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_one_chart, this);
        levelView = view.findViewById(R.id.tv_sunstroke_level);
        valueView = view.findViewById(R.id.tv_sunstroke_value);
        weekView = view.findViewById(R.id.tv_sunstroke_week);
        dateView = view.findViewById(R.id.tv_sunstroke_date);
    }

    public void setProgress(int progress) {
        valueView.setBackgroundResource(SunStrokeHelper.getProgressBackground(progress));
    }


    @SuppressLint("SetTextI18n")
    public void setText(SunstrokeMainBean.dailyForecast dailyForecast) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dailyForecast.pubTime * 1000L);
        // Grade 0 leaves the level text as it was; the description is looked up only when the
        // shared map has more than four entries.
        if (dailyForecast.grade != 0) {
            if (SunStrokeMainActivity.sGradeRelationDesMap != null && SunStrokeMainActivity.sGradeRelationDesMap.size() > 4) {
                levelView.setText(SunStrokeMainActivity.sGradeRelationDesMap.get(dailyForecast.grade).desc);
            }
        }
        weekView.setText(SunStrokeHelper.getWeekName(dailyForecast.pubTime * 1000L));
        // Calendar months count from 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        // Zero-pads both parts, so 5 March gives 03/05.
        dateView.setText((month < 10 ? "0" + month : month) + "/" + (date < 10 ? "0" + date : date));
    }
}
