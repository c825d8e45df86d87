/*
 * Gathers the display data for one alert in public fields, all filled once in the constructor from
 * the alert type and the color text.
 */
package com.dradenix.base;

public class AlertInfo {
    public int drawableId = -1;// 预警图标ID
    public int bgColor = -1;//预警弹框背景颜色
    public int bgColorValue = -1;
    public int bgColorIndex = -1;
    public boolean useDefaultIcon = true;
    public int defaultIconId = -1;
    public int iconId;

    public AlertInfo(int alertType, String bgColor) {
        loadDrawableId(alertType);
        parseBgColor(bgColor);
        AlertIconDrawable alertIconDrawable = new AlertIconDrawable(alertType, bgColor);
        // The return value is discarded; the call is needed before isUseDefaultIcon and
        // getDefaultIconId because it sets both of those values.
        alertIconDrawable.getIcoName();
        iconId = alertIconDrawable.getIconId();
        useDefaultIcon = alertIconDrawable.isUseDefaultIcon();
        defaultIconId = alertIconDrawable.getDefaultIconId();
    }

    private void parseBgColor(String bgColor) {
        // Both slots start at -1, so if getIconAndColor writes nothing, bgColorIndex and
        // bgColorValue stay -1.
        int[] iconAndColor = {-1, -1};
        this.bgColor = AlertBGColor.getIconAndColor(bgColor, iconAndColor);
        bgColorIndex = iconAndColor[0];
        bgColorValue = iconAndColor[1];
    }

    public void loadDrawableId(int alertType) {
        drawableId = new AlertDrawable(alertType).getIconRes();
    }

}
