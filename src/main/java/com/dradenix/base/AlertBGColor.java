/*
 * Maps an alert level's colour text to an icon and, through a caller-supplied array, to a colour
 * value and a numeric code. The caller passes a String and an int array of at least length two.
 * getIconAndColor writes both slots and returns the icon, so the array serves as a second output.
 */
package com.dradenix.base;

/**
 * 预警红蓝黄 的颜色方案
 *
 */
public class AlertBGColor {
    /**
     * The eight colour words are matched as substrings, so a longer level description that
     * contains 黄色 still selects yellow.
     */
    private static final String BLUE = "蓝色";
    private static final String YELLOW = "黄色";
    private static final String ORANGE = "橙色";
    private static final String RED = "红色";
    private static final String WHITE = "白色";
    private static final String GREEN = "绿色";
    private static final String BLACK = "黑色";
    private static final String PURPLE = "紫色";

    /**
     * 传递的colorInfo为两个元素的数组
     * 第一位存color资源
     * 第二位存颜色编码
     *
     * @param levelColor 预警等级颜色文字
     * @param colorInfo  输出数组
     * @return 预警icon资源
     */
    public static int getIconAndColor(String levelColor, int[] colorInfo) {
        // Branches are tested in order and the first substring match wins: text holding both 蓝色
        // and 红色 yields blue with code 1. A null levelColor throws NullPointerException here, and
        // an array shorter than two throws ArrayIndexOutOfBoundsException when a slot is written.
        if (levelColor.contains(BLUE)) {
            // blue
            colorInfo[0] = R.color.weather_alert_blue;
            colorInfo[1] = 1;
            return R.drawable.weather_alert_icon_blue;
        } else if (levelColor.contains(YELLOW)) {
            // yellow
            colorInfo[0] = R.color.weather_alert_yellow;
            colorInfo[1] = 2;
            return R.drawable.weather_alert_icon_yellow;
        } else if (levelColor.contains(ORANGE)) {
            // orange
            colorInfo[0] = R.color.weather_alert_orange;
            colorInfo[1] = 3;
            return R.drawable.weather_alert_icon_orange;
        } else if (levelColor.contains(RED)) {
            // red
            colorInfo[0] = R.color.weather_alert_red;
            colorInfo[1] = 4;
            return R.drawable.weather_alert_icon_red;
        } else if (levelColor.contains(WHITE)) {
            // gray
            colorInfo[0] = R.color.weather_alert_white;
            colorInfo[1] = 5;
            return R.drawable.weather_alert_icon_gray;
        } else if (levelColor.contains(GREEN)) {
            // green
            colorInfo[0] = R.color.weather_alert_green;
            colorInfo[1] = 6;
            return R.drawable.weather_alert_icon_green;
        } else if (levelColor.contains(BLACK)) {
            // black
            colorInfo[0] = R.color.weather_alert_black;
            colorInfo[1] = 7;
            return R.drawable.weather_alert_icon_black;
        } else if (levelColor.contains(PURPLE)) {
            // purple
            colorInfo[0] = R.color.weather_alert_purple;
            colorInfo[1] = 8;
            return R.drawable.weather_alert_icon_purple;
        } else {
            // Text matching none of the eight words gets the same three results as blue, so code 1
            // cannot tell a real blue level from an unrecognised one.
            colorInfo[0] = R.color.weather_alert_blue;
            colorInfo[1] = 1;
            return R.drawable.weather_alert_icon_blue;
        }
    }
}
