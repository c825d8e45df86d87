/*
 * Marks a device as low quality only when Build.MODEL equals one hard-coded model name.
 */
package com.dradenix.dorsaren.sensor

import android.os.Build

class LowQualitySensorDevices {
    companion object {
        @JvmStatic
        fun isLowQualityDevice(): Boolean {
            return "MX4 Pro" == Build.MODEL
        }
    }
}
