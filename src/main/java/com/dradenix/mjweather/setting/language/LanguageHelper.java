/*
 * Switches the app-wide locale and reacts to a language change. applyCurrentLanguage reads the
 * saved ELanguage and passes its Locale through applyLanguage and applyLocale to
 * updateResourcesLocale, which rewrites the Resources configuration of MJApplication.sContext.
 * applyLanguage then broadcasts a language update for app widgets. refreshAllAreaWeather reapplies
 * the language before asking for fresh weather, and the restart methods relaunch a screen with a
 * "changeLanguage" extra so it is rebuilt in the new locale.
 */
package com.dradenix.mjweather.setting.language;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dradenix.appwidget.MainThreadSkinUpdate;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.List;
import java.util.Locale;

public class LanguageHelper {
    /**
     * Reads the stored setting on each call, so saveLanguage must run first for a new choice to
     * take effect.
     */
    public static void applyCurrentLanguage() {
        ELanguage language = SettingCenter.getInstance().getLanguage();
        applyLanguage(language);
    }

    /**
     * NEW_TASK lets MainActivity start as a task root, and the calling activity is finished after
     * the start request.
     */
    public static void restartToMain(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("changeLanguage", true);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Finishes the current screen and opens a new SettingActivity, so the settings page is rebuilt
     * from the updated resources.
     */
    public static void restartToSettings(Activity context) {
        context.finish();
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("changeLanguage", true);
        context.startActivity(intent);
    }

    public static void saveLanguage(ELanguage lan) {
        SettingCenter.getInstance().setLanguage(lan);
    }

    /**
     * Every known area is marked for a forced update, but only the current area is fetched here.
     * If getAllAreas returns null, no update is requested.
     */
    public static void refreshAllAreaWeather() {
        LanguageHelper.applyCurrentLanguage();
        List<AreaInfo> cityList = MJAreaManager.getAllAreas();
        if (cityList != null) {
            for (AreaInfo data : cityList) {
                WeatherProvider.getInstance().markForceUpdate(data);
            }

            WeatherUpdater updater = new WeatherUpdater();
            AreaInfo curCityInfo = MJAreaManager.getCurrentArea();
            updater.updateWeather(curCityInfo, null);
        }
    }

    // 切换全局语言至指定语言
    public static void applyLanguage(ELanguage lan) {
        applyLocale(null, lan.getLocale());
        // 修改语言后，发送至外部manager，更新相关的appwidget
        MainThreadSkinUpdate sc = new MainThreadSkinUpdate();
        sc.sendLanguageUpdateBroadcast(AppDelegate.getAppContext());
    }

    /**
     * A null locale returns without changes, and so do missing Resources, which are also logged.
     */
    public static void applyLocale(Configuration config, Locale locale) {
        if (locale == null)
            return;
        Resources resources = MJApplication.sContext.getResources();
        if (resources == null) {
            MJLogger.logError("ContextLanguageHelper", "MJApplication.sContext.  return null");
            return;
        }
        updateResourcesLocale(resources, locale);
    }

    private static void updateResourcesLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // From API 17 setLocale is used, and the locale field is assigned on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            configuration.locale = locale;
        } else {
            configuration.locale = locale;
        }
        // Writes the changed configuration back, so later string lookups through these Resources
        // use the new locale.
        resources.updateConfiguration(configuration, dm);
    }
}
