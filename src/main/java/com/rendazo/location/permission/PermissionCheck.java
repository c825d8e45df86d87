/*
 * Static checks for runtime permissions, each comparing the context's checkCallingOrSelfPermission
 * result with PERMISSION_GRANTED.
 */
package com.rendazo.location.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 运行时权限检查
 */
public class PermissionCheck {

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough for this to return true.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
