package com.dradenix.tool.permission.group;

import android.Manifest;

/**
 * Runtime permission groups that callers check together with EasyPermissions.
 */
public class PermissionGroupCompat {
    /** 存储权限 */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 第三方广告所需权限：设备状态与存储 */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 开屏广告所需权限 */
    public static final String[] SPLASH_AD_PERMISSIONS = REQUIRED_PERMISSIONS;
}
