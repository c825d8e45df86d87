/*
 * Fills the top section of the weather-correction screen from a Weather and an AreaInfo: the
 * title, icon, temperature, condition text, update time, tips, a grid of up to six reading/label
 * cells, and a banner ad. The constructor looks up every view once from the parent view and keeps
 * it in a field. bindWeather then writes into those fields, and TopWeatherPresenter forwards its
 * calls here. In compact mode the weather block is hidden, no ad is ever requested, and
 * bindWeather only sets the title and feedback entries. Clicks on either feedback text open the
 * correction activity.
 */
package com.dradenix.mjweather.weathercorrect;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.base.WeatherDrawableBig;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.shorttimedetail.model.ShortTimePreferences;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.preferences.units.UNIT_PRESSURE;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the MJPresenter callback, so the presenter reaches the views only through the public
 * methods below.
 */
public class TopWeatherCallBack implements MJPresenter.ICallback, View.OnClickListener {
    private Context mContext;

    private MJTitleBar titleBar;
    private ImageView weatherIcon;
    private CommonAdView adView;

    private TextView tmpText;
    private TextView descText;

    private TextView descWithFeedText;

    private TextView tmpMoreText;
    private TextView descMoreText;

    private TextView updateTimeText;
    private TextView tipsText;
    private TextView feedbackText;
    private TextView feedbackMoreText;

    /**
     * Six cells in fixed order: three from the textView1x/2x rows, then three from the
     * textView3x/4x rows. bindWeather fills them by index, and the pair list it builds has five or
     * six entries, so it stays within this size.
     */
    private final List<WcViewHolder> viewHolders;

    private View normalTopView;
    private View moreTopView;

    /**
     * Fixed at construction. When true, the weather block stays hidden, and ad loading and the
     * detailed binding in bindWeather are skipped.
     */
    private boolean isCompact;

    public TopWeatherCallBack(View parentView, boolean isCompact) {
        this.isCompact = isCompact;
        mContext = parentView.getContext();
        titleBar = parentView.findViewById(R.id.wc_title_bar);
        weatherIcon = parentView.findViewById(R.id.wc_weather_icon);
        adView = parentView.findViewById(R.id.live_detail_banner);
        // The listener mirrors the ad's own gone and visible events into refreshShowState with
        // false as the second flag, unlike updateAdVisibility, which passes true.
        if (!isCompact) {
            adView.loadAd(new AbsCommonViewVisibleListenerImpl(adView) {

                @Override
                public void onAdViewGone(MojiAdGoneType type) {
                    adView.refreshShowState(false, false);
                }

                @Override
                public void onAdViewVisible() {
                    adView.refreshShowState(true, false);
                }

            }, AdCommonInterface.AdPosition.POS_LIVE_DETAIDLS);
        }
        View weatherInfo = parentView.findViewById(R.id.wc_weather);
        if (isCompact) {
            weatherInfo.setVisibility(View.GONE);
        }

        tmpText = parentView.findViewById(R.id.wc_weather_tmp);
        descText = parentView.findViewById(R.id.wc_weather_desc);
        descWithFeedText = parentView.findViewById(R.id.wc_weather_desc_with_feed);

        tmpMoreText = parentView.findViewById(R.id.wc_tv_tmp_more);
        descMoreText = parentView.findViewById(R.id.wc_weather_desc_more);
        updateTimeText = parentView.findViewById(R.id.wc_tv_update_time);
        tipsText = parentView.findViewById(R.id.wc_weather_tips);
        feedbackText = parentView.findViewById(R.id.wc_weather_feedback);
        feedbackMoreText = parentView.findViewById(R.id.wc_weather_feedback_more);

        // In each holder, the first view receives the formatted reading (the pair's first element)
        // and the second view receives the label (the pair's second element).
        viewHolders = new ArrayList<>();
        viewHolders.add(new WcViewHolder(parentView.findViewById(R.id.textView10), parentView.findViewById(R.id.textView20)));
        viewHolders.add(new WcViewHolder(parentView.findViewById(R.id.textView11), parentView.findViewById(R.id.textView21)));
        viewHolders.add(new WcViewHolder(parentView.findViewById(R.id.textView12), parentView.findViewById(R.id.textView22)));

        viewHolders.add(new WcViewHolder(parentView.findViewById(R.id.textView30), parentView.findViewById(R.id.textView40)));
        viewHolders.add(new WcViewHolder(parentView.findViewById(R.id.textView31), parentView.findViewById(R.id.textView41)));
        viewHolders.add(new WcViewHolder(parentView.findViewById(R.id.textView32), parentView.findViewById(R.id.textView42)));

        normalTopView = parentView.findViewById(R.id.wc_top_normal);
        moreTopView = parentView.findViewById(R.id.wc_top_more_text);

        // Both feedback entries share this instance as their listener; onClick tells them apart by
        // reference identity.
        feedbackText.setOnClickListener(this);
        feedbackMoreText.setOnClickListener(this);
    }

