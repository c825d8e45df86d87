/*
 * Detects Meizu phones from Build.BRAND or Build.MANUFACTURER and, only on those phones, sets the
 * hide-navigation flag on a decor view.
 */
package com.dradenix.tool;

import android.os.Build;
import android.view.View;

/**
 * Meizu phones show a SmartBar at the bottom; full-screen pages hide it.
 */
public class MeizuTool {

    public static boolean isMeizu() {
        // Null Build fields become "" so equalsIgnoreCase can't throw.
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return brand.equalsIgnoreCase("meizu") || manufacturer.equalsIgnoreCase("meizu");
    }

    public static void hideSmartBar(View decorView) {
        if (decorView != null) {
            // The flag is ORed into the current flags, so the view's other system UI flags stay
            // set.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Hides the SmartBar on Meizu phones; other phones keep their decor view as it is.
     */
    public static void adjustDecorView(View decorView) {
        if (isMeizu()) {
            hideSmartBar(decorView);
        }
    }
}
