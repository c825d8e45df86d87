/*
 * Shows a horizontal allergy forecast list with two tabs, five-day and hourly, switched by a radio
 * group. onBindViewData stores the bean and builds the adapter from the week list. It also finds
 * selectedHourIndex by matching the hourly list's first publish time against the area's cached
 * weather hours. setAreaInfo must be called before binding so that both the adapter and that
 * lookup see an area. The tab listener then hands the adapter either the week list with 0 or the
 * bean's hour list with 1, plus selectedHourIndex, and restyles both buttons.
 */
package com.dradenix.mjallergy.viewcontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.mjallergy.adapter.OneItemForcastAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.weatherprovider.data.ForecastHourList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

import pad.aqi.cnemc.com.mjallergymodule.R;

public class AllergyChangeForcastView extends MJViewControl<AllergyMainBean> {
  private RadioButton fiveDayButton;
  private AllergyMainBean mainBean;
  private RadioButton hourButton;
  private List<AllergyMainBean.WeekForecast> weekForecasts;
  private RecyclerView forecastList;
  private OneItemForcastAdapter forecastAdapter;
  /**
   * Index into the area's weather hour list whose predict time equals the first hourly entry's
   * publish time. It stays 0, or keeps the last value found, when nothing matches.
   */
  private int selectedHourIndex = 0;
  private AreaInfo areaInfo;

  public AllergyChangeForcastView(Context context) {
    super(context);
  }

  @Override
  protected int getResLayoutId() {
    return R.layout.view_allergy_forcast_list_layout;
  }

  @Override
  protected void onCreatedView(View rootView) {
    forecastList = (RecyclerView) rootView.findViewById(R.id.forcast_listView);
    RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radio_group);
    // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set below from
    // intrinsic width and minimum height; without them the underline indicator would not show.
    final Drawable drawableIndicator = ContextCompat.getDrawable(getContext(),
        R.drawable.shape_change_allergy_rb);
    if (drawableIndicator != null) {
      drawableIndicator.setBounds(0, 0, drawableIndicator.getIntrinsicWidth(),
          drawableIndicator.getMinimumHeight());
    }
    fiveDayButton = (RadioButton) rootView.findViewById(R.id.rb_five_day);
    // The five-day tab starts with the selected look: underline here, none on the hour button.
    fiveDayButton.setCompoundDrawables(null, null, null, drawableIndicator);
    hourButton = (RadioButton) rootView.findViewById(R.id.rb_24_hour);
    // With only two buttons in the group, the else branch is the hour tab. Each change moves black
    // text and the underline to the checked button and gives the other the second setting color
    // and no drawable.
    group.setOnCheckedChangeListener((group1, checkedId) -> {
      if (checkedId == R.id.rb_five_day) {
        EventManager.getInstance().onEvent(EVENT_TAG.ALLERGY_WEEK_FORECAST_CLICK);
        fiveDayButton.setTextColor(
            ContextCompat.getColor(getContext(), R.color.black));
        fiveDayButton.setCompoundDrawables(null, null, null, drawableIndicator);
        hourButton.setTextColor(
            ContextCompat.getColor(getContext(), R.color.setting_color_second));
        hourButton.setCompoundDrawables(null, null, null, null);
        // weekForecasts is only set during a bind that had more than two week entries; otherwise
        // the adapter keeps whatever it showed before.
        if (weekForecasts != null && !weekForecasts.isEmpty()) {
          forecastAdapter.setData(weekForecasts, 0, selectedHourIndex);
          forecastAdapter.notifyDataSetChanged();
        }
      } else {
        EventManager.getInstance().onEvent(EVENT_TAG.ALLERGY_HOURS_FORECAST_CLICK);
        fiveDayButton.setTextColor(
            ContextCompat.getColor(getContext(), R.color.setting_color_second));
        fiveDayButton.setCompoundDrawables(null, null, null, null);
        hourButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        hourButton.setCompoundDrawables(null, null, null, drawableIndicator);
        // Reads the hour list straight from the stored bean, so this tab shows nothing until a
        // bind has happened.
        if (forecastAdapter != null && mainBean != null
            && mainBean.mHourForecast != null
            && !mainBean.mHourForecast.isEmpty()) {
          forecastAdapter.setData(mainBean.mHourForecast, 1,
              selectedHourIndex);
          forecastAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  protected void onBindViewData(AllergyMainBean allergyMainBean) {
    //处理数据为空的情况；
    if (allergyMainBean == null) {
      return;
    }
    mainBean = allergyMainBean;
    //处理数据；
    List<AllergyMainBean.WeekForecast> mWeekForecast = allergyMainBean.mWeekForecast;
    // The adapter is only created here, so with two or fewer week entries it stays null and the
    // list stays empty on both tabs.
    if (mWeekForecast != null && mWeekForecast.size() > 2) {
      weekForecasts = allergyMainBean.mWeekForecast;
      // Removes the first two entries in place from the bean's own list. For example, 7 entries
      // leave 5, starting from the third.
      weekForecasts.remove(0);
      weekForecasts.remove(0);
      //拿到布局管理器，设置即可；
      LinearLayoutManager layoutManager = new LinearLayoutManager(AppDelegate.getAppContext());
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      forecastList.setLayoutManager(layoutManager);
      forecastAdapter = new OneItemForcastAdapter(getContext(), weekForecasts, areaInfo);
      forecastList.setAdapter(forecastAdapter);
    }
    List<AllergyMainBean.HourForecast> mHourForecast = allergyMainBean.mHourForecast;
    //由于有可能没有24小时天气预报，需做非空判断
    if (mHourForecast != null && mHourForecast.size() > 0) {
      // The 1000L factor keeps the product a long, scaled to the unit compared against
      // mPredictTime. A value such as 1,700,000,000 times 1000 would not fit in an int.
      long time = allergyMainBean.mHourForecast.get(0).pub_time * 1000L;
      // These early returns only skip the hour-index lookup; mainBean and the week adapter are
      // already set by this point.
      if (areaInfo == null) {
        return;
      }
      Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
      if (weather == null) {
        return;
      }
      if (weather.mDetail.mForecastHourList.mForecastHour == null) {
        return;
      }
      if (weather.mDetail.mForecastHourList.mForecastHour.size() > 0) {
        int size = weather.mDetail.mForecastHourList.mForecastHour.size();
        // The first matching predict time wins. If none matches, selectedHourIndex keeps its
        // previous value.
        for (int i = 0; i < size; i++) {
          if (time ==
              weather.mDetail.mForecastHourList.mForecastHour.get(i).mPredictTime) {
            selectedHourIndex = i;
            break;
          }
        }
      }
    }
  }

  public void setAreaInfo(AreaInfo areaInfo) {
    this.areaInfo = areaInfo;
  }
}
