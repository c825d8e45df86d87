/*
 * Currently only the device maker, read straight from android.os.Build.
 */
package com.dradenix.mjad.common.data;

import android.os.Build;

/**
 * Device values sent with ad requests and reports.
 */
public class AdParamsFactory {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
