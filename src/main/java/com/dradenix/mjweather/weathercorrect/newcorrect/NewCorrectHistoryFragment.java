/*
 * Shows the user's last accepted weather correction and their contribution statistics, built from
 * a WeatherCorrectPercentResult passed in the fragment arguments. initData reads that result and
 * the "from" source, then calls showLastFeedback followed by showStats. The second call can
 * overrule visibilities set by the first, for example hiding the empty-state view once the user is
 * logged in. When feedback exists, showStats calls showLastFeedback again, so the last-feedback
 * card is filled twice in that case. Both click targets share onClick, which logs the source and
 * opens WeatherContributionActivity.
 */
package com.dradenix.mjweather.weathercorrect.newcorrect;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJFragment;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.http.wcr.WeatherCorrectPercentResult;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.ui.WeatherContributionActivity;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;

import java.math.BigDecimal;
import java.util.Date;

public class NewCorrectHistoryFragment extends MJFragment implements View.OnClickListener {
    private ImageView oldWeatherIcon;
    private ImageView newWeatherIcon;
    private TextView lastLocation;
    private TextView lastFeedTime;
    private TextView thanksFeed;
    private TextView contributionButton;
    private LinearLayout contentLayout;
    private TextView noContentView;
    /**
     * Source label from the "from" argument, defaulting to an empty string; it is only sent with
     * the click event.
     */
    private String fromSource;
    private RelativeLayout lastAcceptFeedbackLayout;
    private RelativeLayout correctHistoryTitle;
    private LinearLayout seasonCorrectDate;
    private TextView contribution1;
    private TextView contribution2;
    private TextView contribution3;
    private TextView contribution4;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_history, container, false);
        initView(view);
        initData();
        return view;
    }


    private void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // A missing key gives a null result. showLastFeedback then hides the last-feedback
            // card and its title, and showStats does nothing.
            WeatherCorrectPercentResult result = (WeatherCorrectPercentResult) bundle.getSerializable("WeatherCorrectPercentResult");
            fromSource = bundle.getString("from", "");
            showLastFeedback(result);
            showStats(result);
        }
    }

    /**
     * Feedback counts as present only when the location is non-empty and the feedback time is
     * non-zero. The result must not be null here.
     */
    private boolean hasFeedback(WeatherCorrectPercentResult result) {
        return !TextUtils.isEmpty(result.location) && result.feedback_time != 0;
    }

    private void showLastFeedback(WeatherCorrectPercentResult result) {
        if (getActivity() == null || isDetached() || !isAdded()) {
            return;
        }
        WeatherCorrectModel weatherModel = new WeatherCorrectModel(AppDelegate.getAppContext());
        // Logged-out users without feedback get the empty state, which is visible only when the
        // app language is CN, and the content area is hidden.
        if (result != null && !hasFeedback(result) && !AccountProvider.getInstance().isLoggedIn()) {
            noContentView.setVisibility("CN".equals(SettingCenter.getInstance().getLanguage().name()) ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(View.GONE);
            return;
        }

        if (result != null && hasFeedback(result)) {
            lastAcceptFeedbackLayout.setVisibility(View.VISIBLE);
            // 显示上一次有效数据
            oldWeatherIcon.setImageResource(new WeatherDrawable(result.from_weather_id).getDrawableId(weatherModel.isDaytime()));
            newWeatherIcon.setImageResource(new WeatherDrawable(result.to_weather_id).getDrawableId(weatherModel.isDaytime()));
            lastLocation.setText(result.location);
            // feedback_time is taken as milliseconds since the epoch, as Date expects.
            Date date = new Date(result.feedback_time);
            lastFeedTime.setText(DateFormatTool.formatPublishTimeLocalized(date));
            // The thanks line appears only for a non-zero current value; for example, 3 becomes
            // tip1 + "3" + tip2.
            if (result.current == 0) {
                thanksFeed.setVisibility(View.GONE);
            } else {
                thanksFeed.setVisibility(View.VISIBLE);
                thanksFeed.setText((String.format("%s%s%s", getString(R.string.correct_help_tip1), String.valueOf(result.current), getString(R.string.correct_help_tip2))));
            }
        } else {
            // Reached for a null result, or for a logged-in user without feedback.
            lastAcceptFeedbackLayout.setVisibility(View.GONE);
            correctHistoryTitle.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        noContentView = view.findViewById(R.id.weather_contribution_no_content);
        noContentView.setOnClickListener(this);
        contentLayout = view.findViewById(R.id.weather_contribution_content);

        oldWeatherIcon = view.findViewById(R.id.wc_old_weather);
        newWeatherIcon = view.findViewById(R.id.wc_neww_weather);
        lastLocation = view.findViewById(R.id.wc_last_location);
        lastFeedTime = view.findViewById(R.id.wc_last_feed_time);
        thanksFeed = view.findViewById(R.id.thanks_feed);
        contributionButton = view.findViewById(R.id.weather_contribution);

        // The contribution button is made visible only for CN; otherwise it keeps the visibility
        // given by the layout. It shares onClick with the empty-state view.
        if ("CN".equals(SettingCenter.getInstance().getLanguage().name())) {
            contributionButton.setVisibility(View.VISIBLE);
        }


        contributionButton.setOnClickListener(this);

        lastAcceptFeedbackLayout = view.findViewById(R.id.last_accept_feedback_layout);
        correctHistoryTitle = view.findViewById(R.id.correct_history_title);
        seasonCorrectDate = view.findViewById(R.id.season_correct_date);
        contribution1 = view.findViewById(R.id.tv_contribution1);
        contribution2 = view.findViewById(R.id.tv_contribution2);
        contribution3 = view.findViewById(R.id.tv_contribution3);
        contribution4 = view.findViewById(R.id.tv_contribution4);
    }

    /**
     * Styles every character but the last in the primary colour at 18dp, and the final character,
     * the unit suffix, in white_50p at 12dp. For example, "12次" gives a large coloured "12" and a
     * small "次". The text needs at least one character, since an empty string makes the span range
     * start at -1 and setSpan throws.
     */
    public SpannableStringBuilder buildHighlightedText(String text) {
        int total = text.length();
        SpannableStringBuilder num = new SpannableStringBuilder(text);
        int color = getResources().getColor(R.color.primary_color);
        num.setSpan(new ForegroundColorSpan(color), 0, total - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        num.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_50p)), total - 1, total,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSize = new AbsoluteSizeSpan(18, true);
        num.setSpan(absoluteSize, 0, total - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan digitSize = new AbsoluteSizeSpan(12, true);
        num.setSpan(digitSize, total - 1, total, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return num;
    }

    public void showStats(WeatherCorrectPercentResult result) {
        // Statistics appear only for a logged-in user with a non-null result; otherwise the views
        // stay as showLastFeedback set them.
        if (result != null && AccountProvider.getInstance().isLoggedIn()) {
            noContentView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            if (hasFeedback(result)) {
                // 有反馈
                showLastFeedback(result);
                correctHistoryTitle.setVisibility(View.VISIBLE);
            } else {
                lastAcceptFeedbackLayout.setVisibility(View.GONE);
            }
            seasonCorrectDate.setVisibility(View.VISIBLE);
            long count = result.total;
            String countText;
            // Totals are shortened with the 万 unit. 9999 stays "9999", 12345 becomes 1.2万, and
            // 19999 becomes 1.9万 because of ROUND_FLOOR. 10000000 becomes 1000.0万, and anything
            // larger is capped as 1000万+.
            if (count < 10000) {
                countText = String.valueOf(count);
            } else if (count >= 10000 && count <= 10000000) {
                countText = new java.math.BigDecimal(String.valueOf(result.total)).divide(new java.math.BigDecimal(
                        "10000"), 1, java.math.BigDecimal.ROUND_FLOOR) + "万";
            } else {
                countText = "1000万+";
            }
            contribution1.setText(buildHighlightedText(countText + "人"));
            contribution2.setText(buildHighlightedText(result.feedback_num + "次"));
            contribution3.setText(buildHighlightedText(result.adoptNum + "次"));
            // The score is shown without the highlight styling.
            contribution4.setText(String.valueOf(result.score));
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_NEWDETAIL_QUARTERTEXT_SHOW);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            // The event is logged before the activity starts, and only while the fragment is
            // attached to an activity.
            EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_RANK_CLICK, fromSource);
            Intent intent = new Intent(getActivity(), WeatherContributionActivity.class);
            getActivity().startActivity(intent);
        }
    }
}
