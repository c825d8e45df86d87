/*
 * Gathers device, screen, network, storage and identity facts as static methods over one
 * application context captured when the class loads. Values that do not change are memoized in
 * static fields: screen sizes, CPU architecture flags, vendor version numbers and device
 * identifiers. The first call pays for the system query, and later calls return the stored value.
 * Identifiers come in pairs: fetch methods query telephony, settings or the network stack and
 * write the value into ToolPrefer, while get methods only read it back. The IMEI, IMSI, ICCID,
 * Android ID and MAC methods and getDeviceIdentifier first ask isAgreed, which stays false until
 * setAgreementHelper installs a helper that reports agreement. When no real IMEI can be read,
 * getFakeImei supplies a generated id kept in both a preference and a file.
 */
package com.dradenix.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.preferences.ToolPrefer;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class DeviceTool {

    /**
     * Long and short side of the real display in pixels, always filled together by
     * getScreenLongSide or getScreenShortSide; zero means not yet measured, and each getter then
     * queries the display.
     */
    public static int screenLongSide = 0;
    public static int screenShortSide = 0;
    /**
     * Width and height last measured in each orientation by getScreenWidth, getScreenHeight or
     * refreshScreenSize; zero means that orientation has not been measured, and getScreenWidth and
     * getScreenHeight fall back on whichever pair is set when the orientation is undefined.
     */
    private static int portraitWidth = 0;
    private static int portraitHeight = 0;
    private static int landscapeWidth = 0;
    private static int landscapeHeight = 0;
    public static int cachedPixelValue = 0;
    /**
     * Captured once when the class is first loaded; every method that touches resources or system
     * services dereferences it, so it must be non-null by the time any of them runs.
     */
    private static Context appContext = AppDelegate.getAppContext();

    /**
     * Memo for hasPressureSensor: null until the first query, then the answer, with false also
     * stored when the query threw.
     */
    private static Boolean hasPressureSensorCache = null;

    /**
     * Resolves the actionBarSize theme attribute against the application context rather than an
     * activity, so an activity theme that changes it is not seen.
     */
    public static float getActionBarHeight() {
        TypedArray actionbarSizeTypedArray = appContext.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // When the theme does not define the attribute, the default is 48 dp converted by density,
        // e.g. 48 × 3.0 = 144 px; the typed array is recycled only after the value has been read.
        float h = actionbarSizeTypedArray.getDimension(0, getScreenDensity() * 48);
        actionbarSizeTypedArray.recycle();
        return h;
    }

    /**
     * serialNumber and hardwareName are parsed from /proc/cpuinfo by readCpuInfo; empty means not
     * read yet or not present, which makes the getters read cpuinfo again.
     */
    @SuppressLint("HardwareIds")
    private static String serialNumber = "";
    private static String hardwareName = "";
    /**
     * Memo for getWifiMac; it stays empty, and the lookup is retried, whenever WifiInfo returned
     * null or empty.
     */
    private static String wifiMacCache = "";
    /**
     * Memory figures in kB taken from /proc/meminfo by readMemInfo; zero makes getTotalMemory and
     * getAvailableMemory read the file again.
     */
    private static long totalMemory = 0;
    private static long availableMemory = 0;
    /**
     * Real device id stored by fetchImei once telephony returned a non-empty one; the fake id is
     * never put here.
     */
    private static String imeiCache = "";
    /**
     * Generated substitute id resolved once by getFakeImei from the preference, the file or a new
     * UUID.
     */
    private static String fakeImei = "";
    /**
     * Reads the build display id property, removes all whitespace and three spellings of one
     * vendor word, and memoizes a non-empty result, e.g. " A 8.1.0 " becomes "A8.1.0". When the
     * property is empty or nothing is left after stripping, nothing is cached, the property is
     * read again next time, and displayIdCache is returned, which starts as null.
     */
    public static String getDisplayId() {
        if (TextUtils.isEmpty(displayIdCache)) {
            String displayId = PropertiesUtil.getProperty("ro.build.display.id");
            if (!TextUtils.isEmpty(displayId)) {
                displayId = displayId.replaceAll("\\s+", "");
                displayId = displayId.replaceAll("Flyme", "");
                displayId = displayId.replaceAll("flyme", "");
                displayId = displayId.replaceAll("FLYME", "");
                if (!TextUtils.isEmpty(displayId)) {
                    displayIdCache = displayId;
                }
            }
        }
        return displayIdCache;
    }

    /**
     * Memo fields for identifiers: iccidCache serves fetchIccid, wifiMacCache2 serves
     * getWifiMacAddress, macCache serves fetchMacAddress, bluetoothMacCache holds the result of
     * getWifiMacFromSysfs and wlanMacCache serves getWlanMacFromInterface.
     */
    private static String iccidCache = "";
    private static String wifiMacCache2 = "";
    private static String macCache = "";
    private static String bluetoothMacCache = "";
    private static String wlanMacCache = "";

    /**
     * Called with a list of granted permissions. When READ_PHONE_STATE is among them, compared
     * ignoring case, it runs the same five fetches as refreshDeviceIds so the stored identifiers
     * pick up the new grant. It checks no agreement itself, but each fetch returns early without
     * it. A null or empty list does nothing, and a list naming the permission twice runs the
     * fetches twice.
     */
    public static void onPermissionsGranted(List<String> perms) {
        if (perms == null || perms.isEmpty()) return;
        for (String perm : perms) {
            if (perm.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                fetchImei();
                fetchAndroidId();
                fetchMacAddress();
                fetchIccid();
                fetchImsi();
            }
        }
    }

    /**
     * Re-queries all five identifiers and writes them to ToolPrefer. IMEI, ICCID and a
     * non-placeholder MAC already held in memory are returned from their caches rather than
     * queried again; IMSI and Android ID are always read fresh.
     */
    public static void refreshDeviceIds() {
        if (!isAgreed()) {
            return;
        }
        fetchImei();
        fetchAndroidId();
        fetchMacAddress();
        fetchIccid();
        fetchImsi();
    }

    /**
     * Returns the SIM serial number, storing it in iccidCache and under the ICCID key on the first
     * non-null read. Without agreement or READ_PHONE_STATE it returns empty and caches nothing, so
     * a call after the grant tries again; any exception from telephony also gives empty.
     */
    public static String fetchIccid() {

        if (!isAgreed()) {
            return "";
        }

        if (TextUtils.isEmpty(iccidCache)) {

            if (!EasyPermissions.hasPermissions(appContext,
                    Manifest.permission.READ_PHONE_STATE)) {
                MJLogger.d("DeviceTool",
                        "getICCID with no permission READ_PHONE_STATE, using null");
                return "";
            }

            try {
                TelephonyManager telephonyManager =
                        (TelephonyManager) appContext.getSystemService(
                                Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {

                    String iccid = null;
                    // A second grant check through ContextCompat; if it fails, iccid stays null,
                    // nothing is stored and the method returns the still-empty cache.
                    if (ContextCompat.checkSelfPermission(appContext,
                            Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        iccid = telephonyManager.getSimSerialNumber();
                    }

                    if (iccid != null) {
                        iccidCache = iccid;
                        ToolPrefer mjSharedPreferences = new ToolPrefer();
                        mjSharedPreferences.putString(ToolPrefer.KeyConstant.ICCID,
                                iccid);
                    }
                }
            } catch (Exception e) {
                return "";
            }
        }
        MJLogger.d("DeviceTool",
                "getICCID OnLaunchOrGranted iccid = " + iccidCache);
        return iccidCache;
    }


    /**
     * Resolves the substitute id in a fixed order: memory, the user UUID in ToolPrefer, the file
     * read by readUuidFromFile, then a freshly generated UUID. Whichever source wins is copied to
     * the others: a preference hit is written to the file if the file yields nothing, a file hit
     * is written back to the preference, and a new id goes to both. It is synchronized so that two
     * first callers cannot each generate and store a different id.
     */
    private static synchronized String getFakeImei() {

        if (TextUtils.isEmpty(DeviceTool.fakeImei)) {
            final ToolPrefer preferenceHelper = new ToolPrefer();

            String fakeImeiTmp = preferenceHelper.getUserUuid();
            if (!TextUtils.isEmpty(fakeImeiTmp)) {
                MJLogger.i("DeviceTool", "getFakeIMEI from preference");
                DeviceTool.fakeImei = fakeImeiTmp;
                saveFakeImeiIfMissing(fakeImeiTmp);
                return DeviceTool.fakeImei;
            } else {
                fakeImeiTmp = readUuidFromFile();
                if (!TextUtils.isEmpty(fakeImeiTmp)) {
                    MJLogger.i("DeviceTool", "getFakeIMEI from file");
                    preferenceHelper.setUserUuid(fakeImeiTmp);
                    DeviceTool.fakeImei = fakeImeiTmp;
                    return DeviceTool.fakeImei;
                }
            }
            MJLogger.i("DeviceTool", "generate new FakeIMEI");
            String UUID = generateUuid();

            // The new id is written to both stores before it is cached, so a later process that
            // finds either store reuses the same value.
            preferenceHelper.setUserUuid(UUID);
            saveFakeImei(UUID);
            DeviceTool.fakeImei = UUID;
        }
        return DeviceTool.fakeImei;
    }

    /**
     * Builds an id from ANDROID_ID and Build.SERIAL when both are usable. The high 64 bits are the
     * first 8 bytes of the MD5 of the Android id, and the low 64 bits are the first 8 bytes of the
     * MD5 of the serial. With a usable Android id but no usable serial it takes the name-based
     * UUID of the Android id. Otherwise, or on any exception, it uses a random UUID; every result
     * then goes through formatUuid.
     */
    private static String generateUuid() {
        String androidId = "";
        String serial = null;
        try {
            androidId = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                serial = Build.SERIAL;
            } catch (Exception ignore) {
                MJLogger.e("DeviceTool", ignore);
            }

            // Each value counts as usable only when non-empty and not equal to the fixed literal
            // it is compared with; a serial read failure leaves serial null, which takes the
            // name-based branch.
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                if (!TextUtils.isEmpty(serial) && !"123456789012345".equals(serial)) {
                    // One digest instance serves both hashes: digest() resets it after each call,
                    // so the serial hash does not include the Android id bytes.
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    final UUID deviceUuid = new UUID(readLong(digest.digest(androidId.getBytes("utf8")), 0, ByteOrder.BIG_ENDIAN),
                            readLong(digest.digest(serial.getBytes("utf8")), 0, ByteOrder.BIG_ENDIAN));
                    return formatUuid(deviceUuid);
                } else {
                    final UUID deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    return formatUuid(deviceUuid);
                }
            }
        } catch (Exception e) {
            MJLogger.logError("generateUUID", "get generate UUID using ANDROID_ID and SERIAL error");
        }
        final UUID deviceUuid = UUID.randomUUID();
        return formatUuid(deviceUuid);

    }

    /**
     * Turns a UUID into the id format. Dashes are removed, only the last 30 hex characters are
     * kept, and the result is prefixed with "mo" and lowercased. E.g.
     * 123e4567-e89b-12d3-a456-426614174000 gives 32 hex digits, loses its first two, and becomes
     * "mo3e4567e89b12d3a456426614174000", 32 characters in all. A null UUID gives empty.
     */
    private static String formatUuid(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        String deviceId = uuid.toString();
        if (TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = deviceId.replaceAll("-", "");
        if (deviceId.length() >= 30) {
            deviceId = "mo" + deviceId.substring(deviceId.length() - 30, deviceId.length());
            return deviceId.toLowerCase();
        }

        deviceId = "mo" + deviceId;
        return deviceId.toLowerCase();
    }

    /**
     * Reads a whole text file with the default charset through readAll; used for the eth0 address
     * fallback.
     */
    private static String readFileToString(String path) throws Exception {
        final FileReader reader = new FileReader(path);
        String content = readAll(reader);
        reader.close();
        return content;
    }

    /**
     * Appends 4096-char chunks until read returns -1; only the count actually read is appended, so
     * a short last chunk adds no stale characters.
     */
    private static String readAll(Reader r) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buf = new char[4096];
        int i = r.read(buf);
        while (i >= 0) {
            builder.append(buf, 0, i);
            i = r.read(buf);
        }
        return builder.toString();
    }

    /**
     * Decides once whether the CPU is x86 and memoizes the answer in isX86Cache. It first looks
     * for an x86 or X86 prefix in CPU_ABI or CPU_ABI2, then scans /proc/cpuinfo for either
     * spelling anywhere in a line. CPU_ABI2 is read by reflection, and if that lookup throws the
     * answer is false without looking at cpuinfo.
     */
    public static boolean isX86Cpu() {
        if (isX86Cache != null)
            return isX86Cache;
        String cpuAbi = Build.CPU_ABI;
        String cpuAbi2;
        try {
            Field CPU_ABI2 = Build.class.getDeclaredField("CPU_ABI2");
            cpuAbi2 = (String) CPU_ABI2.get(null);
        } catch (Exception e) {
            isX86Cache = false;
            return false;
        }

        if (cpuAbi.startsWith("x86") || cpuAbi.startsWith("X86") || cpuAbi2.startsWith("x86") || cpuAbi2.startsWith("X86")) {
            isX86Cache = true;
            return true;
        }
        FileReader fr = null;
        try {
            // Any line containing the text is enough, e.g. a model-name line. An IO error or
            // reaching the end leaves the answer false, and the reader is closed in finally either
            // way.
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            while (line != null) {
                if (line.contains("x86") || line.contains("X86")) {
                    isX86Cache = true;
                    return true;
                }
                line = br.readLine();
            }

        } catch (IOException ignored) {
            MJLogger.e("DeviceTool", ignored);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ignore) {
                    MJLogger.e("DeviceTool", ignore);
                }
            }
        }
        isX86Cache = false;
        return false;
    }

    /**
     * Reads the subscriber id and stores non-empty values under the IMSI key. Unlike the other
     * fetches it keeps no memory cache, so each call asks telephony again. A null id from
     * telephony is returned as null, and a null telephony service throws into the catch and gives
     * empty.
     */
    public static String fetchImsi() {

        if (!isAgreed()) {
            return "";
        }

        if (EasyPermissions.hasPermissions(appContext,
                Manifest.permission.READ_PHONE_STATE)) {
            // From API 29 it returns empty before any telephony call.
            if (isAndroidQOrLater()) {
                MJLogger.d("DeviceTool", "getIMSI Android Q no permission");
                return "";
            }
            try {
                TelephonyManager telephonyManager =
                        (TelephonyManager) appContext.getSystemService(
                                Context.TELEPHONY_SERVICE);
                String imsi = telephonyManager.getSubscriberId();

                if (!TextUtils.isEmpty(imsi)) {
                    ToolPrefer mjSharedPreferences = new ToolPrefer();
                    mjSharedPreferences.putString(ToolPrefer.KeyConstant.IMSI,
                            imsi);
                }
                MJLogger.d("DeviceTool",
                        "getIMSI OnLaunchOrGranted imsi = " + imsi);
                return imsi;
            } catch (Exception e) {
                MJLogger.e("DeviceTool", e);
                return "";
            }
        } else {
            MJLogger.d("DeviceTool", "getIMSI no permission READ_PHONE_STATE");
            return "";
        }
    }

    /**
     * Memoized sensor check: true when the sensor service lists at least one pressure sensor.
     */
    public static boolean hasPressureSensor() {
        if (hasPressureSensorCache != null)  return hasPressureSensorCache;

        try {
            // A missing sensor service throws here, and that is stored as no sensor.
            List<Sensor> sensor = ((SensorManager) appContext
                    .getSystemService(Context.SENSOR_SERVICE))
                    .getSensorList(Sensor.TYPE_PRESSURE);
            hasPressureSensorCache = sensor != null && !sensor.isEmpty();
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
            hasPressureSensorCache = false;
        }
        return hasPressureSensorCache;
    }

    public static Resources getResources() {
        return appContext.getResources();
    }

    /**
     * The resource helpers below use the application context's resources, so they reflect its
     * configuration and not an activity's.
     */
    public static int getColor(int resId) {

        return appContext.getResources().getColor(resId);
    }

    public static float getDimension(int resId) {

        return appContext.getResources().getDimension(resId);
    }

    public static Drawable getDrawable(int resId) {

        return appContext.getResources().getDrawable(resId);
    }

    public static String[] getStringArray(int resId) {

        return appContext.getResources().getStringArray(resId);
    }

    /**
     * Returns the real device id when telephony gives one, caching it in memory and under the IMEI
     * key. Every other path returns getFakeImei: no READ_PHONE_STATE, API 29 or later, an empty
     * device id, or an exception. Because the fake id is never stored as imeiCache, each later
     * call retries the real lookup. If the telephony service is null the code falls through and
     * returns the still-empty cache.
     */
    public static String fetchImei() {

        if (!isAgreed()) {
            return "";
        }

        if (TextUtils.isEmpty(imeiCache)) {
            try {
                if (!EasyPermissions.hasPermissions(appContext,
                        Manifest.permission.READ_PHONE_STATE)) {
                    MJLogger.d("DeviceTool",
                            "getIMEI with no permission READ_PHONE_STATE, using FAKE_IMEI");
                    return getFakeImei();
                }

                if (isAndroidQOrLater()) {
                    MJLogger.d("DeviceTool",
                            "getIMEI Android Q using FAKE_IMEI");
                    return getFakeImei();
                }

                TelephonyManager telephonyManager =
                        (TelephonyManager) appContext.getSystemService(
                                Context.TELEPHONY_SERVICE);
                if (telephonyManager != null
                        && ContextCompat.checkSelfPermission(appContext,
                        Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    String imei = telephonyManager.getDeviceId();
                    MJLogger.d("DeviceTool",
                            "getIMEI OnLaunchOrGranted imei = " + imei);

                    if (TextUtils.isEmpty(imei)) {
                        return getFakeImei();
                    }

                    imeiCache = imei;
                    ToolPrefer mjSharedPreferences = new ToolPrefer();
                    mjSharedPreferences.putString(ToolPrefer.KeyConstant.IMEI,
                            imei);

                    return imei;
                }

            } catch (Exception e) {
                return getFakeImei();
            }
        }

        return imeiCache;
    }

    /**
     * True only once the vendor API level property has parsed to a positive number.
     */
    public static boolean hasEmuiApiLevel() {
        return getEmuiApiLevel() > 0;
    }

    /**
     * Parses the vendor API level property once. emuiVersion starts at -1 and is only replaced by
     * a successful parse, so an absent or non-numeric value is read again on every call and -1
     * comes back. Whitespace is removed first, e.g. " 21 " gives 21. An all-space value passes
     * isNumeric as the empty string, and the parse exception is caught and logged.
     */
    public static int getEmuiApiLevel() {
        if (emuiVersion <= 0) {

            String emuiApiLevel = PropertiesUtil.getProperty("ro.build.hw_emui_api_level");
            if (TextUtils.isEmpty(emuiApiLevel)) {
                return emuiVersion;
            }

            emuiApiLevel = emuiApiLevel.replaceAll("\\s+", "");
            if (isNumeric(emuiApiLevel)) {
                try {
                    emuiVersion = Integer.parseInt(emuiApiLevel);
                } catch (NumberFormatException e) {
                    MJLogger.e("DeviceTool", e);
                }
            }
        }
        return emuiVersion;
    }

    /**
     * From API 28 lets the window lay out into cutout areas on the short edges. The edited
     * attributes are written back with setAttributes so the change takes effect; earlier versions
     * are left as they are.
     */
    public static void enableDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Top space to keep clear: the larger of the cutout safe inset and the system status bar
     * height, e.g. a 110 px cutout with a 96 px status bar gives 110.
     */
    public static int getStatusBarOrCutoutHeight(WindowInsets windowInsets) {
        return Math.max(getCutoutSafeTop(windowInsets), getStatusBarHeight());
    }

    /**
     * Zero below API 28, with null insets, or when the display has no cutout.
     */
    public static int getCutoutSafeTop(WindowInsets windowInsets) {
        int top = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && windowInsets != null) {
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {

                top = cutout.getSafeInsetTop();
            }
        }

        return top;
    }

    /**
     * Memoized in isArm64Cache. It asks the application class loader, through its findLibrary
     * method called by reflection, where the library named "art" lives, and treats a path
     * containing lib64 as 64-bit. If reflection throws, it instead checks the supported ABI list
     * for arm64. A null path leaves the cache null, and it is then set to false.
     */
    private static boolean isArm64Cpu() {
        if (isArm64Cache != null) {
            return isArm64Cache;
        }
        try {
            ClassLoader cl = AppDelegate.getAppContext().getClassLoader();
            Method findLibraryMethod = ClassLoader.class
                    .getDeclaredMethod("findLibrary", new Class[]{String.class});
            Object pathObj = findLibraryMethod.invoke(cl, "art");
            if (pathObj != null) {
                String libArt = (String) pathObj;
                isArm64Cache = libArt.toLowerCase().contains("lib64");
            }
        } catch (Exception e) {
            isArm64Cache = isAbiSupported("arm64");
        }

        if (isArm64Cache == null) {
            isArm64Cache = false;
        }
        return isArm64Cache;
    }

    /**
     * Memoized: true when any supported ABI contains "v7a".
     */
    public static boolean isArmeabiV7a() {
        if (isArmeabiV7aCache != null) {
            return isArmeabiV7aCache;
        }

        isArmeabiV7aCache = isAbiSupported("v7a");

        return isArmeabiV7aCache;
    }

    /**
     * Case-insensitive substring test over the supported ABIs, which are SUPPORTED_ABIS from API
     * 21 and CPU_ABI with CPU_ABI2 before that. E.g. "v7a" matches "armeabi-v7a" and "arm64"
     * matches "arm64-v8a". An empty abi is false.
     */
    private static boolean isAbiSupported(String abi) {

        if (TextUtils.isEmpty(abi)) {
            return false;
        }

        String[] supportedAbis;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis = Build.SUPPORTED_ABIS;
        } else {
            supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        if (supportedAbis != null && supportedAbis.length > 0) {
            for (String s : supportedAbis) {
                if (s.toLowerCase().contains(abi)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rejects empty ids and a fixed set of placeholder strings: "null" and "unknown" in any case,
     * a lone comma, "0" and a run of zeros.
     */
    private static boolean isValidDeviceId(final String deviceId) {

        return !(TextUtils.isEmpty(deviceId) ||
                "null".equalsIgnoreCase(deviceId)
                || ",".equals(deviceId) || "0".equals(deviceId) ||
                "00000000000000".equals(deviceId) || "unknown".equalsIgnoreCase(deviceId) || "unknown".equalsIgnoreCase(deviceId));
    }

    /**
     * Builds a sorted, duplicate-free, comma-separated list of every valid id the phone reports,
     * which are the per-slot IMEIs and MEIDs and the plain device id, plus the fake id. On API 29
     * and later it returns the fake id alone, as it does when the joined result is not valid or
     * anything throws. E.g. slot ids "111" and "222" with fake id "mo3e45" give "111,222,mo3e45",
     * since digits sort before letters.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceIdentifier(Context context) {
        if (!isAgreed()) {
            return "";
        }
        try {
            Set<String> identifierSet = new TreeSet<String>();

            String first = null, second = null, firstMeid = null, secondMeid = null, deviceId = null;
            String imei = DeviceTool.getFakeImei();


            if (isAndroidQOrLater()) {
                return imei;
            }

            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (mTelephony != null && EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                deviceId = mTelephony.getDeviceId();

                // Each API band uses the telephony calls it has. From API 26 these are per-slot
                // IMEI and MEID, from API 23 per-slot device ids with the MEID from a system
                // property, and from API 21 a property-based IMEI list. Before that only the
                // single device id is read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    firstMeid = mTelephony.getMeid(0);
                    secondMeid = mTelephony.getMeid(1);
                    first = mTelephony.getImei(0);
                    second = mTelephony.getImei(1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    first = mTelephony.getDeviceId(0);
                    second = mTelephony.getDeviceId(1);
                    firstMeid = DeviceTool.getMeid();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Object[] imeis = DeviceTool.getImeiArray();
                    if (imeis.length > 1) {
                        first = (String) imeis[0];
                        second = (String) imeis[1];
                    } else if (imeis.length > 0) {
                        first = (String) imeis[0];
                    } else {
                        first = mTelephony.getDeviceId();
                    }
                    firstMeid = DeviceTool.getMeid();
                } else {
                    first = mTelephony.getDeviceId();
                }
            }


            // Each candidate goes in only if valid. The TreeSet sorts and removes duplicates, so
            // an IMEI returned by both getDeviceId and getImei(0) appears once.
            if (isValidDeviceId(first)) {
                identifierSet.add(first);
            }

            if (isValidDeviceId(second)) {
                identifierSet.add(second);
            }

            if (isValidDeviceId(firstMeid)) {
                identifierSet.add(firstMeid);
            }

            if (isValidDeviceId(secondMeid)) {
                identifierSet.add(secondMeid);
            }

            if (isValidDeviceId(deviceId)) {
                identifierSet.add(deviceId);
            }

            if (isValidDeviceId(imei)) {
                identifierSet.add(imei);
            }

            StringBuilder builder = new StringBuilder();
            if (!identifierSet.isEmpty()) {
                boolean first1 = true;
                for (String current : identifierSet) {
                    if (TextUtils.isEmpty(current))
                        continue;
                    {
                        if (first1) {
                            first1 = false;
                        } else {
                            builder.append(",");
                        }
                        builder.append(current);
                    }
                }
            }

            // If no id survived, the empty string fails isValidDeviceId and the fake id is
            // returned.
            String ret = builder.toString();
            return !isValidDeviceId(ret) ? DeviceTool.getFakeImei() : ret;
        } catch (Exception e) {
            return DeviceTool.getFakeImei();
        }
    }

    /**
     * Reads the MEID system property; returns null if the read throws.
     */
    @Nullable
    private static String getMeid() {
        try {
            return PropertiesUtil.getProperty("ril.cdma.meid");
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        }

        return null;
    }

    /**
     * Reads a comma-separated IMEI property and keeps at most the first two entries, sorted by the
     * TreeSet. A value without a comma is kept whole, and an empty or failing read gives an empty
     * array. E.g. "222,111,333" yields [111, 222], and "5,5" yields [5].
     */
    private static Object[] getImeiArray() {
        TreeSet<String> ret = new TreeSet<String>();
        try {
            String imeis = PropertiesUtil.getProperty("ril.gsm.imei");

            if (!TextUtils.isEmpty(imeis)) {
                String[] array = imeis.split(",");

                if (array.length > 1) {
                    ret.add(array[0]);
                    ret.add(array[1]);
                } else {
                    ret.add(imeis);
                }
            }
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        }
        return ret.toArray();
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection. It returns "no message"
     * when the property is unset and null when reflection fails.
     */
    public static String getBasebandVersion() {
        String bbVer = null;
        Method method;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Class<?>[] param = {String.class, String.class};
            method = cls.getMethod("get", param);
            bbVer = (String) method.invoke(null, "gsm.version.baseband", "no message");
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        }
        return bbVer;
    }

    /**
     * True when the current input method subtype equals a subtype of an enabled input method whose
     * package name contains the prefix below. It compares every subtype of each matching method
     * with the current one. No current subtype, no match or an exception gives false.
     */
    public static boolean isGoogleInputMethodActive(Context context) {
        try {
            InputMethodManager imeManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imeManager != null && imeManager.getCurrentInputMethodSubtype() != null) {
                List<InputMethodInfo> mInputMethodProperties = imeManager.getEnabledInputMethodList();

                if (mInputMethodProperties == null || mInputMethodProperties.isEmpty()) {
                    return false;
                }

                for (InputMethodInfo imi : mInputMethodProperties) {
                    String packageName = imi.getPackageName();

                    if (!TextUtils.isEmpty(packageName) && packageName.contains(
                            "com.google.android.inputmethod")) {
                        int count = imi.getSubtypeCount();
                        if (count <= 0) {
                            continue;
                        }

                        for (int index = 0; index < count; index++) {
                            if (imi.getSubtypeAt(index).equals(imeManager.getCurrentInputMethodSubtype())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        }

        return false;
    }

    /**
     * Matches digit-only strings, and the * quantifier also lets the empty string match. Callers
     * therefore still catch NumberFormatException, which also covers digit strings too long for an
     * int.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }


    /**
     * From API 21, unless the vendor API level is exactly 8, it makes the status bar transparent
     * with content laid out beneath it. It does this by drawing system bar backgrounds, setting
     * the stable and fullscreen layout flags and setting a transparent color. On API 19 and 20,
     * and in the level-8 case, it sets the translucent-status flag instead. Below API 19 nothing
     * changes, and any exception is logged.
     */
    public static void setTranslucentStatusBar(Window window) {
        if (window == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getEmuiApiLevel() != 8) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

            }
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        }
    }

    /**
     * Undoes the window flags setTranslucentStatusBar adds, using the same level-8 condition so
     * each branch clears what it set. The system UI visibility flags and the status bar color set
     * there are left as they are.
     */
    public static void clearTranslucentFlags(Window window) {
        if (window == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getEmuiApiLevel() != 8) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Deprecated
    public static Bitmap getBitmap(int resId) {
        return decodeRawBitmap(resId, null);
    }

    /**
     * Opens a raw resource and decodes it with the given options. It returns null when the
     * resource cannot be opened, and BitmapFactory also returns null when the data does not
     * decode.
     */
    @Deprecated
    public static Bitmap decodeRawBitmap(int resId, BitmapFactory.Options opts) {
        InputStream rawIn;
        try {
            rawIn = appContext.getResources().openRawResource(resId);
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
            return null;
        }
        return BitmapFactory.decodeStream(rawIn, null, opts);
    }

    /**
     * SDK above 28, i.e. API 29 and up; the identifier fetches use it to skip telephony ids.
     */
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * Reads only the IMEI stored by fetchImei; when nothing is stored it falls back to getFakeImei
     * rather than querying telephony.
     */
    public static String getImei() {
        if (!isAgreed()) {
            return "";
        }

        ToolPrefer mjSharedPreferences = new ToolPrefer();
        String imei = mjSharedPreferences
                .getString(ToolPrefer.KeyConstant.IMEI, "");

        MJLogger.d("DeviceTool", "getIMEI imei = " + imei);
        return TextUtils.isEmpty(imei) ? getFakeImei() : imei;

    }

    /**
     * Returns null, not empty, when there is no agreement; otherwise the value stored by
     * fetchAndroidId, or empty.
     */
    public static String getAndroidId() {
        if (!isAgreed()) {
            return null;
        }

        ToolPrefer mjSharedPreferences = new ToolPrefer();
        String androidID = mjSharedPreferences
                .getString(ToolPrefer.KeyConstant.ANDROID_ID,
                        "");

        MJLogger.d("DeviceTool", "getAndroidID androidID = " + androidID);
        if (TextUtils.isEmpty(androidID)) {
            return "";
        }
        return androidID;
    }

    /**
     * Stores a non-empty ANDROID_ID under its key. An empty value leaves any earlier stored one in
     * place, and callers read the result back through getAndroidId.
     */
    public static void fetchAndroidId() {
        if (!isAgreed()) {
            return;
        }

        BaseProcessSafePreference preference = new ToolPrefer();
        String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            preference.putString(ToolPrefer.KeyConstant.ANDROID_ID, androidId);
            MJLogger.d("DeviceTool", "getAndroidID OnLaunchOrGranted = " + androidId);
        }
    }

    public static String getImsi() {

        if (!isAgreed()) {
            return "";
        }

        // Returns the stored value as is, empty when fetchImsi never stored one; there is no fake
        // fallback here.
        ToolPrefer mjSharedPreferences = new ToolPrefer();

        String imsi = mjSharedPreferences.getString(ToolPrefer.KeyConstant.IMSI,
                "");
        MJLogger.d("DeviceTool", "getIMSI imsi = " + imsi);
        return imsi;
    }

    public static String getIccid() {
        if (!isAgreed()) {
            return "";
        }

        // Returns the stored ICCID, empty when fetchIccid never stored one.
        ToolPrefer mjSharedPreferences = new ToolPrefer();

        String iccid = mjSharedPreferences
                .getString(ToolPrefer.KeyConstant.ICCID, "");
        MJLogger.d("DeviceTool", "getICCID iccid = " + iccid);
        return iccid;
    }

    public static String getString(@StringRes int resId) {

        return appContext.getResources().getString(resId);
    }

    public static String getStringFormatted(@StringRes int resId, Object... formatArgs) {

        return appContext.getResources().getString(resId, formatArgs);
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, in enumeration
     * order, which may be IPv4 or IPv6. It returns null when there is none or on a socket error.
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                final NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (final SocketException ignored) {
        }
        return null;
    }

    /**
     * Empty when the device has no Bluetooth adapter or the read throws; otherwise whatever
     * address the adapter reports.
     */
    public static String getBluetoothAddress() {
        try {
            final BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            if (myDevice == null) {
                return "";
            }
            return myDevice.getAddress();
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
            return "";
        }
    }

    /**
     * The subtype names "None" and "null" count as unknown. Like the other classifiers below it
     * calls methods on its argument, so the name must be non-null.
     */
    public static boolean isUnknownNetwork(String downlinkBandwidth) {
        if (downlinkBandwidth.equals("None") || downlinkBandwidth.equals("null")) return true;
        return false;
    }

    /**
     * Exact, case-sensitive names only.
     */
    public static boolean is2GNetwork(String downlinkBandwidth) {

        if (downlinkBandwidth.equals("CDMA-1xRTT") || downlinkBandwidth.equals("EDGE")
                || downlinkBandwidth.equals("GPRS")
                || downlinkBandwidth.equals("GSM")) {
            return true;
        }
        return false;
    }

    /**
     * Exact names match in any case, while the prefix families match case-sensitively: e.g.
     * "HSPA+" and "HSDPA" by HS, "DC-HSPA+" by DC, "TD-SCDMA" by TD or the listed name.
     */
    public static boolean is3GNetwork(String downlinkBandwidth) {
        boolean isListed3G = downlinkBandwidth.equalsIgnoreCase("TD-SCDMA") ||
                downlinkBandwidth.equalsIgnoreCase("WCDMA") ||
                downlinkBandwidth.equalsIgnoreCase("CDMA2000");

        if (downlinkBandwidth.startsWith("CDMA-EvDo") ||
                downlinkBandwidth.equals("CDMA-eHRPD") || downlinkBandwidth.startsWith("DC") ||
                downlinkBandwidth.startsWith("HS") ||
                downlinkBandwidth.startsWith("TD") ||
                downlinkBandwidth.equals("UMTS") || isListed3G) {
            return true;
        }
        return false;
    }

    /**
     * Any name beginning with LTE, e.g. "LTE_CA".
     */
    public static boolean is4GNetwork(String downlinkBandwidth) {
        if (downlinkBandwidth.startsWith("LTE")) {
            return true;
        }
        return false;
    }

    /**
     * getNetworkType reports this subtype as WIFI.
     */
    public static boolean isIwlanNetwork(String downlinkBandwidth) {
        if (downlinkBandwidth.equals("IWLAN")) return true;
        return false;
    }

    /**
     * @return WIFI/2G/3G/4G/UNKNOWN, or the raw subtype name when it is not recognised
     */
    public static String getNetworkType() {
        // Every early exit and any exception returns this default.
        String strNetworkType = "UNKNOWN";
        try {
            // Above API 19, a missing ACCESS_NETWORK_STATE grant returns UNKNOWN before the
            // connectivity service is touched.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (ContextCompat.checkSelfPermission(appContext,
                        Manifest.permission.ACCESS_NETWORK_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return strNetworkType;
                }
            }

            ConnectivityManager conditivityManager =
                    (ConnectivityManager) appContext.getSystemService(
                            Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = conditivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return strNetworkType;
            }

            // Wi-Fi is reported outright. Any other non-mobile type, such as Ethernet, reports
            // UNKNOWN.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                return strNetworkType;

            }
            String downlinkBandwidth = networkInfo.getSubtypeName();
            // Known subtype codes map directly. For any code not listed, the default branch
            // classifies by the subtype name, e.g. an unlisted code named "LTE_CA" gives 4G, and a
            // name matching none of the tests is returned unchanged.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    strNetworkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    strNetworkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    strNetworkType = "2G";
                    break;
                default:
                    // fall back to the subtype name reported by the system
                    if (is3GNetwork(downlinkBandwidth)) {
                        strNetworkType = "3G";
                    } else if (is2GNetwork(downlinkBandwidth)) {
                        strNetworkType = "2G";
                    } else if (is4GNetwork(downlinkBandwidth)) {
                        strNetworkType = "4G";
                    } else if (isIwlanNetwork(downlinkBandwidth)) {
                        strNetworkType = "WIFI";
                    } else if (isUnknownNetwork(downlinkBandwidth)) {
                        strNetworkType = "UNKNOWN";
                    } else {
                        strNetworkType = downlinkBandwidth;
                    }
                    break;
            }
            return strNetworkType;
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        }

        return strNetworkType;
    }

    public static int getScreenDensityDpi() {
        return appContext.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getScreenDensity() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the Wi-Fi service of the application context. It returns false without
     * ACCESS_WIFI_STATE or on any exception, including a null service.
     */
    public static boolean isWifiEnabled() {
        try {
            if (ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.ACCESS_WIFI_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            return ((WifiManager)
                    appContext.getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE)).isWifiEnabled();
        } catch (Exception e) {
            MJLogger.e("isWifiEnable", e);
            return false;
        }
    }

    /**
     * True only when the active network is connected and is Wi-Fi; false without
     * ACCESS_NETWORK_STATE or a connectivity service.
     */
    public static boolean isWifiConnected() {
        if (EasyPermissions.hasPermissions(appContext,
                Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivity = (ConnectivityManager)
                    appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkInfo =
                        connectivity.getActiveNetworkInfo();
                return networkInfo != null && networkInfo
                        .isConnected()
                        && networkInfo.getType() ==
                        ConnectivityManager.TYPE_WIFI;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Any Throwable from EGL, including linkage errors, reports false.
     */
    public static boolean isOpenGlSupported() {
        try {
            return checkOpenGlConfig();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Initializes the default EGL display and asks for up to 10 configs with at least 4 bits per
     * color channel and the listed renderable-type pair. It then terminates the display and
     * reports whether any config matched. The attribute list is key/value pairs ended by EGL_NONE.
     */
    private static boolean checkOpenGlConfig() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] configAttributes = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                // EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT
                12352, 4,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[10];
        int[] num_config = new int[1];
        egl.eglChooseConfig(display, configAttributes, configs, 10, num_config);
        egl.eglTerminate(display);
        return num_config[0] > 0;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Only API 26 and 27.
     */
    public static boolean isAndroidOreoSeries() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1);
    }

    /**
     * The cast truncates toward zero, e.g. 10 sp at a scaled density of 2.75 is 27.5 and returns
     * 27; dpToPx does the same with the plain density.
     */
    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, appContext.getResources().getDisplayMetrics());
    }

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics());
    }

    /**
     * Inverse conversions with no rounding, e.g. 27 px at density 3.0 gives 9.0 dp.
     */
    public static float pxToSp(float px) {
        return px / appContext.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float pxToDp(float px) {
        return px / appContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Zero when the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Cached like getEmuiApiLevel. It strips whitespace and every V or v before parsing, e.g.
     * "V12" gives 12. "V12.5" keeps its dot, fails isNumeric and leaves -1, so the property is
     * read again next time.
     */
    public static int getMiuiVersion() {
        if (miuiVersion <= 0) {

            String miuiVersionName = PropertiesUtil.getProperty("ro.miui.ui.version.name");
            if (TextUtils.isEmpty(miuiVersionName)) {
                return miuiVersion;
            }
            miuiVersionName = miuiVersionName.replaceAll("\\s+", "");
            miuiVersionName = miuiVersionName.replaceAll("V", "");
            miuiVersionName = miuiVersionName.replaceAll("v", "");
            if (isNumeric(miuiVersionName)) {
                try {
                    miuiVersion = Integer.parseInt(miuiVersionName);
                } catch (NumberFormatException e) {
                    MJLogger.e("DeviceTool", e);
                }
            }
        }

        return miuiVersion;
    }

    /**
     * Memo for isLowEndDevice; once set it holds for the rest of the process.
     */
    private static Boolean isLowEndDeviceCache = null;

    /**
     * Low-end means any of these: below API 17, a current-orientation width under 720 px, an older
     * chip platform, one board prefix, or one model. The width is read in whatever orientation
     * holds at the first call.
     */
    public static boolean isLowEndDevice() {
        if (isLowEndDeviceCache != null) return isLowEndDeviceCache;

        isLowEndDeviceCache = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                DeviceTool.getScreenWidth() < 720 || isMediaTekPlatform() || isK3V2Platform() || isSpecialModelM353();
        return isLowEndDeviceCache;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Adds internal and external free megabytes, except when external storage is emulated and both
     * report the same number, which is then counted once. E.g. 5000 and 5000 emulated gives 5000,
     * while 5000 and 2000 gives 7000. An unmounted external volume contributes -1.
     */
    public static long getAvailableStorageSize() {
        final long internalSpace = getAvailableInternalStorageMb();
        final long externalSpace = getExternalAvailableMb();
        if (internalSpace == externalSpace && Environment.isExternalStorageEmulated()) {
            return internalSpace;
        } else {
            return internalSpace + externalSpace;
        }
    }

    /**
     * -1 when not mounted or on failure. Otherwise block size × block count in bytes, divided by
     * 1024 twice: e.g. 4096 × 15,000,000 = 61,440,000,000 bytes gives 58593 MB.
     */
    public static long getExternalTotalMb() {
        long size = -1;
        if (isExternalStorageMounted()) {
            try {
                final File dataFile = Environment.getExternalStorageDirectory();

                final StatFs statFs = new StatFs(dataFile.getPath());

                final long blockSize;
                final long blockCount;
                // The long getters exist from API 18; before that the int getters are widened into
                // the long fields before multiplying.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSizeLong();
                    blockCount = statFs.getBlockCountLong();
                } else {
                    blockSize = statFs.getBlockSize();
                    blockCount = statFs.getBlockCount();
                }

                size = blockSize * blockCount / 1024 / 1024;
            } catch (Throwable e) {
                MJLogger.e("DeviceTool", e);
            }
        }
        return size;
    }

    /**
     * Uses the real size including system bars from API 17, and the app area before that. Both
     * sides are cached together, and 1280 is returned uncached when there is no display.
     */
    public static int getScreenLongSide() {
        if (screenLongSide != 0) {
            return screenLongSide;
        }
        final WindowManager wm =
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

        if (wm == null || wm.getDefaultDisplay() == null) {
            return 1280;
        }

        final Point outSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(outSize);
        } else {
            wm.getDefaultDisplay().getSize(outSize);
        }

        screenLongSide = Math.max(outSize.y, outSize.x);
        screenShortSide = Math.min(outSize.y, outSize.x);
        return screenLongSide;
    }

    /**
     * Same measurement and caching as getScreenLongSide, with 720 returned uncached when there is
     * no display.
     */
    public static int getScreenShortSide() {
        if (screenShortSide != 0) {
            return screenShortSide;
        }
        final WindowManager wm =
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

        if (wm == null || wm.getDefaultDisplay() == null) {
            return 720;
        }

        final Point outSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(outSize);
        } else {
            wm.getDefaultDisplay().getSize(outSize);
        }

        screenLongSide = Math.max(outSize.y, outSize.x);
        screenShortSide = Math.min(outSize.y, outSize.x);
        return screenShortSide;
    }

    /**
     * Width in the current orientation from display metrics, which give the app area rather than
     * the real size, cached per orientation. The first portrait read also fills portraitHeight,
     * and likewise for landscape. Without a display it returns 720 in portrait or 1080 in
     * landscape without caching. For an undefined orientation it returns a cached landscape width,
     * then a cached portrait width, then 720.
     */
    public static int getScreenWidth() {
        switch (Resources.getSystem().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                if (portraitWidth != 0) {
                    return portraitWidth;
                }
                WindowManager wm =
                        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

                if (wm == null || wm.getDefaultDisplay() == null) {

                    return 720;
                }
                final DisplayMetrics displayMetrics =
                        new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                portraitWidth = displayMetrics.widthPixels;
                portraitHeight = displayMetrics.heightPixels;
                return portraitWidth;
            }

            case Configuration.ORIENTATION_LANDSCAPE: {
                if (landscapeWidth != 0) {
                    return landscapeWidth;
                }

                WindowManager wm =
                        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

                if (wm == null || wm.getDefaultDisplay() == null) {

                    return 1080;
                }

                final DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                landscapeWidth = displayMetrics.widthPixels;
                landscapeHeight = displayMetrics.heightPixels;
                return landscapeWidth;
            }

            default: {

                if (landscapeWidth != 0) {
                    return landscapeWidth;
                } else if (portraitWidth != 0) {
                    return portraitWidth;
                } else {
                    return 720;
                }
            }
        }
    }

    /**
     * Cached portrait width if one was measured, otherwise the short side of the real display.
     */
    public static int getPortraitWidth() {
        if (portraitWidth != 0) {
            return portraitWidth;
        } else {
            return getScreenShortSide();
        }
    }

    public static int getMinScreenSize() {
        return getPortraitWidth();
    }

    /**
     * Unlike getScreenWidth, it caches min and max of the metrics, so portrait width never exceeds
     * height and landscape width is never below it. E.g. metrics of 1080×2340 read in landscape
     * are stored as width 2340 and height 1080.
     */
    public static int getScreenHeight() {
        switch (Resources.getSystem().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                if (portraitHeight != 0) {

                    return portraitHeight;
                }
                final WindowManager wm =
                        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

                if (wm == null || wm.getDefaultDisplay() == null) {

                    return 1080;
                }

                final DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);

                portraitWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                portraitHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                return portraitHeight;
            }

            case Configuration.ORIENTATION_LANDSCAPE: {
                if (landscapeHeight != 0) {

                    return landscapeHeight;
                }

                final WindowManager wm =
                        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

                if (wm == null || wm.getDefaultDisplay() == null) {

                    return 720;
                }

                final DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                landscapeWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                landscapeHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

                return landscapeHeight;
            }

            default: {

                if (landscapeHeight != 0) {
                    return landscapeHeight;
                } else if (portraitHeight != 0) {
                    return portraitHeight;
                } else {
                    return 1080;
                }
            }
        }
    }

  /**
   * When the framework defines config_showNavigationBar, that boolean decides, adjusted by the
   * hidden mainkeys property read by reflection. A failed property read leaves it empty and
   * changes nothing. Without the framework flag, a device lacking a permanent menu key is taken to
   * have a navigation bar.
   */
  @SuppressLint("NewApi")
  public static boolean hasNavigationBar() {
    Resources resources = appContext.getResources();
    int resourceId =
        resources.getIdentifier("config_showNavigationBar", "bool", "android");

    if (resourceId != 0) {
      String qemuNavProp = "";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        try {
          Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
          Method get = systemPropertiesClass.getDeclaredMethod("get", String.class);
          get.setAccessible(true);
          Object result = get.invoke(null, "qemu.hw.mainkeys");
          if (result != null) {
            qemuNavProp = (String)result;
          }
        }
        catch (Throwable ignore) {
        }
      }
      // qemu.hw.mainkeys=1 means hardware keys, so no navigation bar
      boolean hasNavBar =
          resources.getBoolean(resourceId) && !"1".equals(qemuNavProp);
      // qemu.hw.mainkeys=0 forces the navigation bar on
      if ("0".equals(qemuNavProp)) {
        hasNavBar = true;
      }
      return hasNavBar;
    }
    else {
      // no navigation bar defined in framework
      return !ViewConfiguration.get(appContext).hasPermanentMenuKey();
    }
  }

    /**
     * True when the chip-platform property is set and the board platform, with MT or mt removed
     * and cut to four characters, parses to 1 through 6749. E.g. "mt6735" becomes "6735" and gives
     * true, while "mt6750" gives false.
     */
    private static boolean isMediaTekPlatform() {
        String mediaTekPlatformVersion = PropertiesUtil.getProperty("ro.mediatek.platform");
        if (TextUtils.isEmpty(mediaTekPlatformVersion)) {
            return false;
        }

        String mtPlatformVersion = PropertiesUtil.getProperty("ro.board.platform");
        if (mtPlatformVersion.contains("MT")) {
            mtPlatformVersion = mtPlatformVersion.replace("MT", "");
        } else if (mtPlatformVersion.contains("mt")) {
            mtPlatformVersion = mtPlatformVersion.replace("mt", "");
        }

        if (mtPlatformVersion.length() > 4) {
            mtPlatformVersion = mtPlatformVersion.substring(0, 4);
        }

        if (isNumeric(mtPlatformVersion)) {
            try {
                int version = Integer.parseInt(mtPlatformVersion);
                if (version > 0 && version < 6750) {
                    return true;
                }
            } catch (NumberFormatException e) {
                MJLogger.e("DeviceTool", e);
            }
        }

        return false;
    }

    /**
     * Matches a board platform starting with k3v2 in all-lower or all-upper case only.
     */
    private static boolean isK3V2Platform() {
        final String cpuName = PropertiesUtil.getProperty("ro.board.platform");
        if (!TextUtils.isEmpty(cpuName)) {
            if (cpuName.startsWith("k3v2")) {
                return true;
            } else if (cpuName.startsWith("K3V2")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hardware line from cpuinfo, read once through readCpuInfo. When cpuinfo has no such line it
     * returns getAbi's list, and cpuinfo is read again on every call.
     */
    public static String getHardware() {
        if (!TextUtils.isEmpty(hardwareName)) {
            return hardwareName;
        }
        readCpuInfo();
        if (TextUtils.isEmpty(hardwareName))
            return getAbi();
        return hardwareName;
    }

    /**
     * Serial line from cpuinfo; when none is found it returns a fixed string of zeros and reads
     * cpuinfo again next call.
     */
    public static String getSerialNumber() {
        if (!TextUtils.isEmpty(serialNumber)) {
            return serialNumber;
        }
        readCpuInfo();
        if (TextUtils.isEmpty(serialNumber))
            return "0000000000000000";
        return serialNumber;
    }

    /**
     * Runs cat on /proc/cpuinfo and scans at most 149 lines, taking the trimmed text after the
     * first colon of any line containing Serial or Hardware. E.g. "Hardware\t: ABC123" gives
     * "ABC123". It stops as soon as both have been seen, so a second Serial line before any
     * Hardware line overwrites the first. A matching line without a colon is taken whole, because
     * indexOf gives -1 and the substring starts at 0.
     */
    private static void readCpuInfo() {
        LineNumberReader lnr = null;
        InputStreamReader ir = null;
        try {
            java.lang.Process process = Runtime.getRuntime().exec(
                    "cat /proc/cpuinfo");
            ir = new InputStreamReader(process.getInputStream(), "UTF-8");
            lnr = new LineNumberReader(ir);

            int serial = 0;
            int hardware = 0;
            for (int i = 1; i < 150; i++) {
                String line = lnr.readLine();
                if (line == null) break;

                if (line.contains("Serial")) {
                    serialNumber = line.substring(line.indexOf(":") + 1).trim();
                    if (hardware != 0)
                        break;
                    serial = 1;
                } else if (line.contains("Hardware")) {
                    hardwareName = line.substring(line.indexOf(":") + 1).trim();
                    if (serial != 0)
                        break;
                    hardware = 1;
                }
            }
            lnr.close();
            ir.close();
        } catch (Throwable e) {
            MJLogger.e("DeviceTool", e);
        }
    }

    /**
     * Runs the command and concatenates its standard output, decoding each chunk of up to 1024
     * bytes with the default charset. An IOException returns whatever was read so far, possibly
     * empty.
     */
    private static String runCommandOutput(String[] command) {
        StringBuffer output = new StringBuffer();
        InputStream in = null;
        BufferedInputStream bufferedIn = null;
        try {
            in = new ProcessBuilder(command).start().getInputStream();
            bufferedIn = new BufferedInputStream(in);
            byte[] buf = new byte[1024];
            int read;
            while ((read = bufferedIn.read(buf, 0, 1024)) != -1) {
                output.append(new String(buf, 0, read));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MJLogger.e("DeviceTool", e);
                }
            }
            if (bufferedIn != null) {
                try {
                    bufferedIn.close();
                } catch (IOException e) {
                    MJLogger.e("DeviceTool", e);
                }
            }
        }
        return output.toString();
    }

    /**
     * Splits all of meminfo on whitespace and takes tokens 1 and 4, the numbers after the first
     * two labels. E.g. "MemTotal: 3800000 kB\nMemFree: 200000 kB" splits into MemTotal:, 3800000,
     * kB, MemFree:, 200000, giving 3800000 and 200000. Empty output leaves both fields unchanged.
     */
    private static void readMemInfo() {
        final String result = runCommandOutput(new String[]{"/system/bin/cat",
                "/proc/meminfo"});
        if (!TextUtils.isEmpty(result)) {
            final String[] info = result.split("\\s+");
            totalMemory = Integer.valueOf(info[1]).intValue();
            availableMemory = Integer.valueOf(info[4]).intValue();
        }
    }


    /**
     * Exact, case-sensitive model match.
     */
    private static boolean isSpecialModelM353() {

        return Build.MODEL.equals("M353");
    }


    /**
     * Writes the id to the file only when the file currently yields nothing, so an existing file
     * value is never overwritten here.
     */
    private static void saveFakeImeiIfMissing(String imei) {
        final String uuidInFile = readUuidFromFile();
        if (TextUtils.isEmpty(uuidInFile)) {
            saveFakeImei(imei);
        }
    }

  /**
   * Overwrites a file named .nomedia in the legacy storage directory with the id in UTF-8,
   * creating the directory if needed. A failed mkdirs is only logged, and the write that follows
   * then fails and is logged too. No newline is written, so readLine in readUuidFromFile gets the
   * whole id back.
   */
  private static void saveFakeImei(String imei)  {
    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    try {
      final File file = FileTool.getLegacyStorageDir(AppDelegate.getAppContext());
      if (!file.exists()) {
        boolean isSuccess = file.mkdirs();
        if (!isSuccess) {
          MJLogger.i("getUUIDFromFile", "moji folder mkdir failed");
        }
      }
      File idFile = new File(file, ".nomedia");
      fos = new FileOutputStream(idFile, false);
      osw = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
      osw.write(imei);
      osw.flush();
    }
    catch (Exception e) {
      MJLogger.e("setUUID2File", e);
    }
    finally {
      if (osw != null) {
        try {
          osw.close();
        }
        catch (Exception e) {
          MJLogger.d("setUUID2File", e.getMessage());
        }
      }
      if (fos != null) {
        try {
          fos.close();
        }
        catch (Exception e) {
          MJLogger.d("setUUID2File", e.getMessage());
        }
      }
    }
  }

  /**
   * Returns the first line of that file, or empty when the file does not exist; it also creates
   * the directory as a side effect. An existing but empty file makes readLine return null, and
   * callers test with TextUtils.isEmpty, which treats null as empty.
   */
  private static String readUuidFromFile() {
    InputStream fin = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
    String readFromFile = "";

    try {
      final File file = FileTool.getLegacyStorageDir(AppDelegate.getAppContext());
      if (!file.exists()) {
        boolean successMkdir = file.mkdirs();
        if (!successMkdir) {
          MJLogger.i("getUUIDFromFile", "moji folder mkdir failed");
        }
      }

      File idFile = new File(file, ".nomedia");
      if (!idFile.exists()) {
        return readFromFile;
      }
      fin = new FileInputStream(idFile);
      isr = new InputStreamReader(fin, Charset.forName("UTF-8"));
      br = new BufferedReader(isr);
      readFromFile = br.readLine();
    }
    catch (Exception e) {
      MJLogger.e("getUUIDFromFile", e);
    }
    finally {
      if (br != null) {
        try {
          br.close();
        }
        catch (Exception e) {
          MJLogger.i("getUUIDFromFile", e.getMessage());
        }
      }

      if (isr != null) {
        try {
          isr.close();
        }
        catch (Exception e) {
          MJLogger.i("getUUIDFromFile", e.getMessage());
        }
      }

      if (fin != null) {
        try {
          fin.close();
        }
        catch (Exception e) {
          MJLogger.i("getUUIDFromFile", e.getMessage());
        }
      }
    }
    return readFromFile;
  }

    /**
     * Unlike isWifiConnected, this requires only that the active network's type is Wi-Fi, not that
     * it is connected. Only NullPointerException is caught.
     */
    public static boolean isWifiNetwork() {
        try {
            if (ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.ACCESS_NETWORK_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            final ConnectivityManager manager =
                    (ConnectivityManager) appContext.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            return manager != null && manager.getActiveNetworkInfo() != null &&
                    manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        } catch (NullPointerException e) {
            MJLogger.e("isWifi", e);
            return false;
        }
    }

    /**
     * Cached portrait height if any, otherwise the larger of the current-orientation height and
     * width.
     */
    public static int getMaxScreenSide() {
        if (portraitHeight != 0) {
            return portraitHeight;
        }
        return Math.max(getScreenHeight(), getScreenWidth());
    }

    public static int getMaxScreenSize() {
        return getMaxScreenSide();
    }

    /**
     * Cached landscape width if any, otherwise the long side of the real display.
     */
    public static int getLandscapeWidth() {
        if (landscapeWidth != 0) {
            return landscapeWidth;
        }
        return getScreenLongSide();
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * -1 when external storage is not mounted or the computation throws. Otherwise available
     * blocks × block size in bytes, divided by 1024 twice.
     */
    public static long getExternalAvailableMb() {
        long size = -1;
        if (isExternalStorageMounted()) {
            final File dataFile = Environment.getExternalStorageDirectory();

            final StatFs statFs = new StatFs(dataFile.getPath());
            try {
                final long blockSize;
                final long availableBlocks;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSizeLong();
                    availableBlocks = statFs.getAvailableBlocksLong();
                } else {
                    blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks();
                }

                size = availableBlocks * blockSize / 1024 / 1024;
            } catch (Exception e) {
                MJLogger.e("DeviceTool", e);
            }
        }
        return size;
    }

    /**
     * Free space on the data partition in MB: available blocks × block size / 1024 / 1024, using
     * the long getters from API 18.
     */
    public static long getAvailableInternalStorageMb() {
        final File dataFile = Environment.getDataDirectory();
        final StatFs statFs = new StatFs(dataFile.getPath());
        final long blockSize;
        final long availableBlocks;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }
        return availableBlocks * blockSize / 1024 / 1024;
    }

    /**
     * Total size of the data partition in MB, computed the same way from the block count.
     */
    public static long getTotalInternalStorageMb() {
        final File dataFile = Environment.getDataDirectory();
        final StatFs statFs = new StatFs(dataFile.getPath());
        final long blockSize;
        final long blockCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
        } else {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
        }
        return blockCount * blockSize / 1024 / 1024;
    }

    /**
     * Same counting rule as getAvailableStorageSize: equal totals on emulated external storage are
     * counted once, and an unmounted volume adds -1.
     */
    public static long getTotalStorageSize() {
        final long internalSpace = getTotalInternalStorageMb();
        final long externalSpace = getExternalTotalMb();
        if (internalSpace == externalSpace && Environment.isExternalStorageEmulated()) {
            return internalSpace;
        } else {
            return internalSpace + externalSpace;
        }
    }

    /**
     * kB value from readMemInfo, read lazily; a zero result leaves the field zero, so the next
     * call reads the file again.
     */
    public static long getTotalMemory() {

        if (0 < totalMemory) {
            return totalMemory;
        }
        readMemInfo();
        return totalMemory;
    }

    public static long getAvailableMemory() {

        if (0 < availableMemory) {
            return availableMemory;
        }
        readMemInfo();
        return availableMemory;
    }

    /**
     * From API 23 asks whether this process runs 64-bit; before that it falls back to the lib64
     * check in isArm64Cpu.
     */
    public static boolean is64BitOs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.os.Process.is64Bit();
        }
        return isArm64Cpu();
    }

    /**
     * Float division, e.g. 8000 free of 64000 MB gives 0.125. A total of 0 gives NaN or infinity
     * instead of throwing.
     */
    public static float getFreeStorageRatio() {
        return ((float) getAvailableInternalStorageMb()) / getTotalInternalStorageMb();
    }

    /**
     * Status bar height in pixels from the framework dimen, or 0 when the framework does not
     * define it.
     */
    public static int getStatusBarHeight() {

        return getDimenBySystemName(Resources.getSystem(), "status_bar_height");
    }

    @Deprecated
    public static int getStatusBarHeightLegacy() {
        return getStatusBarHeight();
    }

    /**
     * Returns the framework dimen whether or not a bar is actually shown, so it is 0 only when the
     * dimen is undefined.
     */
    public static int getNavigationBarHeight() {
        int height = 0;
        Resources resources = appContext.getResources();
        int resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Looks the dimen up by name in the android package of the given resources; an id of 0 means
     * not found and gives 0.
     */
    private static int getDimenBySystemName(Resources systemResource, final String systemDimenName) {
        int height = 0;
        int resourceId =
                systemResource.getIdentifier(systemDimenName, "dimen", "android");
        if (resourceId > 0) {
            height = systemResource.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Overwrites the cached size for the given orientation from the current metrics, for use after
     * a configuration change. It stores width and height as reported, without the min and max
     * ordering that getScreenHeight applies; any other orientation value does nothing.
     */
    public static void refreshScreenSize(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager windowManager =
                    ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

            if (windowManager == null || windowManager.getDefaultDisplay() == null) {

                return;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            portraitWidth = displayMetrics.widthPixels;
            portraitHeight = displayMetrics.heightPixels;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager windowManager =
                    ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));

            if (windowManager == null || windowManager.getDefaultDisplay() == null) {
                return;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            landscapeWidth = displayMetrics.widthPixels;
            landscapeHeight = displayMetrics.heightPixels;
        }
    }

    /**
     * From API 21 it reports off when any display is in STATE_OFF, and before that it asks
     * PowerManager. Defaults to true when the query throws.
     */
    public static boolean isScreenOn() {
        boolean result = true;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                final DisplayManager manager =
                        (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
                final Display[] displays = manager.getDisplays();
                for (Display display : displays) {
                    if (Display.STATE_OFF == display.getState()) {
                        result = false;

                    }
                }
            } else {
                PowerManager pm = (PowerManager) appContext.getSystemService(
                        Context.POWER_SERVICE);
                result = pm.isScreenOn();
            }
        } catch (Exception e) {
            MJLogger.d("isDeviceScreenOn", "get screen on/off state failed",
                    e);
        }
        return result;
    }

    /**
     * Case-insensitive substring match on the manufacturer string; isOppo works the same way.
     */
    public static boolean isVivo() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isWebSocketOpen() {
        return true;
    }

    /**
     * False until setAgreementHelper installs a helper. The helper is asked on every call, so a
     * later agreement takes effect at once.
     */
    public static boolean isAgreed() {
        return agreementHelper != null && agreementHelper.hasAgreement();
    }

    /**
     * Set by the host app through setAgreementHelper; null means no agreement.
     */
    private static IAgreementHelper agreementHelper;

    /**
     * The host app implements this to tell whether identifier collection is allowed; every guarded
     * identifier method returns early while it reports false.
     */
    public interface IAgreementHelper {
        boolean hasAgreement();
    }

    public static void setAgreementHelper(IAgreementHelper helper) {
        agreementHelper = helper;
    }

    /**
     * Two exact models, in any case, or a current-orientation width of at most 320 px.
     */
    public static boolean isLowResDevice() {
        return Build.MODEL.equalsIgnoreCase("M031") ||
                Build.MODEL.equalsIgnoreCase("S6818") ||
                DeviceTool.getScreenWidth() <= 320;
    }

    /**
     * Reads the wlan0 address by running cat on its sysfs file and taking the first non-empty
     * line, trimmed. If that yields nothing, it reads the eth0 sysfs file, upper-cases it and
     * returns its first 17 characters, the length of one colon-separated address, without caching.
     * A cached value other than 02:00:00:00:00:00 is returned directly.
     */
    public static String getWifiMacFromSysfs() {
        if (!TextUtils.isEmpty(bluetoothMacCache) &&
                !"02:00:00:00:00:00".equals(bluetoothMacCache)) {
            return bluetoothMacCache;
        }

        String address = "";
        try {
            final Process process =
                    Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

            final InputStreamReader ir = new InputStreamReader(process.getInputStream());
            final LineNumberReader input = new LineNumberReader(ir);

            String line = "";
            while (line != null) {
                line = input.readLine();
                if (!TextUtils.isEmpty(line)) {
                    address = line.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(address)) {
            try {
                return readFileToString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                MJLogger.e("DeviceTool", e);

            }
        }

        bluetoothMacCache = address;
        return address;
    }

    /**
     * Uses WifiInfo through the context's Wi-Fi service, and any exception or error leaves the
     * address empty. The result is cached even when it is 02:00:00:00:00:00, but the check above
     * makes that value be queried again on the next call.
     */
    public static String getWifiMacAddress() {
        if (!TextUtils.isEmpty(DeviceTool.wifiMacCache2) &&
                !"02:00:00:00:00:00".equals(DeviceTool.wifiMacCache2)) {
            return DeviceTool.wifiMacCache2;
        }
        String address = "";
        try {
            WifiManager wifiManager = (WifiManager) appContext
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    address = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception | Error ignored) {
        }
        DeviceTool.wifiMacCache2 = address;
        return address;
    }

    /**
     * Caches the first non-empty address from the given context's Wi-Fi service. It makes no
     * agreement or placeholder checks, and a null from WifiInfo leaves the cache empty so the next
     * call retries.
     */
    public static String getWifiMac(final Context context) {
        if (TextUtils.isEmpty(wifiMacCache)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null) {
                    wifiMacCache = wifiInfo.getMacAddress();
                }
            }
        }
        return wifiMacCache;
    }

    /**
     * Reads only the MAC stored by fetchMacAddress, empty if none was stored.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        if (!isAgreed()) {
            return "";
        }

        final ToolPrefer mjSharedPreferences = new ToolPrefer();
        String mac = mjSharedPreferences
                .getString(ToolPrefer.KeyConstant.MAC, "");
        MJLogger.d("DeviceTool", "getMacAddress mac = " + mac);
        return mac;
    }

    /**
     * From API 23 it tries, in order, the wlan0 interface address, the sysfs readers and finally
     * WifiInfo. It moves past the interface address when it is empty or one of the two fixed
     * addresses listed, and past sysfs only when that is empty. Before API 23 it uses WifiInfo
     * alone. Whatever comes out, even empty, is cached and stored under the MAC key.
     */
    @SuppressLint("HardwareIds")
    public static String fetchMacAddress() {
        if (!isAgreed()) {
            return "";
        }
        if (!TextUtils.isEmpty(macCache) &&
                !"02:00:00:00:00:00".equals(macCache)) {
            return macCache;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String address = DeviceTool.getWlanMacFromInterface();

            if (TextUtils.isEmpty(address) ||
                    "02:00:00:00:00:00".equalsIgnoreCase(address) ||
                    "00:90:4c:11:22:33".equalsIgnoreCase(address)) {
                address = getWifiMacFromSysfs();
            }

            if (TextUtils.isEmpty(address)) {
                address = DeviceTool.getWifiMacAddress();
            }
            macCache = address;
        } else {
            macCache = DeviceTool.getWifiMacAddress();
        }

        ToolPrefer mjSharedPreferences = new ToolPrefer();
        mjSharedPreferences.putString(ToolPrefer.KeyConstant.MAC, macCache);
        MJLogger.d("DeviceTool",
                "getMacAddress  OnLaunchOrGranted Mac = " + macCache);

        return macCache;
    }

    /**
     * True only when the active network is connected, its state is CONNECTED and it reports itself
     * available; any exception gives false.
     */
    public static boolean isOnline() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return info.getState() == NetworkInfo.State.CONNECTED && info.isAvailable();
                }
            }
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        }
        return false;
    }

    /**
     * Joins two 4-byte ints from the array into a long, so the array needs at least offset + 8
     * bytes; an MD5 digest has 16. In big-endian order the first int is the high half, and the
     * other int is masked with 0xffffffffL so its sign bits do not spill into the high half. E.g.
     * 00 00 00 01 FF FF FF FF gives 0x00000001FFFFFFFF.
     */
    private static long readLong(byte[] array, int offset, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            return ((long) readInt(array, offset, byteOrder) << 32) |
                    (readInt(array, offset + 4, byteOrder) & 0xffffffffL);
        }
        return (readInt(array, offset, byteOrder) & 0xffffffffL) |
                ((long) readInt(array, offset + 4, byteOrder) << 32);
    }

    /**
     * Builds an int from 4 bytes, masking each with 0xff before shifting so negative bytes do not
     * sign-extend. In big-endian order the first byte is the most significant, so 00 00 00 01
     * gives 1; little-endian reverses that, so 01 00 00 00 gives 1.
     */
    private static int readInt(byte[] array, int offset, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            return ((array[offset++] & 0xff) << 24) |
                    ((array[offset++] & 0xff) << 16) |
                    ((array[offset++] & 0xff) << 8) |
                    ((array[offset++] & 0xff) << 0);
        }
        return ((array[offset++] & 0xff) << 0) |
                ((array[offset++] & 0xff) << 8) |
                ((array[offset++] & 0xff) << 16) |
                ((array[offset] & 0xff) << 24);
    }


    /**
     * Finds the interface named wlan0 and formats its hardware bytes as upper-case hex pairs
     * joined by colons, e.g. bytes 0x0A and 0xAC give "0A:AC". The colon appended after the last
     * byte is deleted. A null hardware address, no wlan0 or an exception gives empty, and only a
     * non-empty cached value other than 02:00:00:00:00:00 is reused.
     */
    @SuppressLint("HardwareIds")
    private static String getWlanMacFromInterface() {
        if (!TextUtils.isEmpty(wlanMacCache) && !"02:00:00:00:00:00".equals(wlanMacCache)) {
            return wlanMacCache;
        }
        try {
            List<NetworkInterface> all =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }


                final StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    macBuilder.append(String.format("%02X:", b));
                }

                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }

                wlanMacCache = macBuilder.toString();
                return wlanMacCache;
            }
        } catch (Exception ignore) {


        }
        return "";
    }


    /**
     * First line of the mmcblk0 card id in sysfs, or null when the file cannot be read.
     */
    @Nullable
    public static String getEmmcCid() {
        String cid = null;
        FileReader fileReader = null;

        try {
            String name = "cid";
            fileReader = new FileReader("/sys/block/mmcblk0/device/" + name);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            cid = bufferedReader.readLine();
        } catch (Exception e) {
            MJLogger.e("DeviceTool", e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    MJLogger.e("DeviceTool", e);
                }
            }
        }
        return cid;
    }

    public static String getAppPackageName() {
        return appContext.getApplicationContext().getPackageName();
    }

    /**
     * From API 21, the supported ABIs joined by commas, e.g. "arm64-v8a,armeabi-v7a,armeabi", with
     * the trailing comma removed; before that just CPU_ABI.
     */
    public static String getAbi() {
        String abi = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StringBuilder br = new StringBuilder();
            for (String item : Build.SUPPORTED_ABIS) {
                br.append(item);
                br.append(",");
            }

            abi = br.deleteCharAt(br.length() - 1).toString();
        } else {
            abi = Build.CPU_ABI;
        }
        return abi;
    }

    public static void showSoftInput(View view) {
        InputMethodManager imm =
                (InputMethodManager) appContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Hides the keyboard for the window that owns the view's window token, with no flags.
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm =
                (InputMethodManager) appContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Picks the background setter by API level, using setBackgroundDrawable below API 16.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static int getColorFromContext(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    public static String getPackage() {
        return appContext.getPackageName();
    }

    /**
     * Memo fields: null means the CPU checks have not run, -1 means the vendor version has not
     * parsed yet, and null display id means no non-empty value was found yet.
     */
    private static Boolean isX86Cache = null;
    private static Boolean isArmeabiV7aCache = null;
    private static Boolean isArm64Cache = null;
    private static int miuiVersion = -1;
    private static int emuiVersion = -1;
    private static String displayIdCache = null;

    // Names the callers use, each handing on to the method that does the work.

    public static boolean isNetworkAvailable() {
        return isOnline();
    }

    public static boolean isConnected() {
        return isOnline();
    }

    public static boolean isNetworkConnected() {
        return isOnline();
    }

    public static boolean isAvailable() {
        return isOnline();
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static float getDensity() {
        return getScreenDensity();
    }

    public static String getStringById(int resId) {
        return getString(resId);
    }

    public static int getColorById(int resId) {
        return getColor(resId);
    }

    /**
     * Screens of 18:9 and longer draw under the status bar, so their full height counts.
     */
    public static boolean isFullScreenDisplay() {
        // Integer form of long side / short side ≥ 2. E.g. 2340×1080 gives 21060 ≥ 19440, true,
        // while 1920×1080 gives 17280 ≥ 19440, false.
        return getScreenLongSide() * 9 >= getScreenShortSide() * 18;
    }

    /**
     * Maker and model, for example "Xiaomi MI 8".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * System name and release, for example "Android 10".
     */
    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The message sent with a device id query: the device identifier that the app reports.
     */
    public static String getQueryMessage() {
        // Returns empty before agreement, as getDeviceIdentifier does.
        return getDeviceIdentifier(appContext);
    }

    public static String getVersionName() {
        try {
            // Empty string when the package lookup fails.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * WebP with alpha decodes from API 18 on.
     */
    public static boolean isWebpSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * True when the user has hidden the on-screen navigation bar (the Huawei and Xiaomi settings).
     */
    public static boolean isNavigationBarHidden() {
        try {
            // Either global setting being non-zero counts as hidden. A missing setting reads as
            // the default 0, and any exception gives false.
            return Settings.Global.getInt(appContext.getContentResolver(), "navigationbar_is_min", 0) != 0
                    || Settings.Global.getInt(appContext.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