    /**
     * Delegates to UNIT_TEMP so the number follows the user's current temperature unit. The dot
     * flag is passed through unchanged, and every call in this class passes false.
     */
    @NonNull
    private String getTempString(int moTmp, boolean needShowSmallDot) {
        //根据当前的单位设置，获取数值和单位
        return UNIT_TEMP.getValueStringByCurrentUnitTemp(moTmp, needShowSmallDot);
    }

    public void setAdVisible(boolean visible) {
        if (null != adView) {
            adView.applyVisibility(visible);
        }
    }

    /**
     * Uses the ad's top edge in screen coordinates. The ad counts as shown when that edge is above
     * the screen bottom, lower than the title bar height minus the ad height, and the view is
     * VISIBLE. Example: with a 200 px bar and a 150 px ad, the top must exceed 50, so part of the
     * ad extends below the bar. With height 0 (not laid out yet), the lower bound becomes 0.
     */
    public boolean isAdVisibleOnScreen(int totalTitleBarHeight) {
        if (null != adView) {
            int[] pos = new int[2];
            adView.getLocationOnScreen(pos);
            int adHeight = adView.getHeight();
            // 广告顶部在屏幕底部之上，且未被顶部区域完全遮挡
            if (pos[1] < DeviceTool.getScreenHeight() && pos[1] > (adHeight == 0 ? 0 : totalTitleBarHeight - adHeight) && adView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The decision comes from isAdVisibleOnScreen with the same height. Only the hidden branch
     * also calls dispatchCreaterVisibility(false); the shown branch leaves it untouched.
     */
    public void updateAdVisibility(int totalTitleBarHeight) {
        if (adView == null) return;
        if (isAdVisibleOnScreen(totalTitleBarHeight)) {
            adView.refreshShowState(true, true);
        } else {
            adView.refreshShowState(false, true);
            adView.dispatchCreaterVisibility(false);
        }
    }

    /**
     * The area is resolved from MJAreaManager using areaInfo, but the branch below follows
     * weather.isLocation(). mCurrentArea is only used for the non-location title.
     */
    public void bindWeather(Weather weather, AreaInfo areaInfo) {
        AreaInfo mCurrentArea;
        if (areaInfo.isLocation) {
            mCurrentArea = MJAreaManager.getLocationArea();
        } else {
            mCurrentArea = MJAreaManager.getAreaByCityId(areaInfo.cityId);
        }

        // For located weather, the title comes from UIHelper and the description switches to the
        // variant laid out beside the feedback entry. A feedback-entrance show event is logged on
        // every bind.
        if (weather.isLocation()) {
            String locationName = UIHelper.getLocationName(mContext);
            UIHelper.setLocationTitle(titleBar, locationName);
            feedbackText.setVisibility(View.VISIBLE);
            feedbackMoreText.setVisibility(View.VISIBLE);
            descWithFeedText.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);

            EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_ENTRANCE_SHOW, "0");
        } else {
            // If the area manager returns no area for the city id, the title keeps its previous
            // text.
            if (mCurrentArea != null) {
                titleBar.setTitleText(mCurrentArea.cityName);
                titleBar.clearTitleDrawables();
            }
            feedbackText.setVisibility(View.GONE);
            feedbackMoreText.setVisibility(View.GONE);
            descWithFeedText.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);
        }

        if (!isCompact) {
            // The drawable depends on both the condition icon code and whether it is currently
            // daytime.
            weatherIcon.setImageResource(new WeatherDrawableBig(weather.mDetail.mCondition.mIcon).getDrawableId(weather.mDetail.isDay()));

            String desc = weather.mDetail.mCondition.mCondition;
            // A description of four or more characters switches to the alternate top layout, which
            // has its own temperature and description views. Both layouts are filled below, so
            // whichever one is visible is current. For example, a two-character description uses
            // normalTopView.
            if (desc.length() >= 4) {
                normalTopView.setVisibility(View.GONE);
                moreTopView.setVisibility(View.VISIBLE);
            } else {
                normalTopView.setVisibility(View.VISIBLE);
                moreTopView.setVisibility(View.GONE);
            }
            descText.setText(desc);
            descWithFeedText.setText(desc);

            tmpText.setText(getTempString(weather.mDetail.mCondition.mTemperature, false));

            descMoreText.setText(desc);

            tmpMoreText.setText(getTempString(weather.mDetail.mCondition.mTemperature, false));

            // The hour and minute of the observation timestamp, followed by the publish suffix
            // string.
            String updateTime = DateFormatTool.formatHourMinute(weather.mDetail.mTimeStamp) + mContext.getString(R.string.publish);
            updateTimeText.setText(updateTime);

            // mTips is split on the literal "||". Only when there are exactly two parts is the
            // second part shown; for example, "a||b" shows "b". Any other count hides the tips
            // view.
            String[] oneDayTips = weather.mDetail.mCondition.mTips.split("\\|\\|");

            if (oneDayTips.length == 2) {
                String tips = oneDayTips[1];
                tipsText.setText(tips);
            } else {
                tipsText.setVisibility(View.GONE);
            }

            // Ordered (reading, label) pairs; the position in this list decides which cell each
            // pair lands in.
            List<Pair<String, String>> list = new ArrayList<>();

            // 体感
            list.add(new Pair<>(getTempString(weather.mDetail.mCondition.mRealFeel, false) + "°", mContext.getString(R.string.wc_str_tigan)));

            // 湿度
            list.add(new Pair<>(weather.mDetail.mCondition.mHumidity + "%", mContext.getString(R.string.wc_str_shidu)));

            // 紫外线
            list.add(new Pair<>(weather.mDetail.mCondition.mUvi, mContext.getString(R.string.wc_str_ziwaixian)));

            // Wind cell: the reading is the description built from wind level and speeds, and the
            // label slot holds the wind direction rather than a fixed string.
            list.add(new Pair<>(UNIT_SPEED.getWindDescription(String.valueOf(weather.mDetail.mCondition.mWindLevel), weather.mDetail.mCondition.mWindSpeeds), weather.mDetail.mCondition.mWindDir));

            // Pressure stored in short-time preferences; the default of 0 means none is saved.
            Double date = new ShortTimePreferences(mContext).getDouble(ShortTimePreferences.KeyConstant.PRESSURE, (double) 0);
            MJLocation mjLocation = null;
            // Altitude comes from the last stored location of the AMAP source and is read only for
            // a located area.
            if (areaInfo.isLocation) {
                mjLocation = HistoryLocationHelper.getHistoryLocation(weatherIcon.getContext(), MJLocationSource.AMAP_LOCATION);
            }

            // Stored pressure counts only when it is nonzero and the area is located. Altitude
            // counts only when a stored location exists and its altitude is nonzero.
            boolean hasPressureSensor = date != 0 && areaInfo.isLocation;
            boolean hasAltitudeData = areaInfo.isLocation && mjLocation != null && 0 != mjLocation.getAltitude();

            // The four branches give 6, 6, 6 or 5 cells: stored pressure with altitude, forecast
            // pressure with altitude, forecast pressure with stored pressure, or forecast pressure
            // alone. Altitude is rounded to whole metres, so 43.6 becomes "44m".
            if (hasPressureSensor && hasAltitudeData) {
                list.add(new Pair<>(UNIT_PRESSURE.getValueStringByCurrentUnitPressure(date, true), mContext.getString(R.string.wc_str_pressure_current)));
                list.add(new Pair<>(String.valueOf(Math.round(mjLocation.getAltitude())) + "m", mContext.getString(R.string.wc_str_altitude)));
            } else if (!hasPressureSensor && hasAltitudeData) {
                list.add(new Pair<>(UNIT_PRESSURE.getValueStringByCurrentUnitPressure(weather.mDetail.mCondition.mPressure, true), mContext.getString(R.string.wc_str_pressure)));
                list.add(new Pair<>(String.valueOf(Math.round(mjLocation.getAltitude())) + "m", mContext.getString(R.string.wc_str_altitude)));
            } else if (hasPressureSensor && !hasAltitudeData) {
                list.add(new Pair<>(UNIT_PRESSURE.getValueStringByCurrentUnitPressure(weather.mDetail.mCondition.mPressure, true), mContext.getString(R.string.wc_str_pressure)));
                list.add(new Pair<>(UNIT_PRESSURE.getValueStringByCurrentUnitPressure(date, true), mContext.getString(R.string.wc_str_pressure_current)));
            } else {
                list.add(new Pair<>(UNIT_PRESSURE.getValueStringByCurrentUnitPressure(weather.mDetail.mCondition.mPressure, true), mContext.getString(R.string.wc_str_pressure)));
            }

            // Writes only as many cells as there are pairs; with five pairs, the sixth cell keeps
            // whatever text it already had.
            for (int i = 0; i < list.size(); i++) {
                viewHolders.get(i).title.setText(list.get(i).first);
                viewHolders.get(i).value.setText(list.get(i).second);
            }
        }
    }

