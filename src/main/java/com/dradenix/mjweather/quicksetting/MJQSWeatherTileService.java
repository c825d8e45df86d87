/*
 * Quick Settings tile that shows the current area's weather. The icon reflects the condition and
 * day or night, and a two-line label holds the condition text with the temperature above the city
 * name. refreshTile runs when listening starts or stops and when the tile is added; with no
 * condition data it shows an inactive placeholder. A tap opens the main activity and collapses the
 * shade. Adding and removing the tile are logged as events and stored as a flag through
 * QuickSettingCase.
 */
package com.dradenix.mjweather.quicksetting;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

/**
 * 查看实时天气功能的quick setting
 *
 */
@TargetApi(Build.VERSION_CODES.N)
public class MJQSWeatherTileService extends TileService {


    /**
     * Reads the cached weather for the current area and rebuilds the label, icon, state and
     * content description; a null tile is ignored.
     */
    private void refreshTile(Tile qsTile) {
        if (qsTile == null) {
            return;
        }
        MJLogger.logInfo("MJQSWeatherTileService", "updateTile: ");
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        // Missing weather, detail or condition all fall back to the placeholder label and icon
        // with STATE_INACTIVE, and the method returns before any label trimming.
        if (weather == null || weather.mDetail == null || weather.mDetail.mCondition == null) {
            qsTile.setLabel(getString(R.string.tile_title));
            qsTile.setState(Tile.STATE_INACTIVE);
            qsTile.setIcon(Icon.createWithResource(this, R.drawable.moji_icon_transparent));
            qsTile.setContentDescription(getResources().getString(R.string.app_name));
            // updateTile is wrapped so a failure from the system side is only logged and never
            // ends the callback.
            try {
                qsTile.updateTile();
            } catch (Exception e) {
                MJLogger.logException("MJQSWeatherTileService", e);
            }
            return;
        }

        // The condition's icon code and the detail's day flag together pick the drawable resource.
        int weatherIconId = new WeatherDrawable(weather.mDetail.mCondition.mIcon).getDrawableId(weather.mDetail.isDay());
        Icon icon = Icon.createWithResource(this, weatherIconId);
        qsTile.setIcon(icon);

        // -100 stands for an unknown temperature
        int temperature = weather.mDetail != null && weather.mDetail.mCondition != null ? weather.mDetail.mCondition.mTemperature : -100;
        // The temperature is formatted in the user's chosen unit; the unknown marker gives an
        // empty string, which leaves 7 characters for the condition text.
        String temperatureStr = temperature == -100 ? "" : UNIT_TEMP.getValueStringByCurrentUnitTemp(temperature, true);
        String labelStr = weather.mDetail.mCondition.mCondition;

        // the label line holds at most 8 characters
        int maxWeatherLabelLength = 8 - temperatureStr.length() - 1;
        // Example: with a 3-character temperature string the limit is 8 - 3 - 1 = 4, so a
        // 13-character condition becomes its first 4 characters plus "…".
        if (labelStr.length() > maxWeatherLabelLength) {
            int end = maxWeatherLabelLength - 1;
            labelStr = labelStr.substring(0, end + 1) + "…";
        }
        // A one-character condition is dropped and only the temperature is shown; any other length
        // becomes "condition temperature".
        if (labelStr.length() != 1) {
            labelStr = labelStr + " " + temperatureStr;
        } else {
            labelStr = temperatureStr;
        }
        String cityName = weather.mDetail.mCityName;
        int maxLocationLength = 8;
        // City names over 8 characters keep 7 plus "…"; a 10-character name becomes 7 characters
        // and the ellipsis, 8 in all.
        if (cityName.length() > maxLocationLength) {
            cityName = cityName.substring(0, maxLocationLength - 1) + "…";
        }

        // The newline puts the city on its own second line of the tile label.
        labelStr += "\n" + cityName;

        qsTile.setLabel(labelStr);
        qsTile.setState(Tile.STATE_ACTIVE);
        qsTile.setContentDescription(getResources().getString(R.string.app_name));
        try {
            qsTile.updateTile();
        } catch (Exception e) {
            MJLogger.logException("MJQSWeatherTileService", e);
        }
    }


    /**
     * Opens the main activity through startActivityAndCollapse with a "where" extra of "icon". If
     * that throws, it tries a plain startActivity, but only when the intent resolves to an
     * activity.
     */
    @Override
    public void onClick() {
        super.onClick();
        MJLogger.logInfo("MJQSWeatherTileService", "onClick:  ");
        Intent mainIntent = null;
        try {
            mainIntent = new Intent();
            // The activity is named by a class-name string, so renaming that activity breaks this
            // launch silently apart from the logged exception.
            mainIntent.setComponent(new ComponentName(getPackageName(),"com.dradenix.mjweather.MainActivity"));
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service,
            // not from an activity context.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mainIntent.putExtra("where", "icon");
            startActivityAndCollapse(mainIntent);
        } catch (Exception e) {
            MJLogger.logException("MJQSWeatherTileService", e);
            try {
                if (mainIntent != null) {
                    if (mainIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mainIntent);
                    }
                }
            } catch (Exception fallbackError) {
                MJLogger.logException("MJQSWeatherTileService", fallbackError);
            }
        }

    }

    /**
     * The tile is refreshed when listening starts and again when it stops, so it holds the latest
     * cached weather each time.
     */
    @Override
    public void onStartListening() {
        super.onStartListening();
        MJLogger.logInfo("MJQSWeatherTileService", "onStartListening: ");
        refreshTile(getQsTile());
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        MJLogger.logInfo("MJQSWeatherTileService", "onStopListening: ");
        refreshTile(getQsTile());
    }

    /**
     * Logs the add event with "1", sets the stored added flag, and then fills the tile right away.
     */
    @Override
    public void onTileAdded() {
        super.onTileAdded();
        MJLogger.logInfo("MJQSWeatherTileService", "onTileAdded: ");
        EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_ICON_ADD, "1");
        QuickSettingCase quickSettingCase = new QuickSettingCase(this);
        quickSettingCase.markAdded();
        refreshTile(getQsTile());
    }

    /**
     * Logs the same event tag with "0", restores the placeholder label and icon, then clears the
     * stored added flag.
     */
    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_ICON_ADD, "0");
        MJLogger.logInfo("MJQSWeatherTileService", "onTileRemoved: ");
        Tile qsTile = getQsTile();
        if (qsTile == null) {
            return;
        }
        qsTile.setLabel("查看实时天气");
        qsTile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.moji_icon_transparent));
        try {
            qsTile.updateTile();
        } catch (Exception e) {
            MJLogger.logException("MJQSWeatherTileService", e);
        }
        QuickSettingCase quickSettingCase = new QuickSettingCase(this);
        quickSettingCase.markRemoved();
    }
}
