/*
 * Reads and changes the locale of the application resources, so skin text follows a chosen
 * language.
 */
package com.dradenix.appwidget.core;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dradenix.preferences.units.ELanguage;
import com.dradenix.tool.AppDelegate;

import java.util.Locale;

/**
 * 皮肤语言切换工具，通过修改应用资源的Locale切换语言
 */
public class SkinLanguageUtil {


    /**
     * 判断当前应用语言设置与您提供的语言设置是否匹配
     *
     * @param lang 语言
     * @return true代表语言一致
     */
    public static boolean isLanguageMatch(ELanguage lang){
        Resources resources = AppDelegate.getAppContext().getResources();
        // Returns true when resources are unavailable, so a missing Resources object counts as a
        // match.
        if(resources!=null){
            Configuration configuration = resources.getConfiguration();
            return configuration.locale.equals(lang.getLocale());
        }
        return true;
    }

    /**
     * 切换Locale
     *
     * @param configuration 一般设置null即可
     * @param l             目标locale，
     */
    public static void applyLocale(Configuration configuration, Locale l) {
        // Returns without any change when the locale or the resources are null.
        if (l == null) return;
        Resources resources = AppDelegate.getAppContext().getResources();
        if (resources == null) return;
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (configuration == null) {
            // With a null argument, the resources' own Configuration object is changed in place.
            configuration = resources.getConfiguration();
        }
        // setLocale is used from JELLY_BEAN_MR1 onward; older versions assign the locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(l);
        } else {
            configuration.locale = l;
        }
        resources.updateConfiguration(configuration, dm);
    }
}
