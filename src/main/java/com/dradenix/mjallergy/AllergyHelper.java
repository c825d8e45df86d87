/*
 * Static display helpers for allergy data. They map level 1 to 4 onto list icons, map-marker icons
 * and Chinese level names, and map allergen type codes onto names. They also turn a timestamp into
 * a weekday name from the week_array resource. Unknown levels fall back to the level-1 icons, but
 * to an empty name.
 */
package com.dradenix.mjallergy;

import androidx.annotation.DrawableRes;

import com.dradenix.tool.AppDelegate;

import java.util.Calendar;
import java.util.Date;

import pad.aqi.cnemc.com.mjallergymodule.R;

/**
 * 过敏的显示帮助类
 */
public class AllergyHelper {

    @DrawableRes
    public static int getAllergyIconRes(int flag) {
        int weatherIcon = R.drawable.icon_allergy_bu_yifa;
        switch (flag) {
            case 1:
                weatherIcon = R.drawable.icon_allergy_bu_yifa;
                break;
            case 2:
                weatherIcon = R.drawable.icon_allergy_jiao_yifa;
                break;
            case 3:
                weatherIcon = R.drawable.icon_allergy_yifa;
                break;
            case 4:
                weatherIcon = R.drawable.icon_allergy_ji_yifa;
                break;
            default:
                break;
        }
        return weatherIcon;
    }

    /**
     * 获取地图图标
     */
    @DrawableRes
    public static int getAllergyMapIconRes(int flag) {
        int weatherIcon = R.drawable.map_buyifa;
        switch (flag) {
            case 1:
                weatherIcon = R.drawable.map_buyifa;
                break;
            case 2:
                weatherIcon = R.drawable.map_jiaoyifa;
                break;
            case 3:
                weatherIcon = R.drawable.map_yifa;
                break;
            case 4:
                weatherIcon = R.drawable.map_jiyifa;
                break;
            default:
                break;
        }
        return weatherIcon;
    }

    public static String getWeekName(long forecastCurrentShowTime) {

        String[] weekArray = AppDelegate.getAppContext().getResources().getStringArray(R.array.week_array);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(forecastCurrentShowTime));
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the index is 0 to 6 and week_array needs
        // seven entries starting with Sunday; a Wednesday gives 4 - 1 = 3.
        int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay < 0) {
            weekDay = 0;
        }
        return weekArray[weekDay];
    }

    /**
     * 1 is plant pollen and 2 is air pollution; every other code yields "无" (none).
     */
    public static String getAllergenType(int type){
        String typeName = "无";
        if (type == 1){
            typeName = "植物花粉类";
        } else if (type == 2){
            typeName = "空气污染类";
        }
        return typeName;
    }
    /**
     * 获得过敏等级名称
     * 1：不易发
     2：较易发
     3：易发
     4：极易发
     */
    public static String getAllergyLevelName(int score){
        if (score == 1){
            return "不易发";
        }
        if (score == 2){
            return "较易发";
        }
        if (score == 3) {
            return "易发";
        }
        if (score == 4) {
            return "极易发";
        }
        return "";
    }
}
