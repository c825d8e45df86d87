/*
 * Builds the remote views for a black-themed 4x2 home-screen weather widget on top of
 * ViewRemoteViews, filling it from the current Weather that WeatherRepeater returns. updateView is
 * the entry point. It first calls deleteSetting to swap the setting panel back out, which also
 * rebinds every click target through setHotspotAction. It then picks one of three layouts: full
 * weather data, the first-run layout when no areas exist, or a network, server or location error
 * message. refreshSetting goes the other way, hiding the weather layout and inflating the setting
 * panel, and then rebinds the click targets as well.
 */
package com.dradenix.appwidget.original;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.AlertInfo;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;

import java.util.List;

public class BlackViewRemoteViews4X2 extends ViewRemoteViews {

    public BlackViewRemoteViews4X2(Context context) {
        // Binds this view set to the black 4x2 layout and to CMojiWidget4x2, which the superclass
        // receives together with the layout.
        super(context, R.layout.widget4x2_view_black, CMojiWidget4x2.class);
    }

    /**
     * 显示天气布局并移除设置布局
     */
    public void deleteSetting(Context context) {
        // Counterpart of refreshSetting: the weather layout is shown again and the setting panel
        // is emptied rather than hidden.
        setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
        removeAllViews(R.id.ll_widget_setting);
        // Click bindings are reapplied after the layout swap, so both layouts keep working hot
        // areas.
        setHotspotAction(context);
    }

    /**
     * Widget设置布局
     *
     * @param context
     */
    public void refreshSetting(Context context) {
        // Hides the weather layout so that only the setting panel is visible.
        setViewVisibility(R.id.rl_weather_widget, View.GONE);
        // RemoteViews actions accumulate, so clearing first keeps repeated calls from stacking
        // several copies of the setting panel.
        removeAllViews(R.id.ll_widget_setting);
        addView(R.id.ll_widget_setting, new RemoteViews(context.getPackageName(), R.layout.widget_4x2_setting));
        setHotspotAction(context);
    }

    /**
     * 添加天气预警数据
     */
    private void addWeatherAlertView(AlertList alertList, Context context) {
        // A null list and an empty list are treated the same way: the whole alert row is hidden.
        if (alertList == null) {
            setViewVisibility(R.id.ll_weather_alert, View.GONE);
            return;
        }
        List<AlertList.Alert> alertArray = alertList.mAlert;
        if (alertArray == null || alertArray.isEmpty()) {
            setViewVisibility(R.id.ll_weather_alert, View.GONE);
        } else {
            setViewVisibility(R.id.ll_weather_alert, View.VISIBLE);
            // Old alert badges are removed first, so each update shows only the current alerts and
            // not the alerts of every earlier update as well.
            removeAllViews(R.id.ll_weather_alert);
            for (int i = 0; i < alertArray.size(); i++) {
                AlertList.Alert alert = alertArray.get(i);
                RemoteViews rv_weather_alert = new RemoteViews(context.getPackageName(), R.layout.widget_weather_alert);
                if (alert != null) {
                    // The icon field is a numeric string; a value that is not numeric makes
                    // parseInt throw NumberFormatException, and that escapes updateView.
                    AlertInfo alertInfo = new AlertInfo(Integer.parseInt(alert.mIcon), alert.mName);
                    rv_weather_alert.setImageViewResource(R.id.iv_bg, alertInfo.bgColor);
                    rv_weather_alert.setImageViewResource(R.id.iv_weather_alert, alertInfo.drawableId);
                    // One small badge layout is added per alert, in list order, each showing the
                    // background colour and icon taken from AlertInfo.
                    addView(R.id.ll_weather_alert, rv_weather_alert);
                } else {
                    // A null entry hides the entire alert row, including any badges already added
                    // for earlier entries in the list.
                    setViewVisibility(R.id.ll_weather_alert, View.GONE);
                }
            }
        }
    }

    private void updateDate(final Context context) {
        // The weekday is used directly as an index into the day_week string array, so it must fall
        // within that array's bounds.
        final int weekday = DateFormatTool.getCurrentWeekday();
        setTextViewText(R.id.tv_week, context.getResources().getStringArray(R.array.day_week)[weekday]);
    }

