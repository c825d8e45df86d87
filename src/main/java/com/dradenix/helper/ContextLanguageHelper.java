/*
 * Applies the language chosen in SettingCenter to the resources of a context or an activity. Both
 * entry points overwrite the resources configuration in place with the chosen locale, and on API
 * 24 and above they also replace the process default LocaleList. applyAppLocale first caches the
 * default LocaleList it finds, so getLocaleList can return the list that was in place before the
 * app's override, unless setLocaleList replaced it.
 */
package com.dradenix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.log.MJLogger;

import java.util.Locale;

public class ContextLanguageHelper {
    /**
     * Captured on the first applyAppLocale call, before that call replaces the default list;
     * getLocaleList falls back to the live default while this is null.
     */
    private static LocaleList cachedLocaleList;
    public static Context applyAppLocale(final Context context) {
        // Runs before the null check, so a call with a null context still fills the cache.
        if (cachedLocaleList == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cachedLocaleList = LocaleList.getDefault();
        }
        if (context == null) {
            return null;
        }
        // Below API 17 the context is returned untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context;
        }
        final Resources resources = context.getResources();
        if (resources == null) {
            return context;
        }
        final ELanguage appLanguage;
        // Settings are read through the application context when there is one, otherwise through
        // the given context.
        if(context.getApplicationContext() == null){
            appLanguage = SettingCenter.getInstanceWithContext(context).getLanguage();
        }else{
            appLanguage = SettingCenter.getInstanceWithContext(context.getApplicationContext()).getLanguage();
        }
        // A missing language or locale leaves the configuration unchanged and returns the same
        // context.
        if (appLanguage == null) {
            return context;
        }
        final Locale targetLocale = appLanguage.getLocale();
        if (targetLocale == null) {
            return context;
        }
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = targetLocale;
        // Always true at this point, because the earlier check returns below API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(targetLocale);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A single-locale list becomes the process default, which is why the previous default
            // is cached at the top.
            final LocaleList localeList = new LocaleList(targetLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        // The resources are changed in place, and the same context object is returned rather than
        // a wrapped one.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static LocaleList getLocaleList() {
        // After applyAppLocale has run on API 24 and above, the live default is the app's
        // single-locale list.
        return cachedLocaleList == null ? LocaleList.getDefault() : cachedLocaleList;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void setLocaleList(LocaleList locales) {
        cachedLocaleList = locales;
        // locales must be non-null because its tags are logged.
        MJLogger.info("ContextLanguageHelper",locales.toLanguageTags());
    }

    /**
     * 恢复页面语言
     */
    public static void applyActivityLocale(final Activity activity) {
        if (activity == null) {
            return;
        }
        final Resources resources = activity.getResources();
        if (resources == null) {
            return;
        }
        // Unlike applyAppLocale, this reads settings through getInstance() with no context, does
        // not touch the cache and has no API floor.
        final ELanguage appLanguage = SettingCenter.getInstance().getLanguage();
        if (appLanguage == null) {
            return;
        }
        final Locale targetLocale = appLanguage.getLocale();
        if (targetLocale == null) {
            return;
        }
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = targetLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(targetLocale);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final LocaleList localeList = new LocaleList(targetLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
