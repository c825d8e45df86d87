/*
 * Static helpers that the location code calls to check coordinates and device state. They cover
 * rounding-based coordinate comparison, great-circle distance, range checks on the plain and CDMA
 * coordinates held by MJLocation, and probes of the SIM, phone type, CDMA base station and system
 * location setting. Telephony lookups catch their exceptions and answer false, so callers get a
 * plain boolean even when the service fails. The one piece of shared state is the debugLocation
 * flag set by setDebugLocation, which isMockLocationEnabled reads to decide whether to consult the
 * build-config flag.
 */
package com.dradenix.location.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;

import com.dradenix.location.entity.MJLocation;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class LocationUtil {

    private static final String TAG = "LocationUtil";

    /**
     * Set only through setDebugLocation; while it is false, isMockLocationEnabled never reads the
     * build-config flag.
     */
    private static boolean debugLocation = false; // 当前是否Debug定位

    /**
     * 是否是同一个经纬度
     */
    public static boolean isSameCoordinate(double latitude, double longitude) {
        return isSameCoordinateWithPrecision(latitude, longitude, false);
    }

    /**
     * 判断在一定精度下是否同一个经纬度
     */
    public static boolean isSameCoordinateWithPrecision(double latitude, double longitude, boolean isGoogle) {
        // Both arguments are rounded as text to the chosen number of decimals and compared as
        // strings, so with three decimals 39.9041 and 39.9044 both give "39.904" and count as
        // equal.
        DecimalFormat df;
        if (isGoogle) {
            df = new DecimalFormat("#.00");
        } else {
            df = new DecimalFormat("#.000");
        }
        String formattedLatitude = df.format(latitude);
        String formattedLongitude = df.format(longitude);
        return formattedLatitude.equals(formattedLongitude);
    }

    public static Object getBuildConfigValue(String fieldName) {
        try {
            // Looks up a public field of the named build-config class by reflection and reads it
            // with a null receiver, which works for a static field. Each of the three caught
            // lookup failures is logged and gives null.
            Class<?> clazz = Class.forName("com.dradenix.mjweather.BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            MJLogger.e(TAG, e);
        } catch (NoSuchFieldException e) {
            MJLogger.e(TAG, e);
        } catch (IllegalAccessException e) {
            MJLogger.e(TAG, e);
        }
        return null;
    }

    /**
     * 根据两个位置的经纬度，来计算两地的距离（单位为KM）
     * 参数为double类型
     */
    public static double getDistance(double latitudeA, double longtitudeA, double latitudeB, double longtitudeB) {
        /**
         * 地球半径，单位：千米
         */
        double EARTH_RADIUS = 6378.137;
        double radLat1 = toRadians(latitudeA);
        double radLat2 = toRadians(latitudeB);
        double a = radLat1 - radLat2;
        double b = toRadians(longtitudeA) - toRadians(longtitudeB);
        // Haversine formula on a sphere of radius 6378.137 km, where s is the central angle in
        // radians; getDistance(0, 0, 0, 1) spans one degree of arc, about 111.3195 km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, that is to 0.1 m, so 111.31949... becomes 111.3195.
        s = Math.round(s * 10000d) / 10000d;
        return s;
    }

    /**
     * 转换为弧度(rad)
     */
    private static double toRadians(double degrees) {
        return (degrees * Math.PI) / (180);
    }

    /**
     * 设备是否存在sim卡
     *
     * @return 存在sim卡返回true，否则返回false
     */
    public static boolean hasSimCard(Context context) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        int simState = TelephonyManager.SIM_STATE_ABSENT;
        try {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure getting the service or its state is mapped to SIM_STATE_UNKNOWN, which
            // the switch below treats as no card.
            simState = telManager.getSimState();
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            simState = TelephonyManager.SIM_STATE_UNKNOWN;
        }

        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
            // Every other state, including locked or not-ready ones, counts as a card being
            // present.
            default:
                result = true;
                break;
        }

        return result;
    }

    public static void setDebugLocation(boolean debug) {
        debugLocation = debug;
    }

    public static boolean isLocationValid(MJLocation loc) {
        boolean isValid = false;
        try {
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            isValid = isValidCoordinate(lat, lon);
        } catch (Exception e) {
            // A null loc throws at the first getter and is logged, so the method then answers
            // false.
            MJLogger.logError(TAG, e.getMessage());
            return isValid;
        }
        return isValid;
    }

    public static boolean isCdmaLocationAvailable(Context context) {
        // Requires both a CDMA radio and a usable base-station position; the second check also
        // needs the stored agreement flag.
        return isCdmaPhone(context) && hasValidCdmaCell(context);
    }

    private static boolean isCdmaPhone(Context context) {
        boolean iscdmaphone = false;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = telManager.getPhoneType();
            iscdmaphone = (phoneType == TelephonyManager.PHONE_TYPE_CDMA);
        } catch (Exception e) {
            // 获取失败时视为非CDMA手机
        }
        return iscdmaphone;
    }

    private static boolean hasValidCdmaCell(Context context) {
        // Without the agreement flag from DefaultPrefer the cell location is never queried and the
        // answer is false.
        boolean isCdmaEnabled = new DefaultPrefer().isTutorialAgreeShown();
        if (isCdmaEnabled == false) {
            return false;
        }
        boolean hasvaliedcdmacell = false;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = telManager.getCellLocation();
            // CdmaCellLocation reports Integer.MAX_VALUE for an unknown base-station latitude or
            // longitude, so either one holding that value means no usable cell.
            hasvaliedcdmacell = (cellLocation != null
                    && cellLocation instanceof CdmaCellLocation
                    && ((CdmaCellLocation) cellLocation).getBaseStationLatitude() != Integer.MAX_VALUE
                    && ((CdmaCellLocation) cellLocation).getBaseStationLongitude() != Integer.MAX_VALUE);
        } catch (Exception e) {
            // 获取失败时视为无有效基站
        }
        return hasvaliedcdmacell;
    }

    public static boolean isValidCdmaLocation(MJLocation loc) {
        boolean isValid = false;
        try {
            double lat = loc.getCDMALAT();
            double lon = loc.getCDMALNG();
            isValid = isValidCoordinate(lat, lon);
        } catch (Exception e) {
            MJLogger.logError(TAG, e.getMessage());
            return isValid;
        }
        return isValid;
    }

    public static boolean isMockLocationEnabled() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext());
        // The developer-console preference wins outright; the build-config flag is only consulted
        // when it is off and debugLocation has been set.
        boolean isMockLocationEnabled = sp.getBoolean("setting_develop_console_mock_location", false);
        if (isMockLocationEnabled) {
            return true;
        }

        if (!debugLocation) {
            return false;
        }

        try {
            Object debugLocation = getBuildConfigValue("DEBUG_LOCATION");
            // The value is parsed from its string form, so a Boolean true or the text "true" in
            // any case enables it; a missing field gives null and therefore false.
            return (debugLocation != null) ? Boolean.parseBoolean(debugLocation.toString()) : false;
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
        return false;
    }

    //判断double变量是否为0
    public static boolean isZero(double value) {
        // Compares exact binary values: 0.0 and -0.0 both count as zero, but 1e-300 does not; NaN
        // or infinity makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(0.0).compareTo(new BigDecimal(value)) == 0;
    }

    public static boolean isGsmCellIncomplete(MJLocation mjLocation) {
        // True when either the GSM LAC or the cell id holds text other than empty or the literal
        // "null".
        return !isBlankOrNull(mjLocation.getGsmLAC()) || !isBlankOrNull(mjLocation.getGsmCID());
    }

    public static boolean isValidCoordinate(double lat, double lon) {
        // Exactly (0, 0) is rejected as an unset position; otherwise the bounds are inclusive, so
        // (90, 180) passes, while NaN fails every comparison.
        if (Double.compare(lat, (double)0) == 0 && Double.compare(lon, (double)0) == 0) {
            return false;
        }
        return -180.0d <= lon && lon <= 180.0d && -90.0d <= lat && lat <= 90.0d;
    }

    public static boolean isBlankOrNull(String string) {
        // Treats the literal text "null" the same as a null or empty string.
        return TextUtils.isEmpty(string) || "null".equals(string);
    }

    /**
     * 系统定位服务是否可用
     */
    public static boolean isLocationServiceEnabled() {
        // From KitKat the LOCATION_MODE setting is read; earlier releases only expose the list of
        // allowed providers, and any non-empty list counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(AppDelegate.getAppContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                MJLogger.e(TAG, e);
                // A missing setting is logged and treated as disabled.
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(AppDelegate
                            .getAppContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
