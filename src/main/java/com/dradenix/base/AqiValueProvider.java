/*
 * Static lookups from an air-quality level to drawable and color resource ids for different
 * screens, plus two language helpers. Each lookup is a separate switch with its own fallback, so
 * the same out-of-range level can look different on different screens. getZhTwString reads a
 * string resource in the zh-TW locale when the app language setting is HK or TW, and puts the
 * shared configuration back afterwards.
 */
package com.dradenix.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.Locale;

/**
 * 获取与空气质量等级对应的相关信息
 */
public class AqiValueProvider {

    /**
     * 空气质量 现况：轻度污染->轻度
     */
    public static final String stripPollutionWord(String curState) {
        // Removes every occurrence of the word, not only a trailing one; contains only skips
        // replace when the word is absent. A null curState throws NullPointerException.
        if (curState.contains("污染")) {
            curState = curState.replace("污染", "");
        }
        return curState;
    }

    /**
     * 获取空气质量 主题图 下方的图标 除去 首页和天气详情
     *
     * @param aqiLevel 0->6 对应 #1 -> #6
     */
    public static int getAqiMainIcon(int aqiLevel) {
        // Only levels 1 to 6 have their own icon; 0 and every other value get aqi_main_other,
        // despite the 0 to 6 range in the doc.
        int iconId;
        switch (aqiLevel) {
            case 1:
                iconId = R.drawable.aqi_main_best;
                break;
            case 2:
                iconId = R.drawable.aqi_main_good;
                break;
            case 3:
                iconId = R.drawable.aqi_main_mild;
                break;
            case 4:
                iconId = R.drawable.aqi_main_moderate;
                break;
            case 5:
                iconId = R.drawable.aqi_main_severe;
                break;
            case 6:
                iconId = R.drawable.aqi_main_bad;
                break;
            default:
                iconId = R.drawable.aqi_main_other;
                break;
        }
        return iconId;
    }

    /**
     * 获取气泡图标 首页气泡
     */
    @DrawableRes
    public static int getAqiBubbleIcon(int aqiLevel) {
        // Level 0 and any unlisted level both give aqi_bubble_invalid, so an invalid reading and a
        // value out of range look the same.
        int iconId;
        switch (aqiLevel) {
            case 0: // 无效
                iconId = R.drawable.aqi_bubble_invalid;
                break;
            case 1: // 优
                iconId = R.drawable.aqi_bubble_best;
                break;
            case 2: // 良
                iconId = R.drawable.aqi_bubble_good;
                break;
            case 3: // 轻
                iconId = R.drawable.aqi_bubble_mild;
                break;
            case 4: // 中
                iconId = R.drawable.aqi_bubble_moderate;
                break;
            case 5: // 严
                iconId = R.drawable.aqi_bubble_severe;
                break;
            case 6: // 差
                iconId = R.drawable.aqi_bubble_bad;
                break;
            default:
                iconId = R.drawable.aqi_bubble_invalid;
                break;
        }
        return iconId;
    }

    /**
     * 获取 自选城市 通知 气泡图标
     */
    @DrawableRes
    public static int getNotifLevelIcon(int aqiLevel) {
        // Levels 1 to 7 each have an icon; anything else, including 0, shows the level-1 icon.
        int iconId;
        switch (aqiLevel) {
            case 1:
                iconId = R.drawable.notif_level1;
                break;
            case 2:
                iconId = R.drawable.notif_level2;
                break;
            case 3:
                iconId = R.drawable.notif_level3;
                break;
            case 4:
                iconId = R.drawable.notif_level4;
                break;
            case 5:
                iconId = R.drawable.notif_level5;
                break;
            case 6:
                iconId = R.drawable.notif_level6;
                break;
            case 7:
                iconId = R.drawable.notif_level7;
                break;
            default:
                iconId = R.drawable.notif_level1;
                break;
        }
        return iconId;
    }

    /**
     * 指数，气泡等 空气质量颜色，主题图颜色
     */
    @ColorRes
    public static int getAqiMainColor(int aqiLevel) {
        // Unlike getAqiMainIcon, level 0 has its own invalid color; values outside 0 to 6 get
        // aqi_main_other.
        int color;
        switch (aqiLevel) {
            case 0:
                color = R.color.aqi_main_invalid;
                break;
            case 1:
                color = R.color.aqi_main_best;
                break;
            case 2:
                color = R.color.aqi_main_good;
                break;
            case 3:
                color = R.color.aqi_main_mild;
                break;
            case 4:
                color = R.color.aqi_main_moderate;
                break;
            case 5:
                color = R.color.aqi_main_severe;
                break;
            case 6:
                color = R.color.aqi_main_bad;
                break;
            default:
                color = R.color.aqi_main_other;
                break;
        }
        return color;
    }

