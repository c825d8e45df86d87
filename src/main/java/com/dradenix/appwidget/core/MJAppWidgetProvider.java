/*
 * Serves as the base receiver for every widget size. Each subclass names its size and handles taps
 * on hot areas. The static set enabledSizes records which sizes are placed: it is loaded from
 * AWPrefer when the class is first used, and it is kept in sync and saved again as widgets are
 * updated or disabled. Taps arrive as broadcasts whose action begins with the package name plus
 * ".widget". These are mapped to an EHotspotPosition and routed by dispatchHotspot, either to
 * navigation targets or to layer redraws through MJWidgetManager. Most routes also log a click
 * event, with a code that tells which target was opened.
 */
package com.dradenix.appwidget.core;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dradenix.api.APIManager;
import com.dradenix.appwidget.R;
import com.dradenix.appwidget.activity.WidgetConfigureActivity;
import com.dradenix.appwidget.hotspot.AWCustomAction;
import com.dradenix.appwidget.hotspot.AWHotspotConfig;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.iapi.notify.INotifyAPI;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.CMojiWidget4x1;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.mjweather.CMojiWidget5x1;
import com.dradenix.mjweather.CMojiWidget5x2;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.MeizuTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 此类的继承类是每个Widget的根入口
 */
public abstract class MJAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        removeSize(context, getWidgetSize());
    }

    @Override
    public void onEnabled(Context ctx) {
        super.onEnabled(ctx);
        // Starts the notification service only if that API is ready; otherwise the call does
        // nothing.
        startNotifyService();
        // The extra first-use steps below run only on Meizu devices.
        if (MeizuTool.isMeizu()) {
            String widgetSize = new AWPrefer(ctx).getString(AWPrefer.AWKey.EWIDGET_SIZE, "");
            // If there is no saved size list, or the saved list is the empty JSON array "[]", the
            // configure activity opens for this size. The size name is passed as an extra.
            if (TextUtils.isEmpty(widgetSize) || "[]".equals(widgetSize)) {
                Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isSelfInvoke", true);
                intent.putExtra("widgetSize", getWidgetSize().name());
                ctx.startActivity(intent);
            }
            // When location permission is granted and no city has been added, one located weather
            // update runs. From its result, the located city is stored as the first area.
            if (EasyPermissions.hasPermissions(ctx, MJWidgetManager.locationPermissions)) {
                List<AreaInfo> lstArea = MJAreaManager.getAllAreas();
                if (lstArea == null || lstArea.isEmpty()) {
                    AreaInfo areaInfo = new AreaInfo();
                    areaInfo.isLocation = true;

                    WeatherUpdater updater = new WeatherUpdater();
                    updater.updateWeather(areaInfo, new WeatherUpdateListener() {
                        @Override
                        public void onLocationUpdated(AreaInfo area, MJLocation location) {

                        }

                        @Override
                        public void onWeatherUpdated(AreaInfo area, Weather weather) {
                            if (weather != null) {
                                Detail detail = weather.mDetail;
                                // The area is kept only when the result has a positive city id and
                                // a non-empty city name. Otherwise the result is ignored and no
                                // area is added.
                                if (detail != null && detail.mCityId > 0 && !TextUtils.isEmpty(detail.mCityName)) {
                                    AreaInfo locationArea = new AreaInfo();
                                    locationArea.isLocation = true;
                                    locationArea.isFootStep = false;
                                    Detail locationDetail = weather.mDetail;
                                    locationArea.cityId = (int) locationDetail.mCityId;
                                    locationArea.cityName = locationDetail.mCityName;
                                    locationArea.streetName = locationDetail.mStreetName;
                                    // Index 0 places the located city first in the area list.
                                    locationArea.city_index = 0;
                                    locationArea.timestamp = String.valueOf(System.currentTimeMillis());
                                    MJAreaManager.addArea(locationArea);
                                }
                            }
                        }

                        @Override
                        public void onUpdateFailed(AreaInfo area, Result failReason) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action) || context == null) {
            return;
        }
        // Only actions that begin with this package name plus ".widget" count as hot-area taps.
        // Actions that EHotspotPosition cannot map are logged and dropped.
        if (action.startsWith(context.getPackageName() + ".widget")) {
            EHotspotPosition hPosition = EHotspotPosition.value(action);
            if (hPosition != null) {
                onHotspotReceived(context, hPosition, intent);
            } else {
                MJLogger.error(this.getClass().getSimpleName(), "invalid for " + action);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action) && EWidgetSize.ST_4x1 == getWidgetSize()) {
            if (!enabledSizes.isEmpty())
                MJWidgetManager.getInstance().updateLayer(context, ELayer.FACE);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each system update registers this size, then redraws its CONFIG layer. Because the set
        // ignores duplicates, repeated updates are harmless.
        addSize(context, getWidgetSize());
        MJWidgetManager.getInstance().updateLayer(context, ELayer.CONFIG, getWidgetSize());
    }

    /**
     * 当控件在设置界面发生对应点击动作时的回调， 用户需要实现此类以完成不同尺寸控件的点击动作，此方法将在UI线程得到回调
     *
     * @param context Context
     * @param hPosition  EHotspotPosition,当前点击的热点标志（也就所设置皮包的位置标志）
     * @param intent  Intent
     */
    protected abstract void onHotspotReceived(Context context, EHotspotPosition hPosition, Intent intent);

    protected abstract EWidgetSize getWidgetSize();

    protected void onMainClickStats(Context context) {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_CLICK, "2");
        openMainActivity(context);
    }

    protected void openWeatherAlert(Context context) {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_CLICK, "6");
        MJRouter.getInstance().build("weather/alert").navigate();
    }

    protected void onMainClick(Context ctx) {
        openMainActivity(ctx);
    }

    protected void openMainActivity(Context ctx) {
        String stats = "widget";
        // The "where" extra carries the size name, or "widget" when the subclass returns no size.
        if (getWidgetSize() != null) {
            stats = getWidgetSize().name();
        }
        Postcard intent = MJRouter.getInstance().build("weather/mainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // addFlags adds REORDER_TO_FRONT to the two flags set just above, so the final set is
        // NEW_TASK, RESET_TASK_IF_NEEDED and REORDER_TO_FRONT.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(Intent.ACTION_MAIN);
        intent.withCategory(Intent.CATEGORY_LAUNCHER);
        intent.withString("where", stats);
        intent.navigate();
    }

    protected void openDailyDetail(Context context, int index) {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_CLICK, "3");
        // A city id of -1 is passed when there is no current area.
        int cityId = -1;
        AreaInfo city = MJAreaManager.getCurrentArea();
        if (city != null) {
            cityId = city.cityId;
        }
        Postcard intent = MJRouter.getInstance().build("weather/dailyDetail");
        intent.withInt("forecast_index", index);
        intent.withInt("city_id", cityId);
        intent.navigate();
    }

    protected void openShortTime(Context context) {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_CLICK, "5");
        Postcard postcard = MJRouter.getInstance().build("short/time");
        postcard.withInt("caller", 1);
        postcard.navigate();
    }

    protected void openVoiceAlarm(Context context) {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_CLICK, "4");
        MJRouter.getInstance().build("setting/voiceAlarm").navigate();
    }

    protected void refreshSettings(Context context) {
        EventManager.getInstance().logEvent(EVENT_TAG.WIDGET_SET_CLICK);
        MJWidgetManager.getInstance().updateLayer(context, ELayer.SETTING, getWidgetSize());
    }

    protected void refreshContent(Context context) {
        MJWidgetManager.getInstance().updateLayer(context, ELayer.CONTENT, getWidgetSize());
    }

    protected void openSkinSetting(Context context) {
        MJRouter.getInstance().build("skinshop/skinSetting").navigate(context);
    }

    protected void openSkinSelector(Context context) {
        MJRouter.getInstance().build("skinshop/skinSelector").navigate(context);
    }

    protected void openWidgetConfig(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WidgetConfigureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isSelfInvoke", true);
        intent.putExtra("widgetSize", getWidgetSize().name());
        context.startActivity(intent);
    }

    protected void updateWeather(Context context) {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_CLICK, "1");
        // A toast appears only when weather is already cached for the current area. The update
        // request and the FACE redraw run in either case.
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if (weather != null) {
            Toast.makeText(context, DeviceTool.getString(R.string.Widget_update) + weather.mDetail.mCityName + DeviceTool.getString(R.string.Widget_wait), Toast.LENGTH_SHORT).show();
        }
        new WeatherUpdater().updateWeatherWithType(MJAreaManager.getCurrentArea(), null, WeatherUpdater.UPDATE_TYPE.WIDGET_CLICK);
        MJWidgetManager.getInstance().updateLayer(context, ELayer.FACE);
    }

    protected void switchCity(Context context) {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_CLICK, "7");
        List<AreaInfo> infos = MJAreaManager.getAllAreas();
        AreaInfo current = MJAreaManager.getCurrentArea();
        // Nothing happens without a current area, or with fewer than two areas.
        if (current == null) {
            return;
        }
        if (infos != null && infos.size() > 1) {
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                // Areas are matched by cityId only; if the current city is not in the list,
                // nothing changes. The next index wraps around: with 3 areas and the current one
                // at index 2, (2 + 1) % 3 = 0 selects the first area.
                if (infos.get(i).cityId == current.cityId) {
                    AreaInfo areaInfo = infos.get((i + 1) % count);
                    Toast.makeText(context, DeviceTool.getString(R.string.Widget_change) + areaInfo.cityName + DeviceTool.getString(R.string.Widget_wait), Toast.LENGTH_SHORT).show();
                    MJAreaManager.saveCurrentArea(areaInfo);
                    // The new area is saved first, then announced by broadcast. After that, its
                    // weather update is requested and the FACE layer is redrawn.
                    Intent intent = new Intent("com.dradenix.widget.change.city");
                    intent.putExtra("cityInfo", areaInfo);
                    context.sendBroadcast(intent);
                    WeatherUpdater updater = new WeatherUpdater();
                    updater.updateWeatherWithType(areaInfo, null, WeatherUpdater.UPDATE_TYPE.WIDGET_CLICK);
                    MJWidgetManager.getInstance().updateLayer(context, ELayer.FACE);
                    return;
                }
            }
        }
    }

    public static void startNotifyService() {
        try {
            INotifyAPI notifyAPI = APIManager.getAPIIfReady(INotifyAPI.class);
            if (notifyAPI != null) {
                notifyAPI.startNotify();
            }
        } catch (Exception ignored) {
            MJLogger.logException("MJAppWidgetProvider", ignored);
        }
    }


    /**
     * This field is rebuilt as a snapshot of enabledSizes each time sizes are read or changed. The
     * volatile keyword makes a newly assigned array visible to other threads.
     */
    static volatile EWidgetSize[] cachedSizes;
    /**
     * A synchronized set shared by every provider subclass. It holds each size at most once, and
     * toArray gives no fixed order.
     */
    private static Set<EWidgetSize> enabledSizes = Collections.synchronizedSet(new HashSet<EWidgetSize>());

    static {
        // Runs once, when the class is first used. This can be the first call to getWidgetSizes
        // from the update path.
        AWPrefer prefer = new AWPrefer(AppDelegate.getAppContext());
        String widgetSize = prefer.getString(AWPrefer.AWKey.EWIDGET_SIZE, "");
        if (!TextUtils.isEmpty(widgetSize)) {
            try {
                JSONArray jsonArray = new JSONArray(widgetSize);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String size = (String) jsonArray.opt(i);
                    if (!TextUtils.isEmpty(size)) {

                        // The names match the enum names that Gson writes in addSize, so a saved
                        // list round-trips. Any unknown name is skipped.
                        switch (size) {
                            case "ST_4x1":
                                enabledSizes.add(EWidgetSize.ST_4x1);
                                break;
                            case "ST_4x2":
                                enabledSizes.add(EWidgetSize.ST_4x2);
                                break;
                            case "ST_5x1":
                                enabledSizes.add(EWidgetSize.ST_5x1);
                                break;
                            case "ST_5x2":
                                enabledSizes.add(EWidgetSize.ST_5x2);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                MJLogger.logException("MJAppWidgetProvider", e);
            }
        }
        // The cache starts empty. getWidgetSizes rebuilds it from the set on each call.
        cachedSizes = new EWidgetSize[0];
    }

    /**
     * The set and the cache are updated before saving. If saving fails, the error is only logged,
     * and the in-memory set still includes the size.
     */
    public static void addSize(Context context, EWidgetSize size) {
        enabledSizes.add(size);
        cachedSizes = new EWidgetSize[enabledSizes.size()];
        enabledSizes.toArray(cachedSizes);
        BaseProcessSafePreference prefer = new AWPrefer(context);
        try {
            prefer.putString(AWPrefer.AWKey.EWIDGET_SIZE, new Gson().toJson(enabledSizes));
        } catch (Exception e) {
            MJLogger.error("MJAppWidgetProvider", e.getMessage());
        }
    }

    /**
     * Each call allocates a fresh array from the set, replaces the cache and returns the new
     * array. Callers can therefore change the result without affecting the set.
     */
    public static EWidgetSize[] getWidgetSizes() {
        cachedSizes = new EWidgetSize[enabledSizes.size()];
        enabledSizes.toArray(cachedSizes);
        return cachedSizes;
    }

    /**
     * The placed widget sizes, under the name the skin screens use.
     */
    public static EWidgetSize[] getWidgetIds() {
        return getWidgetSizes();
    }

    public static EWidgetSize[] getAppWidgetIds() {
        return getWidgetSizes();
    }

    /**
     * Mirrors addSize: the size is removed, the cache is rebuilt and the set is saved. A failed
     * save is only logged.
     */
    private void removeSize(Context context, EWidgetSize size) {
        enabledSizes.remove(size);
        cachedSizes = new EWidgetSize[enabledSizes.size()];
        enabledSizes.toArray(cachedSizes);
        BaseProcessSafePreference prefer = new AWPrefer(context);
        try {
            prefer.putString(AWPrefer.AWKey.EWIDGET_SIZE, new Gson().toJson(enabledSizes));
        } catch (Exception e) {
            MJLogger.error("MJAppWidgetProvider", e.getMessage());
        }
    }

    protected void handleSettingPosition(EHotspotPosition hPosition, Context context) {
        // A position outside the cases below still logs the click, with type 0. For example,
        // WIDGET_SETTING_31 opens skin settings and logs "4".
        int settingType = 0;
        switch (hPosition) {
            case WIDGET_SETTING_11:
                settingType = 0;
                openVoiceAlarm(context);
                break;
            case WIDGET_SETTING_12:
                settingType = 1;
                openSkinSelector(context);
                break;
            case WIDGET_SETTING_13:
                settingType = 2;
                openWidgetConfig(context);
                break;
            case WIDGET_SETTING_14:
                settingType = 3;
                updateWeather(context);
                break;
            case WIDGET_SETTING_31:
                settingType = 4;
                openSkinSetting(context);
                break;
            case WIDGET_SETTING_34:
                settingType = 5;
                refreshContent(context);
                break;
            default:
                break;
        }
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WIDGET_SET_PAGE_CLICK, String.valueOf(settingType));
    }

    /**
     * The provider classes of the sizes that have widgets on the home screen.
     */
    public static Class<?>[] getWidgetProviders() {
        // Checks all four size providers. A class is returned only when the system reports at
        // least one placed widget id for it, and a null manager gives an empty array.
        Class<?>[] all = {CMojiWidget4x1.class, CMojiWidget4x2.class, CMojiWidget5x1.class, CMojiWidget5x2.class};
        Context context = AppDelegate.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        List<Class<?>> placed = new java.util.ArrayList<>();
        for (Class<?> provider : all) {
            int[] ids = manager == null ? null : manager.getAppWidgetIds(new android.content.ComponentName(context, provider));
            if (ids != null && ids.length > 0) {
                placed.add(provider);
            }
        }
        return placed.toArray(new Class<?>[0]);
    }

    /**
     * What a tap on each hot area of the widgets does; the configurable areas run their saved
     * action.
     */
    protected void dispatchHotspot(Context context, EHotspotPosition hPosition, Intent intent) {
        switch (hPosition) {
            case LEFT:
            case RIGHT:
            case BOTTOM_LEFT:
            case BOTTOM_MID:
            case BOTTOM_RIGHT:
                handleHotspot(context, hPosition);
                break;
            case COVER:
            case OPEN_APP:
                onMainClickStats(context);
                break;
            case UPDATE_WEATHER:
                updateWeather(context);
                break;
            case CHANGE_CITY:
                switchCity(context);
                break;
            case DAILY_DETAIL:
                // The forecast index defaults to 1 when the tap intent carries no "index" extra.
                openDailyDetail(context, intent.getIntExtra("index", 1));
                break;
            case SHORT_FORECAST:
                openShortTime(context);
                break;
            case WEATHER_ALERT:
                openWeatherAlert(context);
                break;
            case VOICE_ALARM:
                openVoiceAlarm(context);
                break;
            case ADD_CITY:
                onMainClick(context);
                break;
            case WIDGET_SETTING:
                refreshSettings(context);
                break;
            default:
                // Every position without its own case is passed to handleSettingPosition.
                handleSettingPosition(hPosition, context);
                break;
        }
    }

    protected void handleHotspot(Context context, EHotspotPosition hPosition) {
        // The saved action is looked up by both widget size and position. When no action is saved,
        // a tap opens the main screen.
        AWHotspotConfig config = new AWHotspotConfig();
        AWCustomAction action = config.loadAction(getWidgetSize(), hPosition);
        if (action != null) {
            action.performAction(context);
        } else {
            openMainActivity(context);
        }
    }
}
