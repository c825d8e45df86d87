/*
 * Wraps one activity's window attributes: reading uses the window's override or falls back to the
 * system setting, and writing stores a clamped override.
 */
package com.dradenix.tool;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Reads and sets the brightness of one activity's window, from 0 (dark) to 1 (brightest).
 */
public class ScreenBrightnessMngHelper {

    private final Activity activity;

    public ScreenBrightnessMngHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The window's own brightness, or the system's when the window follows it.
     */
    public float getBrightness() {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window has no override and follows the system.
        if (brightness >= 0) {
            return brightness;
        }
        int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The system setting runs from 0 to 255 and defaults to 128 when unset, which gives about
        // 0.5.
        return system / 255f;
    }

    public void setBrightness(float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The value is clamped to 0.01..1, so 0 or less still sets an override of 0.01. The
        // attributes must be set again for the change to apply.
        params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(params);
    }
}