    /**
     * Requests the banner again with the same listener behaviour and ad position as the
     * constructor; does nothing in compact mode.
     */
    public void loadAd() {
        if (!isCompact){
            MJLogger.log("zdxgdtvideo","  ------  实况详情新广告   ");
            adView.loadAd(new AbsCommonViewVisibleListenerImpl(adView) {

                @Override
                public void onAdViewGone(MojiAdGoneType type) {
                    adView.refreshShowState(false, false);
                }

                @Override
                public void onAdViewVisible() {
                    adView.refreshShowState(true, false);
                }

            }, AdCommonInterface.AdPosition.POS_LIVE_DETAIDLS);
        }
    }

    @Override
    public void onClick(View v) {
        // Either feedback entry opens the correction activity with the CONDITION caller; any other
        // view is ignored.
        if (v == feedbackText || v == feedbackMoreText) {
            WeatherNewCorrectActivity.open(mContext, WeatherNewCorrectActivity.CALLER.CONDITION);
        }
    }

    /**
     * Both views are cast to TextView on construction, so every id passed in must refer to a
     * TextView.
     */
    static class WcViewHolder {
        public TextView title;

        public TextView value;

        WcViewHolder(View t, View v) {
            title = (TextView) t;
            value = (TextView) v;
        }
    }
}