    /**
     * 获取天气详情 气泡图标
     */
    @DrawableRes
    public static int getBkLevelIcon(int bkLevel) {
        // Values outside 1 to 6 share bk_level_7, so level 7 and, for example, level 0 look the
        // same.
        int iconId;
        switch (bkLevel) {
            case 1:
                iconId = R.drawable.bk_level_1;
                break;
            case 2:
                iconId = R.drawable.bk_level_2;
                break;
            case 3:
                iconId = R.drawable.bk_level_3;
                break;
            case 4:
                iconId = R.drawable.bk_level_4;
                break;
            case 5:
                iconId = R.drawable.bk_level_5;
                break;
            case 6:
                iconId = R.drawable.bk_level_6;
                break;
            default:
                iconId = R.drawable.bk_level_7;
                break;
        }
        return iconId;
    }

    /**
     * 将简体中文根据地区（香港和台湾）切割成繁体中文
     */
    public static String getZhTwString(int key) {
        // Starts from the string in the current locale; that value is returned as is when the
        // language is not HK or TW, or when the zh-TW lookup throws.
        String result = DeviceTool.getString(key);
        if (isTraditionalChinese()) {
            Context context = AppDelegate.getAppContext();
            Resources res = context.getResources();
            // Change locale settings in the app.
            Configuration conf = res.getConfiguration();
            // The original locale is saved so the finally block can put it back on the shared
            // Resources, whichever branch ran.
            Locale savedLocale = conf.locale;
            try {
                Locale zhTw = new Locale("zh", "TW");// TW台湾 HK 香港 SG 新加坡 MO
                // 澳门
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // From API 17, a copy of the configuration gets the zh-TW locale and backs a
                    // separate context, so the lookup leaves the app's Resources as they were.
                    Configuration zhTwConf = new Configuration(context.getResources()
                            .getConfiguration());
                    zhTwConf.setLocale(zhTw);
                    Context zhTwContext = context.createConfigurationContext(zhTwConf);
                    CharSequence nameclick = zhTwContext.getText(key);
                    result = nameclick.toString();
                } else {
                    // Before API 17 createConfigurationContext is not available, so the shared
                    // Resources are switched to zh-TW in place and switched back in finally.
                    conf.locale = zhTw;
                    res.updateConfiguration(conf, null);
                    result = res.getString(key);
                }
            } catch (Exception e) {
                // Errors are only logged; result keeps the default-locale string.
                MJLogger.logError("getLocaleString", "get string error");
            } finally {
                // Runs on both branches, so on API 17 and later it also re-applies the saved
                // locale to the shared Resources.
                conf.locale = savedLocale;
                res.updateConfiguration(conf, null);
            }
        }
        return result;
    }

    /**
     * simple 浅色页面 aqi等级天气图片
     */
    public static int getSimpleAqiIcon(int aqiLevel) {
        // Levels map in pairs onto four images: 1 and 2, 3 and 4, 5 alone, 6 and 7; any other
        // value uses the 1 and 2 image.
        int iconId;
        switch (aqiLevel) {
            case 1:
                iconId = R.drawable.simple_aqi_level_1_2;
                break;
            case 2:
                iconId = R.drawable.simple_aqi_level_1_2;
                break;
            case 3:
                iconId = R.drawable.simple_aqi_level_3_4;
                break;
            case 4:
                iconId = R.drawable.simple_aqi_level_3_4;
                break;
            case 5:
                iconId = R.drawable.simple_aqi_level_5;
                break;
            case 6:
                iconId = R.drawable.simple_aqi_level_6;
                break;
            case 7:
                iconId = R.drawable.simple_aqi_level_6;
                break;
            default:
                iconId = R.drawable.simple_aqi_level_1_2;
                break;
        }
        return iconId;
    }


    /**
     * 是否是繁体中文
     */
    public static boolean isTraditionalChinese() {
        // Only the HK and TW settings count; any other language setting returns false.
        ELanguage eLanguage = SettingCenter.getInstance().getLanguage();
        return eLanguage == ELanguage.HK || eLanguage == ELanguage.TW;
    }
}
