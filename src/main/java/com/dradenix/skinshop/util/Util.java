/*
 * Static helpers for a skin shop that check strings for null or empty, format dates and "time ago"
 * text, copy and delete files, hash with MD5, build query strings, build a signed payment
 * parameter string, make emoji spans, and map the screen size onto a fixed list of resolutions.
 * The resolution helpers all read the static resolutions list, which the static block fills once.
 * getAdaptedHeight and getAdaptedWidth use filterResolutionsByWidth and findClosestResolution to
 * pick the nearest entry. The click throttle keeps its state in the static lastClickTime.
 * buildSignedParams depends on the sorted key order from buildQueryString to compute its MD5
 * signature.
 */
package com.dradenix.skinshop.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import com.dradenix.common.MJProperty;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.skinshop.R;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.SnsMgr;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * Time in milliseconds of the last accepted click. It is one static value for the whole class,
     * so the 500 ms throttle applies across all callers rather than per view.
     */
    private static long lastClickTime;
    /**
     * Portrait resolutions stored as "widthxheight" strings. Each entry is parsed by splitting on
     * "x", so every entry must keep that form with both parts as integers.
     */
    private static final ArrayList<String> resolutions = new ArrayList();

    static {
        // List order matters because findClosestResolution resolves ties in favour of the earlier
        // entry.
        String[] wh = {"240x320", "240x400", "320x480", "480x800", "480x854", "540x960", "640x960", "600x1024", "720x1280", "720x1184", "800x1280"};
        Collections.addAll(resolutions, wh);
    }

    public static boolean isNullOrEmpty(String str) {
        // The four-character text "null" also counts as empty, so isNullOrEmpty("null") is true
        // while isNullOrEmpty(" ") is false.
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static Date parseDate(String dateStr, String formatStr) throws ParseException {
        return DateFormatTool.parseDate(dateStr, formatStr);
    }

    public static String formatDate(Date date, String formatStr) {
        return DateFormatTool.formatDate(date, formatStr);
    }

    public static boolean recycleBitmap(Bitmap bitmap) {
        // Returns true only when this call did the recycling. It returns false for null or for a
        // bitmap that was already recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        bitmap.recycle();
        return true;
    }

    /**
     * Overwrites the file with the UTF-8 bytes of str. Any exception, including one from a null
     * str, is swallowed, so the caller cannot tell whether the write succeeded.
     */
    public static void writeStringToFile(File file, String str) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(str.getBytes(Charset.forName("UTF-8")));
            outputStream.close();
        } catch (Exception e) {
        } finally {
            // This close runs when write throws before the close inside the try is reached.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Chars strictly between 65280 and 65375 are lowered by 65248, for example 65313 becomes 65
     * ('A'). Char 12288 becomes a space, and all other chars are left unchanged. A null input
     * throws NullPointerException at toCharArray.
     */
    public static String toHalfWidth(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = ' ';
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * The url is always joined with "&", so it must already carry a query part. SnsID is added
     * only when the stored account id is neither empty nor the text "null".
     */
    private static String appendSnsId(String url) {
        String snsId = SkinShopPref.getInstance().getAccountId();
        if (TextUtils.isEmpty(snsId) || "null".equals(snsId)) {
            return url;
        }
        return url + "&SnsID=" + snsId;
    }

    /**
     * Each byte becomes two hex digits, padded with a leading 0 when needed, and the result is
     * uppercased. For example, bytes {10, -1} give "0AFF" because 10 is "a" padded to "0a" and -1
     * & 255 is 255, which is "ff".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer("");
        for (byte b : bytes) {
            String temp = Integer.toHexString(b & 255);
            if (temp.length() == 1) {
                sb.append("0" + temp);
            } else {
                sb.append(temp);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Same as isClickIntervalPassed. A true result also records the click, so a second call right
     * after returns false.
     */
    public static boolean canClick() {
        return isClickIntervalPassed();
    }

    public static boolean isClickIntervalPassed() {
        // Clicks at 500 ms or less from the stored time are rejected, and Math.abs means a clock
        // set backwards is rejected too. A rejected click does not update lastClickTime, so
        // repeated taps do not extend the wait.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) <= 500) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Copies in 8 KB chunks and overwrites target. It returns true when source does not exist,
     * because nothing is attempted, and returns false only when opening, reading or writing
     * throws.
     */
    public static boolean copyFile(File source, File target) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            if (source.exists()) {
                input = new FileInputStream(source);
                output = new FileOutputStream(target);
                byte bytes[] = new byte[8192];
                while (true) {
                    int read = input.read(bytes);
                    if (read == -1) {
                        break;
                    }
                    output.write(bytes, 0, read);
                }
                output.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Recursively copies the tree and creates target directories as needed. The result of the
     * nested copyDirectory call is ignored, so a failure in a subdirectory still lets this level
     * return true. When source is not a directory, listFiles returns null and the loop throws;
     * that exception is logged and false is returned.
     */
    public static boolean copyDirectory(File source, File target) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            if (!target.exists()) {
                target.mkdirs();
            }
            for (File file : source.listFiles()) {
                File temp = new File(target, file.getName());
                if (file.isDirectory()) {
                    copyDirectory(file, temp);
                } else {
                    // A new stream pair is opened for each file and closed right after it is
                    // copied. The finally block only matters when an exception leaves the last
                    // pair open.
                    input = new FileInputStream(file);
                    output = new FileOutputStream(temp);
                    byte bytes[] = new byte[5120];
                    while (true) {
                        int read = input.read(bytes);
                        if (read == -1) {
                            break;
                        }
                        output.write(bytes, 0, read);
                    }
                    output.flush();
                    input.close();
                    output.close();
                }
            }
            return true;
        } catch (Exception e) {
            MJLogger.e("Util", e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    MJLogger.e("Util", e);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    MJLogger.e("Util", e);
                }
            }
        }
    }

    /**
     * Joins entries as key=value in ascending key order, separated by & with no trailing &.
     * Nothing is URL-encoded. For example, {b=2, a=1} gives "a=1&b=2". A null value is written as
     * the text "null", and an empty map gives "".
     */
    public static String buildQueryString(Map<String, String> map) {
        List<String> keyList = new ArrayList(map.keySet());
        Collections.sort(keyList);
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = map.get(key);
            if (i == keyList.size() - 1) {
                sb.append(key + "=" + value);
            } else {
                sb.append(key + "=" + value + "&");
            }
        }
        return sb.toString();
    }

    /**
     * Deletes the files and subdirectories under the path but keeps the directory itself. It
     * always returns true, even when some deletes fail or the path does not exist.
     */
    public static boolean deleteDirectoryContents(String directoryPath) {
        String slash = "/";
        File file = new File(directoryPath);
        if (file.exists() && file.isDirectory()) {
            for (String name : file.list()) {
                File temp;
                String separator = File.separator;
                // The separator is added only when the path lacks one, so both "/tmp/" and "/tmp"
                // produce "/tmp/a".
                if (directoryPath.endsWith(separator)) {
                    temp = new File(directoryPath + name);
                } else {
                    temp = new File(directoryPath + separator + name);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    // File.delete cannot remove a non-empty directory, so the contents are cleared
                    // first. deleteDirectory then clears the directory again and removes it. The
                    // "/" used here matches File.separator on Android.
                    deleteDirectoryContents(directoryPath + slash + name);
                    deleteDirectory(directoryPath + slash + name);
                }
            }
        }
        return true;
    }

    /**
     * Returns false for a null or missing file, and also when delete fails or throws.
     */
    public static boolean deleteFile(File file) {
        boolean deleted = false;
        if (file != null && file.exists()) {
            try {
                deleted = file.delete();
            } catch (Exception e) {
                deleted = false;
            }
        }
        return deleted;
    }

    public static boolean deleteFileByPath(String filePath) {
        try {
            return deleteFile(new File(filePath));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears the contents, then removes the directory itself. Because deleteDirectoryContents
     * always returns true, the result amounts to whether the final delete succeeded, so a missing
     * directory gives false.
     */
    public static boolean deleteDirectory(String directoryPath) {
        boolean flag = false;
        try {
            boolean contentsDeleted = deleteDirectoryContents(directoryPath);
            try {
                if (!new File(directoryPath).delete()) {
                    return flag;
                }
            } catch (Exception e) {
                flag = false;
            }
            flag = contentsDeleted;
            return flag;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and returns 32 uppercase hex digits. If getting the digest
     * throws, digest stays null and is passed to bytesToHex as null.
     */
    public static String md5(String md5) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(md5.getBytes(Charset.forName("UTF-8")));
            digest = md.digest();
        } catch (Exception e) {
            MJLogger.e("Util", e);
        }
        return bytesToHex(digest);
    }

    /**
     * Null and the text "null" both become "". Any other value is trimmed.
     */
    public static String trimToEmpty(String str) {
        return (str == null || "null".equals(str)) ? "" : str.trim();
    }

    /**
     * The result starts with "UserID=<id>", then the Version, BaseOSVer, PartnerKey, Model,
     * Device, VersionType and DV fragments from buildParamString, then "&Platform=1", and finally
     * SnsID through appendSnsId. The UserID value is written as stored, even when it is empty or
     * null.
     */
    public static String buildCommonParams() {
        SkinShopPref prefers = SkinShopPref.getInstance();
        String UserIDKey = "UserID=";
        String UserIDValue = prefers.getAccountId();

        String VersionKey = "&Version=";
        String PlatfromKey = "&Platform=1";
        String PartnerKey = "&PartnerKey=";

        String ModelKey = "&Model=";
        String VersionTypeKey = "&VersionType=";
        String DVKey = "&DV=";
        String DeviceKey = "&Device=phone";

        String BaseOSVerKey = "&BaseOSVer=";

        // The order of this array sets the order of the parameters in the output. An entry that
        // does not exactly equal one of buildParamString's key strings is silently dropped.
        String[] params = new String[]{VersionKey, BaseOSVerKey, PartnerKey, ModelKey, DeviceKey, VersionTypeKey, DVKey};
        StringBuilder buf = new StringBuilder();
        buf.append(UserIDKey).append(UserIDValue);
        buf.append(buildParamString(params, UserIDValue));
        buf.append(PlatfromKey);
        return appendSnsId(buf.toString());
    }

    /**
     * Writes one fragment for each recognised key, in the order given by params, and skips unknown
     * keys. For example, {"&Device=phone", "&DV="} gives "&Device=phone&DV=540". DV is always the
     * fixed value "540".
     */
    public static String buildParamString(String[] params, String userId) {
        StringBuilder buf = new StringBuilder();
        String VersionKey = "&Version=";
        String UserIDKey = "&UserID=";
        String PlatfromKey = "&Platform=Android";
        String PartnerKey = "&PartnerKey=";
        String BaseOSVerKey = "&BaseOSVer=";
        String ModelKey = "&Model=";
        String DeviceKey = "&Device=phone";
        String VersionTypeKey = "&VersionType=";
        String DVKey = "&DV=";
        String IMEIKey = "&IMEI=";

        String dv = "540";
        for (String param : params) {
            // The key "&UserID=" writes "UserID=" with no leading &, so this fragment only fits at
            // the start of a query.
            if (UserIDKey.equals(param)) {
                buf.append("UserID=");
                buf.append(userId);
            } else if (PlatfromKey.equals(param)) {
                buf.append("&Platform=Android");
            } else if (VersionKey.equals(param)) {
                buf.append("&Version=");
                buf.append(MJProperty.getVersion());
            } else if (BaseOSVerKey.equals(param)) {
                buf.append("&BaseOSVer=");
                buf.append(Build.VERSION.SDK_INT);
            } else if (PartnerKey.equals(param)) {
                buf.append("&PartnerKey=");
                buf.append(MJProperty.getChannel());
            } else if (ModelKey.equals(param)) {
                buf.append("&Model=");
                // URLEncoder.encode without a charset uses the platform default encoding, so
                // spaces in the model name become "+".
                buf.append(URLEncoder.encode(Build.MODEL));
            } else if (DeviceKey.equals(param)) {
                buf.append("&Device=phone");
            } else if (VersionTypeKey.equals(param)) {
                buf.append("&VersionType=");
                buf.append("1");
            } else if (DVKey.equals(param)) {
                buf.append("&DV=");
                buf.append(dv);
            } else if (IMEIKey.equals(param)) {
                // IMEI is written only when the process preference allows it. Otherwise the key is
                // left out entirely, not sent empty.
                ProcessPrefer prefers = new ProcessPrefer();
                if (prefers.isHttpImeiEnabled()) {
                    buf.append("&IMEI=");
                    buf.append(DeviceTool.getImei());
                }
            }
        }
        return buf.toString();
    }

    /**
     * Null content gives an empty SpannableString. Tokens with no matching bitmap stay as plain
     * text. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span's edges is not
     * included in the image span.
     */
    public static SpannableString createEmojiSpannable(String content) {
        SpannableString result = null;
        if (content == null) {
            return new SpannableString("");
        }
        result = new SpannableString(content);
        // Matches a bracket pair around two to four chars other than "]". For example, "[ab]"
        // matches, while "[a]" and "[abcde]" do not.
        Matcher matcher = Pattern.compile("\\[[^]]{2,4}\\]").matcher(content);
        while (matcher.find()) {
            Bitmap emojiBitmap = SnsMgr.getInstance().getEmotionBitmap(matcher.group());
            if (emojiBitmap != null) {
                result.setSpan(new ImageSpan(AppDelegate.getAppContext(), emojiBitmap), matcher.start(), matcher.end(), 33);
            }
        }
        return result;
    }

    /**
     * The ten params are sorted into a query string, followed by "K", "Android" and signKey, and
     * MD5Util.md5Hex of that text becomes the sign. Only "&sign=<hash>&appId=web_skinpay" is
     * returned. The other fields are not in the result, so a receiver can verify the hash only if
     * it has the same values.
     */
    public static String buildSignedParams(String skinIds, String orderNo, String payType, String payMoney, String signKey, String snsId) {
        String KEY_PLATFROM = "platform";
        String PLATFROM = "android";
        String KEY_SIGN = "&sign=";
        String KEY_APPID = "appId";
        String APPID_VALUE = "web_skinpay";
        String KEY_SNSID = "snsId";
        String KEY_LANGUAGE = "language";
        String LANGUAGE = "CN";

        String KEY_VERSION = "version";
        String KEY_USERID = "userId";

        Map<String, String> params = new HashMap();
        params.put(KEY_APPID, APPID_VALUE);

        params.put("skinId", skinIds);
        params.put("orderNo", orderNo);
        params.put("payType", payType);
        params.put("payMoney", payMoney);
        params.put(KEY_SNSID, snsId);

        params.put(KEY_PLATFROM, PLATFROM);
        params.put(KEY_LANGUAGE, LANGUAGE);
        // version and userId are read from SkinShopPref when the method is called, so they take
        // part in the signature with their current values.
        params.put(KEY_VERSION, String.valueOf(SkinShopPref.getInstance().getSkinVersion()));
        params.put(KEY_USERID, SkinShopPref.getInstance().getAccountId());

        StringBuilder buffer = new StringBuilder();
        buffer.append(buildQueryString(params));
        buffer.append("K");
        buffer.append("Android");
        buffer.append(signKey);
        String Check = MD5Util.md5Hex(buffer.toString());
        buffer = new StringBuilder();
        buffer.append(KEY_SIGN);
        buffer.append(Check);
        buffer.append("&");
        buffer.append(KEY_APPID);
        buffer.append("=");
        buffer.append(APPID_VALUE);
        return buffer.toString();
    }

    /**
     * Parses one dimension of each entry: isWidth true takes the part after "x", false takes the
     * part before. It returns the value with the smallest absolute distance to origin. For
     * example, 800 and 854 against 830 give distances 30 and 24, so the result is 854. An empty
     * list makes diff[0] throw, which is logged and returns origin.
     */
    private static int findClosestResolution(ArrayList<String> resolutionList, int origin, boolean isWidth) {
        int i = 0;
        ArrayList<Integer> list = new ArrayList();
        try {
            Iterator it = resolutionList.iterator();
            while (it.hasNext()) {
                String resolution = (String) it.next();
                if (isWidth) {
                    list.add(Integer.valueOf(Integer.parseInt(resolution.split("x")[1])));
                } else {
                    list.add(Integer.valueOf(Integer.parseInt(resolution.split("x")[0])));
                }
            }
            int[] diff = new int[list.size()];
            ArrayList<Integer> diffList = new ArrayList();
            while (i < list.size()) {
                diff[i] = Math.abs(list.get(i).intValue() - origin);
                diffList.add(Integer.valueOf(diff[i]));
                i++;
            }
            // Sorting is only used to get the minimum distance. indexOf then finds the first entry
            // with that distance, so ties go to the earlier entry.
            Arrays.sort(diff);
            return list.get(diffList.indexOf(Integer
                    .valueOf(diff[0]))).intValue();
        } catch (Exception e) {
            MJLogger.e("Util", e);
            return origin;
        }
    }

    /**
     * The dialog is not cancelable, so the back key cannot close it and the caller must dismiss
     * it.
     */
    public static Dialog createLoadingDialog(Activity activity) {
        Dialog builder = new Dialog(activity, R.style.myDialogTheme);
        builder.setContentView(View.inflate(activity, R.layout.skin_appaly_loading_view, null));
        builder.setCancelable(false);
        return builder;
    }

    public static String getDeviceId() {
        return DeviceTool.getImei();
    }

    /**
     * Logs the input, then compares it with two fixed values: the first exactly and the second
     * ignoring case.
     */
    public static boolean isFakeMacAddress(String macAddress) {
        MJLogger.info("Util", "mac:" + macAddress);
        return "02:00:00:00:00:00".equals(macAddress) || "00:90:4C:11:22:33".equalsIgnoreCase(macAddress);
    }

    /**
     * Keeps entries whose width part equals the given width as text. For example, 720 gives
     * 720x1280 and 720x1184.
     */
    private static ArrayList<String> filterResolutionsByWidth(int width) {
        ArrayList<String> filtedResolutionList = new ArrayList();
        Iterator it = resolutions.iterator();
        while (it.hasNext()) {
            String resolution = (String) it.next();
            if (("" + width).equalsIgnoreCase(resolution.split("x")[0])) {
                filtedResolutionList.add(resolution);
            }
        }
        return filtedResolutionList;
    }

    /**
     * Swaps the dimensions so width is the shorter side. An exact list match returns the real
     * height. Otherwise it picks the nearest height among entries with the same width, and if
     * there are none it first finds the nearest listed width. For example, 720x1200 gives 1184,
     * and 1080x1920 maps to width 800 and returns 1280.
     */
    public static int getAdaptedHeight() {
        int screenHeight = DeviceTool.getScreenHeight();
        int screenWidth = DeviceTool.getScreenWidth();
        if (screenWidth > screenHeight) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        String resolution = screenWidth + "x" + screenHeight;
        if (resolutions.contains(resolution)) {
            return screenHeight;
        }
        ArrayList<String> filtedResolutionList = filterResolutionsByWidth(screenWidth);
        if (!filtedResolutionList.isEmpty()) {
            return findClosestResolution(filtedResolutionList, screenHeight, true);
        }
        return findClosestResolution(filterResolutionsByWidth(findClosestResolution(resolutions, screenWidth, false)), screenHeight, true);
    }

    /**
     * Returns the real width when some entry has that width. Otherwise it returns the nearest
     * listed width, so 1080 gives 800.
     */
    public static int getAdaptedWidth() {
        int screenHeight = DeviceTool.getScreenHeight();
        int screenWidth = DeviceTool.getScreenWidth();
        if (screenWidth > screenHeight) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        String resolution = screenWidth + "x" + screenHeight;
        if (resolutions.contains(resolution) || !filterResolutionsByWidth(screenWidth).isEmpty()) {
            return screenWidth;
        }
        return findClosestResolution(resolutions, screenWidth, false);
    }

    /**
     * Parses originTime, shifts it into local time, and sorts the gap to now into units. Under a
     * minute gives seconds (at least 1), under an hour minutes, under a day hours, under 30 days
     * days, under 365 days 30-day months, and anything longer 365-day years. Any exception, such
     * as a format mismatch, returns originTime unchanged.
     */
    public static String formatTimeAgo(String originTime, String format, boolean simpleTimeAgo) {
        try {
            Resources rs = AppDelegate.getAppContext().getResources();
            // the given time is in GMT+8; shift it into the local time zone
            int value = TimeZone.getTimeZone("GMT+8").getRawOffset() - (TimeZone.getDefault().getRawOffset() + Calendar.getInstance().get(16));
            // value is the GMT+8 raw offset minus the local raw offset and Calendar.get(16), which
            // is Calendar.DST_OFFSET. For example, on a GMT+0 device without DST, value is
            // 28800000, so a parsed 12:00 becomes 04:00.
            Date date = DateFormatTool.parseDate(originTime, format);
            long tmp = date.getTime() - (long) value;
            date = new Date(tmp);
            long delta = new Date().getTime() - date.getTime();
            // Future times give a negative delta. Under a minute they are clamped to 1, but longer
            // future gaps produce negative counts.
            if (Math.abs(delta) < 60000) {
                tmp = delta / 1000;
                if (tmp <= 0) {
                    tmp = 1;
                }
                if (simpleTimeAgo) {
                    return tmp + rs.getString(R.string.short_second_ago_msg);
                } else if (tmp == 1) {
                    return tmp + rs.getString(R.string.second_ago_msg);
                } else {
                    return tmp + rs.getString(R.string.seconds_ago_msg);
                }
            } else if (Math.abs(delta) < 3600000) {
                tmp = delta / 60000;
                if (simpleTimeAgo) {
                    return tmp + rs.getString(R.string.short_minute_ago_msg);
                } else if (tmp == 1) {
                    return tmp + rs.getString(R.string.minute_ago_msg);
                } else {
                    return tmp + rs.getString(R.string.minutes_ago_msg);
                }
            } else if (Math.abs(delta) < 86400000) {
                tmp = delta / 3600000;
                if (simpleTimeAgo) {
                    return tmp + rs.getString(R.string.short_hour_ago_msg);
                } else if (tmp == 1) {
                    return tmp + rs.getString(R.string.hour_ago_msg);
                } else {
                    return tmp + rs.getString(R.string.hours_ago_msg);
                }
            } else if (Math.abs(delta) < 2592000000L) {
                tmp = delta / 86400000;
                if (simpleTimeAgo) {
                    return tmp + rs.getString(R.string.short_day_ago_msg);
                } else if (tmp == 1) {
                    return tmp + rs.getString(R.string.day_ago_msg);
                } else {
                    return tmp + rs.getString(R.string.days_ago_msg);
                }
            } else if (Math.abs(delta) < 31536000000L) {
                // Months are fixed 30-day spans, so 45 days gives 1 month and 364 days gives 12
                // months.
                tmp = delta / 2592000000L;
                if (simpleTimeAgo) {
                    return tmp + rs.getString(R.string.short_month_ago_msg);
                } else if (tmp == 1) {
                    return tmp + rs.getString(R.string.month_ago_msg);
                } else {
                    return tmp + rs.getString(R.string.months_ago_msg);
                }
            } else {
                tmp = delta / 31536000000L;
                if (simpleTimeAgo) {
                    return tmp + rs.getString(R.string.short_year_ago_msg);
                } else if (tmp == 1) {
                    return tmp + rs.getString(R.string.year_ago_msg);
                } else {
                    return tmp + rs.getString(R.string.years_ago_msg);
                }
            }
        } catch (Exception e) {
            MJLogger.e("Util", e);
            return originTime;
        }
    }
}
