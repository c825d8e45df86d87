/*
 * Static accessors for app-wide configuration and device values. Screen width and height are read
 * once, in the static initializer, from the display metrics of the context held by AppDelegate.
 * Most other getters read through one shared ProcessPrefer, and the rest come from Build,
 * DeviceTool, SettingCenter, DefaultPrefer or a separate preference file. The initializer runs on
 * first use of the class, so the app context must already be set by then, or the 256 fallback
 * stays for the life of the process.
 */
package com.dradenix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

/**
 * 此类存放所有应用配置的静态属性
 */
public class MJProperty {

    /**
     * One instance serves every getter below, so they all read the same stored values.
     */
    static ProcessPrefer processPrefer = new ProcessPrefer();
    static int screenWidth = 0;
    static int screenHeight = 0;

    static {
        // Runs once per class load, and nothing else in this class writes the two size fields, so
        // they keep the pixel size and orientation seen at that moment.
        Context context = AppDelegate.getAppContext();
        if (context == null || context.getResources() == null) {
            // A fixed fallback keeps callers from receiving 0 when no context or resources are
            // available yet.
            screenWidth = 256;
            screenHeight = 256;
            MJLogger.log("Property", "AppDelegate.getAppContext() is null or getResource null");
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    public static String getVersion() {
        return processPrefer.getString(ProcessPrefer.KeyConstant.VERSION, "");
    }

    public static String getAvatarVersion() {
        String avatarVersion = "";
        try {
            Context context = AppDelegate.getAppContext();
            // Reads its own private "avatar_animation" file rather than ProcessPrefer, and any
            // exception here, including a null context, leaves the empty default in place.
            SharedPreferences preferences = context.getSharedPreferences("avatar_animation",
                    Context.MODE_PRIVATE);
            avatarVersion = preferences.getString("avatarVersion", "");
        } catch (Exception e) {
        }
        return avatarVersion;
    }

    public static String getChannel() {
        // "4999" is returned only when no channel has been stored.
        return processPrefer.getString(ProcessPrefer.KeyConstant.CHANNEL, "4999");
    }

    public static int getDefaultPrefValue() {
        return new DefaultPrefer().getAvatarId();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static String getDeviceInfo() {
        return DeviceTool.getImei();
    }

    public static String getProcessPrefValue() {
        return processPrefer.getCurrentLanguage();
    }

    public static String getUserAgentSuffix(int version) {
        // The leading space lets the result be appended straight onto an existing user agent;
        // version 12 gives " mojia/12".
        return " mojia/" + version;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDeviceKey() {
        return DeviceTool.getPackage();
    }

    public static String getProcessValueM() {
        return processPrefer.getSessionId();
    }

    public static String getProcessValueN() {
        return processPrefer.getSnsId();
    }

    public static String getPrimaryHttpTag() {
        return SettingCenter.getInstance().getUnitTemp().getHttpTag();
    }

    public static String getSnsId() {
        // Alias that delegates to getProcessValueN, so both return the same value.
        return getProcessValueN();
    }

    public static String getUserId() {
        // Alias that delegates to getProcessValueQ, which reads the user id from ProcessPrefer.
        return getProcessValueQ();
    }

    public static String getProcessValueP() {
        return processPrefer.getUaid();
    }

    public static String getProcessValueQ() {
        return processPrefer.getUserId();
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getSettingUnitName() {
        return SettingCenter.getInstance().getLanguage().name();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static String getSecondaryHttpTag() {
        return SettingCenter.getInstance().getUnitSpeed().getHttpTag();
    }
}