    /**
     * 刷新时设置刷新动画
     */
    private void refreshRotate(final Context context) {
        // Replaces whatever is in the refresh area with the rotating-refresh layout; clearing
        // first keeps only one spinner present.
        removeAllViews(R.id.rl_refersh);
        addView(R.id.rl_refersh, new RemoteViews(context.getPackageName(), R.layout.refersh_white_rotate_balck));
    }

    /**
     * 设置各热区的点击事件
     *
     * @param context
     */
    @Override
    public void setHotspotAction(final Context context) {
        // Every PendingIntent here uses request code 42 and FLAG_UPDATE_CURRENT. Extras are
        // ignored when PendingIntents are matched, so only the distinct action strings (package
        // name plus EHotspotPosition suffix) stop the intents from overwriting one another. A new
        // hot area therefore needs its own suffix.
        final String packageName = context.getPackageName();
        PendingIntent pi_update_weather;
        PendingIntent pi_change_city;
        PendingIntent pi_weather_alert;
        Intent update_weather = new Intent(context, HotSpotService.class);
        Intent open_app = new Intent(context, HotSpotService.class);
        Intent weather_alert = new Intent(context, HotSpotService.class);
        Intent short_weekday = new Intent(context, HotSpotService.class);
        Intent voice_wake = new Intent(context, HotSpotService.class);
        Intent daily_detail = new Intent(context, HotSpotService.class);
        Intent change_city = new Intent(context, HotSpotService.class);

        open_app.setAction(packageName + EHotspotPosition.OPEN_APP.mActionSuffix);
        // Every intent carries widgetsize 42, so HotSpotService can tell that the tap came from
        // the 4x2 widget.
        open_app.putExtra("widgetsize", 42);
        short_weekday.setAction(packageName + EHotspotPosition.SHORT_FORECAST.mActionSuffix);
        short_weekday.putExtra("widgetsize", 42);
        voice_wake.setAction(packageName + EHotspotPosition.VOICE_ALARM.mActionSuffix);
        voice_wake.putExtra("widgetsize", 42);
        daily_detail.setAction(packageName + EHotspotPosition.DAILY_DETAIL.mActionSuffix);
        daily_detail.putExtra("widgetsize", 42);
        // The daily-detail intent is the only one that also carries an index, set to 1.
        daily_detail.putExtra("index", 1);

        update_weather.setAction(packageName + EHotspotPosition.UPDATE_WEATHER.mActionSuffix);
        update_weather.putExtra("widgetsize", 42);

        change_city.setAction(packageName + EHotspotPosition.CHANGE_CITY.mActionSuffix);
        change_city.putExtra("widgetsize", 42);

        weather_alert.setAction(packageName + EHotspotPosition.WEATHER_ALERT.mActionSuffix);
        weather_alert.putExtra("widgetsize", 42);

        PendingIntent pi_open_app = getSupportPendingIntent(context, 42, open_app, PendingIntent.FLAG_UPDATE_CURRENT);
        // The icon, the temperature, the description and the first-run layout all share one intent
        // that opens the app.
        setOnClickPendingIntent(R.id.iv_weather_icon, pi_open_app);
        setOnClickPendingIntent(R.id.tv_temp, pi_open_app);
        setOnClickPendingIntent(R.id.tv_weather_des, pi_open_app);
        setOnClickPendingIntent(R.id.il_first_back_4x2, pi_open_app);

        // This variable is used twice. At this point it holds the voice-alarm intent, which is
        // bound to the clock. It is reassigned further down to the real update-weather intent for
        // the update area.
        pi_update_weather = getSupportPendingIntent(context, 42, voice_wake, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tc_widget_time, pi_update_weather);
        // 短期天气

        PendingIntent pi_short_weather = getSupportPendingIntent(context, 42, short_weekday, PendingIntent.FLAG_UPDATE_CURRENT);
        // A tap on the short-forecast text sends the short-forecast action to HotSpotService.
        setOnClickPendingIntent(R.id.tv_short_weather, pi_short_weather);
        // 天气日程
        PendingIntent pi_daily_detail = getSupportPendingIntent(context, 42, daily_detail, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.tv_month, pi_daily_detail);
        // The month and the weekday text both open the daily detail.
        setOnClickPendingIntent(R.id.tv_week, pi_daily_detail);

        // 手动更新
        pi_update_weather = getSupportPendingIntent(context, 42, update_weather, PendingIntent.FLAG_UPDATE_CURRENT);

        // 切换城市
        pi_change_city = getSupportPendingIntent(context, 42, change_city, PendingIntent.FLAG_UPDATE_CURRENT);
        // The city area sends the change-city action.
        setOnClickPendingIntent(R.id.rl_widget_city, pi_change_city);

        pi_weather_alert = getSupportPendingIntent(context, 42, weather_alert, PendingIntent.FLAG_UPDATE_CURRENT);
        // The whole alert row is a single tap target, whatever number of alert badges it holds.
        setOnClickPendingIntent(R.id.ll_weather_alert, pi_weather_alert);

        // These intents serve the targets inside the setting panel, whose ids (ll_1_1 through
        // ll_3_4) each get their own action suffix. They are bound on every call, including when
        // the panel is not inflated.
        Intent widget_setting_11 = new Intent(context, HotSpotService.class);
        Intent widget_setting_12 = new Intent(context, HotSpotService.class);
        Intent widget_setting_13 = new Intent(context, HotSpotService.class);
        Intent widget_setting_14 = new Intent(context, HotSpotService.class);
        Intent widget_setting_31 = new Intent(context, HotSpotService.class);
        Intent widget_setting_34 = new Intent(context, HotSpotService.class);
        Intent widget_setting = new Intent(context, HotSpotService.class);

        widget_setting_11.setAction(packageName + EHotspotPosition.WIDGET_SETTING_11.mActionSuffix);
        widget_setting_11.putExtra("widgetsize", 42);
        widget_setting_12.setAction(packageName + EHotspotPosition.WIDGET_SETTING_12.mActionSuffix);
        widget_setting_12.putExtra("widgetsize", 42);
        widget_setting_13.setAction(packageName + EHotspotPosition.WIDGET_SETTING_13.mActionSuffix);
        widget_setting_13.putExtra("widgetsize", 42);
        widget_setting_14.setAction(packageName + EHotspotPosition.WIDGET_SETTING_14.mActionSuffix);
        widget_setting_14.putExtra("widgetsize", 42);
        widget_setting_31.setAction(packageName + EHotspotPosition.WIDGET_SETTING_31.mActionSuffix);
        widget_setting_31.putExtra("widgetsize", 42);
        widget_setting_34.setAction(packageName + EHotspotPosition.WIDGET_SETTING_34.mActionSuffix);
        widget_setting_34.putExtra("widgetsize", 42);
        widget_setting.setAction(packageName + EHotspotPosition.WIDGET_SETTING.mActionSuffix);
        widget_setting.putExtra("widgetsize", 42);

        PendingIntent pi_widget_setting_11 = getSupportPendingIntent(context, 42, widget_setting_11, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_1, pi_widget_setting_11);

        PendingIntent pi_widget_setting_12 = getSupportPendingIntent(context, 42, widget_setting_12, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_2, pi_widget_setting_12);

        PendingIntent pi_widget_setting_13 = getSupportPendingIntent(context, 42, widget_setting_13, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_3, pi_widget_setting_13);

        PendingIntent pi_widget_setting_14 = getSupportPendingIntent(context, 42, widget_setting_14, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_1_4, pi_widget_setting_14);

        PendingIntent pi_widget_setting_31 = getSupportPendingIntent(context, 42, widget_setting_31, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_3_1, pi_widget_setting_31);

        PendingIntent pi_widget_setting_34 = getSupportPendingIntent(context, 42, widget_setting_34, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.ll_3_4, pi_widget_setting_34);

        PendingIntent pi_widget_setting = getSupportPendingIntent(context, 42, widget_setting, PendingIntent.FLAG_UPDATE_CURRENT);
        // The settings icon opens the general widget-setting action, separate from the grid cells
        // above.
        setOnClickPendingIntent(R.id.iv_content_setting, pi_widget_setting);
        // The update area sends the update-weather action.
        setOnClickPendingIntent(R.id.rl_widget_update, pi_update_weather);

    }

