/*
 * Feeds a ListView of saved areas. Each row pairs the AreaInfo and the Weather at the same index
 * and shows the name, alert badge, weather icon, temperature text and notification button. getView
 * inflates or reuses a row, then bindItemView runs the delete-state, alert, name, icon,
 * temperature, style and notification steps in that order, and later steps override visibilities
 * set by earlier ones. In edit mode a handle on each row swings a delete button open with shared
 * rotate and fade animations. itemStates records which rows are open, and pendingTag keeps at most
 * one open row, sending the previous one to the activity's handler. Edit mode, selection and
 * notification area are set from outside and take effect on the next rebind.
 */
package com.garvenia.area.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.entity.ITEM_TYPE;
import com.dradenix.base.AlertInfo;
import com.dradenix.base.WeatherDrawableGray;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.garvenia.area.AreaManageActivity;
import com.garvenia.area.R;
import com.garvenia.area.view.ListViewItemTag;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class CityAdapter extends BaseAdapter {
    /**
     * Static, so one click timestamp is shared by every adapter instance. It starts at 0, so the
     * first throttled click always passes.
     */
    private static long lastClickTime;

    private String logTag = CityAdapter.class.getSimpleName();
    private Context context;

    /**
     * Position of the highlighted row, or -1 for none. bindItemStyle sets it when a bound row
     * matches selectedInfo, and later binds compare against it.
     */
    private int selectedPosition = -1;
    private boolean editMode;
    /**
     * Tag of the one row whose delete button is currently open, or null. Opening another row first
     * reports this one to the handler.
     */
    public ListViewItemTag pendingTag;
    private RotateAnimation rotateShowAnim = null;
    private RotateAnimation rotateHideAnim = null;
    private RotateAnimation rotateNegativeAnim = null;
    private boolean nonCnLanguage;
    private AlphaAnimation fadeInAnim = null;
    private AlphaAnimation fadeOutAnim = null;
    /**
     * Open (true) or closed (false) delete state per row, keyed by the string tag.getId() +
     * tag.getKey(). Keeping it here rather than in the views lets the state survive view
     * recycling.
     */
    private final Hashtable<String, Boolean> itemStates = new Hashtable<>();
    /**
     * Indexed by the same position as weathers, so the two lists must stay parallel and areaInfos
     * at least as long as weathers.
     */
    private List<AreaInfo> areaInfos;
    private List<Weather> weathers;
    private AreaInfo selectedInfo;
    private AreaManageActivity.AreaManagerHandler managerHandler;
    private OnSetNotificationListener notificationListener;
    private AreaInfo notificationArea = null;
    /**
     * Language and temperature unit are read once here, so settings changed later are not
     * reflected until a new adapter is built.
     */
    private final UNIT_TEMP tempUnit;

    /**
     * Scratch value overwritten on every bind that needs a weather icon; no state is carried
     * between rows.
     */
    private WeatherDrawableGray grayIcon;

    public CityAdapter(Context context, List<Weather> weathers, List<AreaInfo> areaInfos, AreaManageActivity.AreaManagerHandler oHandler, OnSetNotificationListener notificationListener) {
        this.context = context;
        this.weathers = weathers;
        this.areaInfos = areaInfos;
        this.managerHandler = oHandler;
        this.notificationListener = notificationListener;
        // Must run before any row is bound, because the delete handle's click path starts these
        // shared animation objects.
        initAnimations();

        nonCnLanguage = SettingCenter.getInstance().getLanguage() != ELanguage.CN;
        tempUnit = SettingCenter.getInstance().getUnitTemp();
    }

    /**
     * Builds the temperature text from the second forecast day and the current condition. -274 and
     * 100 are the low and high sentinels and -100 the current-temperature sentinel. When both
     * forecast values are real the text is high + "/" + low; otherwise the current temperature is
     * shown alone, or the no_data string if that is missing too. With only one forecast day the
     * sentinels survive and the current temperature is used.
     */
    private void bindTempRange(ViewHolder holder, Weather weather) {
        String lowTemp = "--";
        String highTemp = "--";
        //找出第二天的温度
        int low = -274;
        int high = 100;
        ForecastDayList.ForecastDay forecastDayList = null;
        List<ForecastDayList.ForecastDay> forecastDays = weather.mDetail.mForecastDayList.mForecastDay;

        if (forecastDays.size() > 1) {
            forecastDayList = forecastDays.get(1);
        }
        if (forecastDayList != null) {
            low = getLowTemp(forecastDayList);
            high = getHighTemp(forecastDayList);
        }
        if (low != -274) {
            lowTemp = UNIT_TEMP.getValueStringByCurrentUnitTemp(low, true, tempUnit);
        }
        if (high != 100) {
            highTemp = UNIT_TEMP.getValueStringByCurrentUnitTemp(high, false, tempUnit);
        }
        String temp = "--";
        Condition condition = weather.mDetail.mCondition;
        if (condition.mTemperature != -100) {
            temp = UNIT_TEMP.getValueStringByCurrentUnitTemp(condition.mTemperature, true, tempUnit);
        }
        if (lowTemp.equals("--") || highTemp.equals("--")) {
            if (temp.equals("--")) {
                holder.tempRange.setText(context.getResources().getString(R.string.no_data));

            } else {
                holder.tempRange.setText(temp);
            }
        } else {
            holder.tempRange.setText(highTemp + "/" + lowTemp);
        }

    }

    /**
     * Picks the day or night variant of the gray icon for the condition code, then tints it white.
     * Exceptions thrown here are caught by bindItemView, which falls back to a no-data icon.
     */
    private void bindWeatherIcon(int position, ViewHolder holder, Weather weather) {

        Condition condition = weathers.get(position).mDetail.mCondition;
        boolean sunrise = isDaytime(condition.mSunRise, condition.mSunSet, weathers.get(position).mDetail.getTimeZone());
        grayIcon = new WeatherDrawableGray(weather.mDetail.mCondition.mIcon);
        Drawable whiteDrawable = getWhiteTintedDrawable(grayIcon.getDrawableId(sunrise));
        holder.weatherIcon.setImageDrawable(whiteDrawable);
    }

    /**
     * Throttles taps to one per 500 ms across the whole app process, because the timestamp is
     * static.
     */
    public static boolean isClickAllowed() {
        return isIntervalElapsed(500);
    }

    /**
     * Returns true and records the new time only when more than intervalMillis have passed.
     * Example with 500: last 1000, now 1400 gives 400, so false and the timestamp stays 1000; at
     * 1600 the gap is 600, so true and the timestamp becomes 1600. Math.abs lets a clock that
     * jumped back by more than the interval pass too.
     */
    public static boolean isIntervalElapsed(long intervalMillis) {
        if (Math.abs(System.currentTimeMillis() - lastClickTime) > intervalMillis) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @NonNull
    private View createOrBindView(int position, View convertView, ITEM_TYPE type) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = RelativeLayout.inflate(this.context, R.layout.list_item_city, null);
            holder.layout = (RelativeLayout) convertView;
            holder.alarmIcon = convertView.findViewById(R.id.iv_alarm_icon);
            holder.itemNameLayout = convertView.findViewById(R.id.item_city_name_layout);
            holder.deleteHandle = convertView.findViewById(R.id.item_city_name_handle);
            holder.deleteButton = convertView.findViewById(R.id.item_delete_button);
            holder.cityName = convertView.findViewById(R.id.item_city_name);
            holder.footPrint = convertView.findViewById(R.id.iv_foot_print);
            holder.tempRange = convertView.findViewById(R.id.item_temp_range);
            holder.weatherIcon = convertView.findViewById(R.id.item_weather_icon_in);
            holder.dragFeed = convertView.findViewById(R.id.btn_drag_feed);
            holder.subName = convertView.findViewById(R.id.item_sub_name);
            holder.notification = convertView.findViewById(R.id.item_notification);
            holder.weatherNotification = convertView.findViewById(R.id.item_city_weather_notification);
            holder.lastLine=convertView.findViewById(R.id.last_line);
            convertView.setTag(R.id.item_city_name_handle, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.item_city_name_handle);
            // A recycled row resets its face image to the default before rebinding so the previous
            // row's picture does not linger.
            if (holder.faceImage != null) {
                holder.faceImage.setImageResource(R.drawable.city_mgr_default_face);
            }
        }
        bindItemView(position, convertView, type, holder);
        return convertView;
    }

    @DrawableRes
    private int getAlertIconRes(String text) {
        int iconRes = R.drawable.weather_alert_icon_blue_rect;
        if (!text.contains("蓝色")) {
            if (text.contains("黄色")) {
                iconRes = R.drawable.weather_alert_icon_yellow_rect;
            } else if (text.contains("橙色")) {
                iconRes = R.drawable.weather_alert_icon_orange_rect;
            } else if (text.contains("红色")) {
                iconRes = R.drawable.weather_alert_icon_red_rect;
            } else if (text.contains("白色")) {
                iconRes = R.drawable.weather_alert_icon_white_rect;
            } else if (text.contains("黑色")) {
                iconRes = R.drawable.weather_alert_icon_black_rect;
            } else if (text.contains("绿色")) {
                iconRes = R.drawable.weather_alert_icon_green_rect;
            } else if (text.contains("紫色")) {
                iconRes = R.drawable.weather_alert_icon_purple_rect;
            }
        }
        return iconRes;
    }

    /**
     * Returns the forecast high, or the sentinel 100 if reading it throws; the exception is only
     * logged.
     */
    private int getHighTemp(ForecastDayList.ForecastDay forecastDay) {
        int highTemperature = 100;
        try {
            highTemperature = forecastDay.mTemperatureHigh;

        } catch (Exception e) {
            MJLogger.e(logTag, e);
        }

        return highTemperature;
    }

    /**
     * Returns the forecast low, or the sentinel -274 if reading it throws.
     */
    private int getLowTemp(ForecastDayList.ForecastDay forecastDay) {
        int lowTemperature = -274;
        try {
            lowTemperature = forecastDay.mTemperatureLow;
        } catch (Exception e) {
            MJLogger.e(logTag, e);

        }

        return lowTemperature;
    }

    private Drawable tintDrawable(Drawable origDrawable, @ColorRes int colorId) {
        // mutate gives the wrapped drawable its own state, so tinting it does not change other
        // users of the same resource.
        Drawable tintedDrawable = DrawableCompat.wrap(origDrawable).mutate();
        DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(context, colorId));
        return tintedDrawable;
    }

    private Drawable getWhiteTintedDrawable(@DrawableRes int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        return tintDrawable(drawable, R.color.white);
    }

    /**
     * All four rotations pivot on the view's centre and all animations run 300 ms. fillAfter keeps
     * the end angle or alpha until the end listener swaps in a static image and clears the
     * animation.
     */
    private void initAnimations() {
        rotateShowAnim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateShowAnim.setFillEnabled(true);
        rotateShowAnim.setFillAfter(true);
        rotateShowAnim.setDuration(300);

        fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setFillEnabled(true);
        fadeInAnim.setFillAfter(true);
        fadeInAnim.setDuration(300);

        rotateHideAnim = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateHideAnim.setFillEnabled(true);
        rotateHideAnim.setFillBefore(true);
        rotateHideAnim.setFillAfter(true);
        rotateHideAnim.setDuration(300);

        rotateNegativeAnim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateNegativeAnim.setFillEnabled(true);
        rotateNegativeAnim.setFillBefore(true);
        rotateNegativeAnim.setFillAfter(true);
        rotateNegativeAnim.setDuration(300);

        fadeOutAnim = new AlphaAnimation(1f, 0f);
        fadeOutAnim.setFillEnabled(true);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setDuration(300);
    }

    /**
     * Shows the alert badge from the first alert only. The background color comes from its name;
     * the foreground is the alert's own icon when it is the sole alert, or the generic dw00 image
     * when several exist. alert.mIcon must be numeric for parseInt, and a show event is logged on
     * every bind of a row with alerts.
     */
    private void bindAlert(Weather weather, ViewHolder holder) {
        List<AlertList.Alert> alertList = weather.mDetail.mAlertList.mAlert;
        if (alertList.size() != 0) {
            holder.alarmIcon.setVisibility(View.VISIBLE);

            AlertList.Alert alert = alertList.get(0);
            AlertInfo alertInfo = new AlertInfo(Integer.parseInt(alert.mIcon), alert.mName);
            holder.alarmIcon.setBackgroundResource(getAlertIconRes(alert.mName));
            if (alertList.size() == 1) {
                holder.alarmIcon.setImageResource(alertInfo.drawableId);
            } else {
                holder.alarmIcon.setImageResource(R.drawable.dw00);
            }

            EventManager.getInstance().logEvent(EVENT_TAG.WEATHER_DISASTER_SHOW);
        } else {
            holder.alarmIcon.setVisibility(View.GONE);
        }
    }

    private void bindItemStyle(int position, ViewHolder holder, AreaInfo cityInfo) {
        //判断是否选中
        if (selectedInfo != null && selectedInfo.cityId == cityInfo.cityId&&selectedInfo.isLocation==cityInfo.isLocation) {
            selectedPosition = position;
        }
        if (selectedPosition == position) {
            holder.layout.setBackgroundResource(R.drawable.city_selected_bkg);
        } else {
            holder.layout.setBackgroundResource(R.drawable.city_normal_bkg);
        }
        //编辑模式
        if (!editMode) {
            holder.notification.setVisibility(View.GONE);
            // Padding is 16 dp converted to pixels; for example density 3.0 gives 48 px, and the
            // edit-mode 6 dp below gives 18 px.
            holder.itemNameLayout.setPadding(Math.round(DeviceTool.getScreenDensity() * 16F), 0, 0, 0);
            holder.dragFeed.setVisibility(View.GONE);
            holder.tempRange.setVisibility(View.VISIBLE);
        } else {
            // In edit mode this background may be overridden again by bindNotification, which runs
            // after this method.
            if (selectedPosition == position) {
                holder.notification.setBackgroundResource(R.drawable.notification_btn_selected);
            } else {
                holder.notification.setBackgroundResource(R.drawable.notification_btn_normal);
            }
            holder.tempRange.setVisibility(View.GONE);
            // Reads the visibility bindDeleteState just set: an open delete button hides the drag
            // handle. Location rows get INVISIBLE rather than GONE, so they cannot be dragged but
            // keep the same layout width.
            if (holder.deleteButton.getVisibility() == View.VISIBLE) {
                holder.dragFeed.setVisibility(View.GONE);
            } else if (!cityInfo.isLocation) {
                holder.dragFeed.setVisibility(View.VISIBLE);
            } else {
                holder.dragFeed.setVisibility(View.INVISIBLE);
            }

            holder.itemNameLayout.setPadding(Math.round(DeviceTool.getScreenDensity() * 6F), 0, 0, 0);

        }
    }

    /**
     * Binding order matters: bindDeleteState sets delete, notification and temperature visibility
     * first, then bindItemStyle and bindNotification override them for the current mode.
     */
    private void bindItemView(int position, View layout, ITEM_TYPE type, ViewHolder holder) {
        final ListViewItemTag tag = createItemTag(type, position);
        layout.setTag(tag);
        // The delete handle's click listener finds its row through this tag, because the handle
        // itself has no other path back to the row view.
        holder.deleteHandle.setTag(R.id.item_delete_button, layout);
        Weather weather = weathers.get(position);
        AreaInfo cityInfo = areaInfos.get(position);
        bindDeleteState(tag, holder, cityInfo);
        if (cityInfo.isFootStep) {
            holder.footPrint.setVisibility(View.VISIBLE);
        } else {
            holder.footPrint.setVisibility(View.GONE);
        }
       // The divider is hidden only under the last row.
       if(position==areaInfos.size()-1){
          holder.lastLine.setVisibility(View.GONE);
       }else {
           holder.lastLine.setVisibility(View.VISIBLE);
       }
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.drag_sort_listview_drag);
        if (weather != null && weather.mDetail != null) {
            bindAlert(weather, holder);
            holder.cityName.setTextColor(ContextCompat.getColor(context, R.color.white));
            Drawable locDrawable = tintDrawable(ContextCompat.getDrawable(context, R.drawable.city_item_location), R.color.white);
            holder.cityName.setCompoundDrawablesWithIntrinsicBounds(null, null, cityInfo.isLocation ? locDrawable : null, null);

            // Located rows with a street name differ by language. Non-Chinese languages show only
            // the city name, replacing the placeholder name with the city name from the provider's
            // weather when one exists. Chinese shows the street as the main line and the city as a
            // second line.
            if (weather.isLocation() && !TextUtils.isEmpty(cityInfo.streetName)) {
                if (nonCnLanguage) {
                    holder.cityName.setVisibility(View.VISIBLE);
                    holder.subName.setVisibility(View.GONE);
                    String showCityName = cityInfo.cityName;
                    //当定位失败的时候读取天气中的CityName
                    if ("定位".equals(showCityName)) {
                        Weather avilableWeather = WeatherProvider.getInstance().getWeather(cityInfo);
                        if (avilableWeather != null && avilableWeather.mDetail != null) {
                            if (!TextUtils.isEmpty(avilableWeather.mDetail.mCityName)) {
                                showCityName = avilableWeather.mDetail.mCityName;
                            }
                        }
                    }
                    holder.cityName.setText(showCityName);
                } else {
                    holder.cityName.setText(cityInfo.streetName);
                    holder.subName.setVisibility(View.VISIBLE);
                    holder.subName.setText(cityInfo.cityName);
                }
            } else {
                holder.subName.setVisibility(View.GONE);
                holder.cityName.setText(cityInfo.cityName);
            }

            // If icon or temperature binding throws, the row falls back to the gray icon for code
            // 999, the no_data text and the plain city name, which also replaces any street name
            // set above.
            try {
                bindWeatherIcon(position, holder, weather);
                bindTempRange(holder, weather);
            } catch (Exception e) {
                MJLogger.e(logTag, e);
                grayIcon = new WeatherDrawableGray(999);
                Drawable whiteDrawable = getWhiteTintedDrawable(grayIcon.getDrawableId(true));
                holder.weatherIcon.setImageDrawable(whiteDrawable);
                holder.tempRange.setText(context.getResources().getString(R.string.no_data));
                holder.cityName.setText(cityInfo.cityName);

            }
        } else {
            // Reached when the row has no weather or no weather detail.
            grayIcon = new WeatherDrawableGray(999);
            // Rows with cityId -199 get a layered location icon and an empty temperature instead
            // of the gray no-data icon, and lose their notification views; no row without data
            // shows the alert icon.
            if (cityInfo.cityId != -199) {
                Drawable whiteDrawable = getWhiteTintedDrawable(grayIcon.getDrawableId(true));
                holder.weatherIcon.setImageDrawable(whiteDrawable);
                holder.cityName.setTextColor(context.getResources().getColor(R.color.white));
                holder.tempRange.setText(context.getResources().getString(R.string.no_data));
                holder.alarmIcon.setVisibility(View.GONE);
            } else {
                Drawable compassDrawable = tintDrawable(ContextCompat.getDrawable(context, R.drawable.location),R.color.white);
                Drawable whiteLoactionDrawable = ContextCompat.getDrawable(context, R.drawable.city_location_background);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{whiteLoactionDrawable, compassDrawable});

                holder.weatherIcon.setImageDrawable(layerDrawable);
                holder.cityName.setTextColor(context.getResources().getColor(R.color.white));
                holder.cityName.setCompoundDrawables(null, null, null, null);

                holder.tempRange.setText("");
                holder.alarmIcon.setVisibility(View.GONE);
                holder.notification.setVisibility(View.GONE);
                holder.weatherNotification.setVisibility(View.GONE);
                holder.subName.setVisibility(View.GONE);
            }

            holder.cityName.setText(cityInfo.cityName);
        }

        bindItemStyle(position, holder, cityInfo);
        bindNotification(weather, position, holder, cityInfo);
    }

    private void bindNotification(Weather weather, int position, ViewHolder holder, AreaInfo cityInfo) {
        //小喇叭点击
        holder.notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationListener.onSetNotification(cityInfo);
            }
        });
        if (weather != null && weather.mDetail != null) {
            // Uses AreaInfo.equals, so a null notificationArea never matches.
            boolean isNotification = cityInfo.equals(notificationArea);

            if (!editMode) {//非编辑模式显示天气通知
                if (isNotification) {
                    holder.weatherNotification.setVisibility(View.VISIBLE);
                } else {
                    holder.weatherNotification.setVisibility(View.GONE);
                }
                holder.notification.setVisibility(View.GONE);
            } else {
                holder.weatherNotification.setVisibility(View.GONE);
                // Edit-mode button label. A row that is not the notification area gets the white
                // "set" label, except that when no valid notification area exists (null or cityId
                // -1) the first row gets the dimmed label instead. Trace: area null, position 0
                // gives true && (false || false), so dimmed; position 2 gives true && true, so
                // "set".
                if (!isNotification && ((notificationArea != null && notificationArea.cityId != -1) || position != 0)) {
                    holder.notification.setText(R.string.set_city_notification);
                    holder.notification.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.notification.setBackgroundResource(R.drawable.notification_btn_selected);
                } else {
                    holder.notification.setText(R.string.city_notification);
                    holder.notification.setTextColor(ContextCompat.getColor(context, R.color.white_50p));
                    holder.notification.setBackgroundResource(R.drawable.notification_btn_normal);
                }

            }
        } else {
            // Other rows without data keep whatever notification visibility earlier steps gave
            // them.
            if (cityInfo.cityId == -199) {//定位没数据，不显示小喇叭
                holder.notification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does not rebind; the new area appears after the next notifyDataSetChanged.
     */
    public void setNotificationArea(AreaInfo notificationArea) {
        this.notificationArea = notificationArea;
    }

    /**
     * Cancels only the open-rotation animation; the close rotation and fades are left running.
     */
    public void stopRotateAnimation() {
        rotateShowAnim.cancel();
    }

    public interface OnSetNotificationListener {
        void onSetNotification(AreaInfo cityInfo);
    }

    /**
     * Takes effect on the next rebind, when bindDeleteState, bindItemStyle and bindNotification
     * read the flag.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void clearPendingTag() {
        pendingTag = null;
    }

    /**
     * 退出编辑后所有条目恢复关闭状态
     */
    public void resetItems() {
        // Once the states are cleared, the rebind finds no entry for any row, and bindDeleteState
        // treats a missing entry as closed.
        itemStates.clear();
        pendingTag = null;
        notifyDataSetChanged();
    }

    /**
     * 重新绑定一个条目
     */
    public void refreshItem(View layout) {
        // The layout argument is not used: notifyDataSetChanged rebinds every visible row.
        notifyDataSetChanged();
    }

    /**
     * Marks the row closed, then posts what=1 with the tag to the activity's handler. A null tag,
     * for example when no row was pending, does nothing.
     */
    protected void dispatchDeleteMessage(ListViewItemTag tag) {
        if (tag == null) {
            return;
        }

        putItemState(tag, false);
        Message msg = managerHandler.obtainMessage();
        msg.what = 1;
        msg.obj = tag;
        managerHandler.sendMessage(msg);
    }

    /**
     * Positions above weathers.size() are shifted down by size + 1. For example, with size 5,
     * position 8 becomes 8 - 1 - 5 = 2. Positions up to and including size are returned unchanged.
     */
    public int getRealPosition(int position) {
        if (position > weathers.size()) {
            position--;
            position = position - weathers.size();
        }
        return position;
    }

    @Override
    public int getCount() {
        // The row count follows weathers, so areaInfos must have an entry for each of these
        // positions.
        return weathers.size();
    }

    @Override
    public Object getItem(int position) {
        return weathers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types are declared, but getItemViewType always returns the SECTION_CITY ordinal.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE.SECTION_CITY.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ITEM_TYPE type;
        try {
            // Falls back to SECTION_CITY if the ordinal is out of range, so createItemTag always
            // gets a type.
            type = ITEM_TYPE.values()[this.getItemViewType(position)];
        } catch (Exception e) {
            type = ITEM_TYPE.SECTION_CITY;
        }

        return createOrBindView(position, convertView, type);
    }

    /**
     * Opens a row's delete button only if it is currently hidden, so a repeated call on an open
     * row does nothing. The listeners are set on the shared animation objects, replacing the
     * listener left by any row animated before. When each animation ends it is cleared, and the
     * handle gets the rotated image so it keeps its opened look without the fill.
     */
    protected void startDeleteAnimation(View layout) {
        final ListViewItemTag tag = (ListViewItemTag) layout.getTag();
        final View tvNotification = layout.findViewById(R.id.item_temp_range);
        final View dragFeed = layout.findViewById(R.id.btn_drag_feed);
        final ImageView handle = layout.findViewById(R.id.item_city_name_handle);
        final View deleteButton = layout.findViewById(R.id.item_delete_button);
        final TextView notification=layout.findViewById(R.id.item_notification);
        if (deleteButton != null && deleteButton.getVisibility() == View.GONE) {
            tvNotification.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            dragFeed.setVisibility(View.GONE);
            notification.setVisibility(View.GONE);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    deleteButton.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //empty
                }
            });

            rotateShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handle.clearAnimation();
                    handle.setImageResource(R.drawable.city_delete_rotate);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //empty
                }
            });

            handle.startAnimation(rotateShowAnim);

            deleteButton.startAnimation(fadeInAnim);
            // Records the open state at the start of the animation, so a rebind during the 300 ms
            // already binds the row as open.
            putItemState(tag, true);
        }
    }

    /**
     * Returns null for a null or non-SECTION_CITY type, or for a null AreaInfo at that position;
     * otherwise the tag carries cityId as key and cityName as value.
     */
    public ListViewItemTag createItemTag(ITEM_TYPE type, int position) {

        if (type == null) {
            return null;
        }

        int key = 0;
        String value = "";
        switch (type) {
            case SECTION_CITY:
                AreaInfo cityInfo = areaInfos.get(position);
                if (cityInfo != null) {
                    key = cityInfo.cityId;
                    value = cityInfo.cityName;
                } else {
                    return null;
                }
                break;
            default:
                return null;
        }
        return new ListViewItemTag(type, key, value);
    }

    protected Boolean getItemState(ListViewItemTag tag) {
        // A null tag gives FALSE, but an unknown key gives null from the Hashtable, so callers
        // must treat null as closed.
        return tag == null ? Boolean.FALSE : itemStates.get(tag.getId() + tag.getKey());
    }

    /**
     * Loads the saved push city. If it is missing or has cityId -1, the first area becomes the
     * notification area and the area manager is told. With an empty list the value is left as
     * loaded.
     */
    public void refreshNotificationArea() {
        notificationArea = SettingNotificationPrefer.getInstance().getPushCity();
        //确认当前ID是否合法
        if (notificationArea == null || notificationArea.cityId == -1) {
            if (areaInfos != null && !areaInfos.isEmpty()) {
                AreaInfo firstArea = areaInfos.get(0);
                MJAreaManager.notifyPushCityChanged(firstArea);
                notificationArea = firstArea;
            }
        }
    }

    /**
     * sunrise and sunset are epoch milliseconds. Calendar.after and before compare instants, so
     * the result is true only when now is strictly after sunrise and strictly before sunset. Any
     * exception counts as daytime.
     */
    public boolean isDaytime(long sunrise, long sunset, TimeZone timeZone) {
        try {
            Calendar current = Calendar.getInstance();
            current.setTimeZone(timeZone);
            Calendar rise = Calendar.getInstance();
            rise.setTimeZone(timeZone);
            rise.setTimeInMillis(sunrise);
            Calendar set = Calendar.getInstance();
            set.setTimeZone(timeZone);
            set.setTimeInMillis(sunset);
            return current.after(rise) && current.before(set);
        } catch (Exception e) {
            MJLogger.e(logTag, e);
            return true;
        }
    }

    /**
     * Reverses startDeleteAnimation only when the delete button is visible. The drag handle
     * reappears at once, while the delete button is hidden and the notification button shown only
     * after the fade-out ends. The handle then gets the normal image.
     */
    public void stopDeleteAnimation(View layout) {
        final ListViewItemTag tag = (ListViewItemTag) layout.getTag();
        final View dragFeed = layout.findViewById(R.id.btn_drag_feed);
        final ImageView handle = layout.findViewById(R.id.item_city_name_handle);
        final View deleteButton = layout.findViewById(R.id.item_delete_button);
        final TextView notification=layout.findViewById(R.id.item_notification);
        if (deleteButton != null && deleteButton.getVisibility() == View.VISIBLE) {
            dragFeed.setVisibility(View.VISIBLE);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    deleteButton.setVisibility(View.GONE);
                    deleteButton.clearAnimation();
                    notification.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //empty
                }
            });

            rotateNegativeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handle.clearAnimation();
                    handle.setImageResource(R.drawable.city_delete_normal_selector);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //empty
                }
            });

            handle.startAnimation(rotateNegativeAnim);

            deleteButton.startAnimation(fadeOutAnim);

            // Marked closed before the animation finishes, so a rebind meanwhile binds the row as
            // closed.
            putItemState(tag, false);
        }
    }

    /**
     * Stored as an AreaInfo rather than a position, so the highlight follows the area when rows
     * move; it is applied at the next bind.
     */
    public void setSelectedInfo(AreaInfo info) {
        this.selectedInfo = info;
    }

    /**
     * Restores the open or closed look from itemStates onto a possibly recycled row. It installs
     * the handle click behaviour, then lets edit mode override the result: outside edit mode the
     * handle and button are hidden and the row's state is forced closed.
     */
    protected void bindDeleteState(ListViewItemTag tag, ViewHolder holder, AreaInfo cityInfo) {
        Boolean isChecked = getItemState(tag);

        if (isChecked != null && isChecked) {
            RotateAnimation anim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            anim.setDuration(0);

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.notification.setVisibility(View.GONE);
            holder.deleteHandle.setVisibility(View.VISIBLE);
            if (holder.tempRange != null) {
                holder.tempRange.setVisibility(View.GONE);
            }
            holder.deleteHandle.setImageResource(R.drawable.city_delete_rotate);

        } else {
            if (holder.tempRange != null) {
                holder.tempRange.setVisibility(View.VISIBLE);
            }
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteHandle.setVisibility(View.GONE);
            holder.deleteHandle.setImageResource(R.drawable.city_delete_normal_selector);
            holder.notification.setVisibility(View.VISIBLE);
        }

        holder.deleteHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View handle) {

                // Taps within 500 ms of the previous accepted tap anywhere are ignored.
                if (!isClickAllowed()) {
                    return;
                }

                View layout = (View) handle.getTag(R.id.item_delete_button);

                if (layout == null) {
                    return;
                }

                ListViewItemTag itemTag = (ListViewItemTag) layout.getTag();

                Boolean curCheck = getItemState(itemTag);
                // Opening a row first closes and reports the previously pending row, then animates
                // this one and makes it pending, so at most one row stays pending. Tapping an open
                // row closes it and clears the pending tag.
                if (null == curCheck || curCheck == false) {
                    dispatchDeleteMessage(pendingTag);

                    startDeleteAnimation(layout);

                    pendingTag = itemTag;
                } else {
                    stopDeleteAnimation(layout);
                    pendingTag = null;
                }
            }
        });

        // Clears any animation a recycled view was still running for another row before the
        // visibilities below take effect.
        holder.deleteHandle.clearAnimation();
        holder.deleteButton.clearAnimation();

        if (!editMode) {
            holder.deleteHandle.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            if (holder.tempRange != null) {
                holder.tempRange.setVisibility(View.VISIBLE);
            }
            putItemState(tag, false);
        } else {
            holder.deleteHandle.setVisibility(View.VISIBLE);
        }
    }

    protected void putItemState(ListViewItemTag tag, boolean isChecked) {
        if (tag != null) {
            itemStates.put(tag.getId() + tag.getKey(), isChecked);
        }
    }

    /**
     * Caches each row's child views, found once at inflation in createOrBindView.
     */
    private static class ViewHolder {

        public RelativeLayout layout;

        public LinearLayout itemNameLayout;

        public ImageView deleteHandle;

        public ImageView alarmIcon;

        public TextView deleteButton;

        public TextView cityName;

        public TextView subName;

        public RoundCornerImageView faceImage;

        public TextView tempRange;

        public ImageView weatherIcon;

        public ImageView dragFeed;

        public ImageView footPrint;

        public TextView notification;

        public TextView weatherNotification;
       public View lastLine;
    }

}
