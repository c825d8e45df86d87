/*
 * Fills a view with the most recent weather-correction feedback. The constructor finds the child
 * views once. bind then sets the header text according to the language setting. If the result has
 * a location, a non-zero count and a non-zero time, bind shows the old and new weather icons, the
 * location and the localized time. Only when the language name is "CN" does the header become
 * clickable; a click logs an event and opens WeatherContributionActivity.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.base.MJPresenter;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.http.wcr.WeatherCorrectPercentResult;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;

import java.util.Date;

public class LastFeedBackCallback implements MJPresenter.ICallback ,View.OnClickListener{
    private TextView feedTimeView, locationView, percentHintView, feedbackCountView;
    private ImageView oldWeatherIcon, newWeatherIcon;
    private View rootView ;

    LastFeedBackCallback(View view, boolean hideLine) {
        rootView = view.findViewById(R.id.last_feeds_weather);
        percentHintView = view.findViewById(R.id.wc_percent_hint);
        feedbackCountView = view.findViewById(R.id.tv_feedback_count);
        oldWeatherIcon = view.findViewById(R.id.wc_old_weather);
        newWeatherIcon = view.findViewById(R.id.wc_neww_weather);
        locationView = view.findViewById(R.id.wc_last_location);
        feedTimeView = view.findViewById(R.id.wc_last_feed_time);
        if(hideLine){
            // INVISIBLE rather than GONE, so the line still takes up its space in the layout.
            view.findViewById(R.id.wc_percent_line).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * All three fields must be set; for example, a result with a location but feedback_num 0
     * counts as no feedback.
     */
    private boolean hasValidFeedback(WeatherCorrectPercentResult weatherCorrectPercentResult) {
        return !TextUtils.isEmpty(weatherCorrectPercentResult.location)
                && weatherCorrectPercentResult.feedback_num != 0
                && weatherCorrectPercentResult.feedback_time != 0L;
    }

    public void bind(WeatherCorrectPercentResult result, boolean darkColor) {
        if ("CN".equals(SettingCenter.getInstance().getLanguage().name())) {
            percentHintView.setText(AppDelegate.getAppContext().getString(R.string.wc_feedback));
            percentHintView.setOnClickListener(this);
            feedbackCountView.setVisibility(View.VISIBLE);
        }else{
            percentHintView.setText(R.string.correct_feedback_weather);
            // Clearing the listener matters when the same views are bound again under another
            // language, so the header stops opening the contribution screen.
            percentHintView.setOnClickListener(null);
            feedbackCountView.setVisibility(View.GONE);
        }
        // The header is already updated at this point; returning early leaves rootView with
        // whatever visibility it already had rather than hiding it.
        if (!hasValidFeedback(result)) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // darkColor picks the drawable variant from WeatherDrawable for both the old and the new
        // weather id.
        oldWeatherIcon.setImageResource(new WeatherDrawable(result.from_weather_id).getDrawableId(darkColor));
        newWeatherIcon.setImageResource(new WeatherDrawable(result.to_weather_id).getDrawableId(darkColor));
        locationView.setText(result.location);
        // The Date constructor reads feedback_time as epoch milliseconds.
        Date date = new Date(result.feedback_time);
        feedTimeView.setText(DateFormatTool.formatPublishTimeLocalized(date));
    }


    @Override
    public void onClick(View view) {
        EventManager.getInstance().logEvent(EVENT_TAG.FEEDBACK_RANK_CLICK);
        rootView.getContext().startActivity(new Intent(rootView.getContext(), WeatherContributionActivity.class));
    }
}