    @Override
    public void updateView(final Context context) {
        // deleteSetting runs before any data is read, so a widget left in setting mode goes back
        // to the weather layout even when the data turns out to be missing.
        deleteSetting(context);
        // A new WeatherRepeater is created on every update, and it supplies both the current
        // weather and the area count used below.
        WeatherRepeater widgetHelper = new WeatherRepeater();
        final Weather currentWeather = widgetHelper.getCurrentWeather();
        // When checkData rejects the weather, the area count decides the fallback: zero areas
        // shows the first-run layout, any other count shows an error.
        if (checkData(context, currentWeather)) {
            setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
            setViewVisibility(R.id.il_first_back_4x2, View.GONE);

            // A missing detail or condition returns early, so the later fields (short description,
            // alerts, update time, weekday) keep their previous values.
            Detail detail = currentWeather.mDetail;
            if (detail == null) {
                return;
            }
            Condition cCondition = detail.mCondition;

            // For a located city the location marker is shown; for other cities it is hidden.
            if (currentWeather.isLocation()) {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_local_icon_red);
            } else {
                setViewVisibility(R.id.iv_city_icon, View.GONE);
            }

            // While offline, the city name is replaced by a warning icon and a network-error text,
            // even though cached weather is still shown below it.
            if (DeviceTool.isNetworkAvailable()) {// 检查网络连接
                // An empty city name leaves the previous text in place instead of blanking it.
                if (!TextUtils.isEmpty(detail.mCityName)) {
                    setTextViewText(R.id.tv_city_name, detail.mCityName);
                }
            } else {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
            }
            if (cCondition == null) {
                return;
            }
            if (!TextUtils.isEmpty(cCondition.mCondition)) {
                setTextViewText(R.id.tv_weather_des, cCondition.mCondition);
            }

            // Icon code 44 leaves the weather icon unchanged.
            if (cCondition.mIcon != 44) {
                // Day or night is decided by whether the current time lies between sunrise and
                // sunset, and that choice selects the day or night variant of the icon.
                boolean isDay = DateFormatTool.isInRange(cCondition.mSunRise, cCondition.mSunSet,
                        System.currentTimeMillis());
                WeatherDrawable infoIcon = new WeatherDrawable(cCondition.mIcon);
                setImageViewResource(R.id.iv_weather_icon, infoIcon.getDrawableId(isDay));
            }

            // -100 表示无效温度
            if (cCondition.mTemperature != -100) {
                WeatherTemperature temperature = new WeatherTemperature(cCondition.mTemperature);
                // The converted temperature gets a degree sign; for example, a value of 23 is
                // shown as "23°".
                setTextViewText(R.id.tv_temp, temperature.getTemperature() + "°");
            }
            // These helpers come from the superclass and run only after the icon and temperature
            // steps, which means only when both detail and condition are present.
            updateShortDesp(context, currentWeather);
            addWeatherAlertView(detail.mAlertList, context);
            updateWeatherTime(context, currentWeather);
            updateDate(context);
        } else if (widgetHelper.getAreaCount() == 0) {
            // With no areas configured, the weather layout is replaced by the first-run layout,
            // and tapping that layout opens the app.
            setViewVisibility(R.id.rl_weather_widget, View.GONE);
            setViewVisibility(R.id.il_first_back_4x2, View.VISIBLE);
        } else {
            updateDate(context);
            setViewVisibility(R.id.rl_weather_widget, View.VISIBLE);
            setViewVisibility(R.id.il_first_back_4x2, View.GONE);
            // Every error path shows the warning icon. The text says location failure when the
            // current area is located, server failure when the network is up otherwise, and
            // network failure when offline.
            if (DeviceTool.isNetworkAvailable()) {
                AreaInfo mCurrentInfo = MJAreaManager.getCurrentArea();
                // A null current area is treated as a non-located area and falls through to the
                // server-error message.
                if (mCurrentInfo != null&& mCurrentInfo.isLocation) {
                    setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                    setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                    setTextViewText(R.id.tv_city_name, context.getString(R.string.location_error));
                } else {
                    setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                    setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                    setTextViewText(R.id.tv_city_name,context.getString(R.string.widget_server_error));
                }
            } else {
                setViewVisibility(R.id.iv_city_icon, View.VISIBLE);
                setImageViewResource(R.id.iv_city_icon, R.drawable.widget_warn);
                setTextViewText(R.id.tv_city_name, context.getString(R.string.widget_network_error));
            }
        }
    }

    /**
     * No background layers are changed, so the background stays as the black layout defines it.
     */
    @Override
    protected void updateBackgraoundLayer(Context context) {
    }

}
