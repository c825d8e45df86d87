/*
 * Derives the weather page's layout sizes from one stored page height: the card, content and feed
 * heights all start from getPageHeight, which falls back to the device screen height until a
 * positive height has been set. The stored height is static, so every caller sees the last value
 * reported.
 */
package com.dradenix.mjweather.weather;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

/**
 * Sizes of the weather page: the page is the height of the weather list (IndexListView reports
 * it); the first card fills it but for the bottom strip, where the tab bar and the avatar's
 * ground sit.
 */
public class WeatherSizeHelper {

    /**
     * Zero until the first report; any value of zero or below makes getPageHeight use the screen
     * height instead.
     */
    private static int sPageHeight;

    /** IndexListView reports its height on every change. */
    public static void setPageHeight(int height) {
        sPageHeight = height;
    }

    public static int getPageHeight() {
        return sPageHeight > 0 ? sPageHeight : DeviceTool.getScreenHeight();
    }

    private static int getTabHeight() {
        return (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height);
    }

    /** The strip below the first card: the tab bar and the avatar's ground. */
    public static int getBottomHeight() {
        return getTabHeight() + DeviceTool.dpToPx(40);
    }

    public static int getCardHeight() {
        // Example: a 1800 px page, a 150 px tab bar and dpToPx(40) giving 120 px leave a card of
        // 1530 px.
        return getPageHeight() - getBottomHeight();
    }

    /** The part of the first card that lies under the title bar. */
    public static int getCardOffset() {
        return (int) DeviceTool.getDimension(R.dimen.main_title_bar_height);
    }

    /** The page above the tab bar. */
    public static int getContentHeight() {
        return getPageHeight() - getTabHeight();
    }

    public static int getFeedsHeight() {
        return getPageHeight();
    }

    /** Width of the avatar screenshot taken for sharing. */
    public static int getScreenShotSize() {
        return DeviceTool.getScreenWidth();
    }
}
