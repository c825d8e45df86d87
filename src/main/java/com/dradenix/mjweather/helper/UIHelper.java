/*
 * Collects UI helpers for title bars, drawables, location names and log sharing. packAndShareLog
 * drives the log path on an IO pool thread. It exports the data usage database, then packLog
 * flushes the log, deletes earlier files carrying the user id and zips the log directory through
 * zipLog, and shareLogFile sends the archive through a chooser. getLocationName reads the located
 * city's weather, falls back to the location area, and formats the result with joinCityAndStreet.
 * showVersionInfo shows the text from buildLogInfo in a dialog, and init and onMapOperation share
 * the static mapOperated flag.
 */
package com.dradenix.mjweather.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.content.FileProvider;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.MJProperty;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.statistics.datause.DataUsageHelper;
import com.dradenix.statistics.datause.URLDataUsage;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.Log;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UI类
 */
public class UIHelper
{
    /**
     * Builds newline-separated "key : value" lines for the version dialog. They cover fixed build
     * fields, CPU architecture, current city, user and push identifiers, channel, version, device
     * info and, when available, traffic totals.
     */
    private static String buildLogInfo(Activity context)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("build type : prodrelease");
        infoBuilder.append("\n");
        infoBuilder.append("branch name : ");
        infoBuilder.append("\n");
        // The build time is a fixed epoch-millisecond constant formatted in the device's default
        // time zone.
        infoBuilder.append("build time : " + simpleDateFormat.format(new Date(1753426246359L)));
        infoBuilder.append("\n");
        infoBuilder.append("last commit : " + "");
        infoBuilder.append("\n");
        infoBuilder.append("process mode: " + DynamicLoadManager.getCpuArch());
        infoBuilder.append("\n");
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        // -1 is shown as the city id when no current area is set.
        infoBuilder.append("currentCityId : " + (areaInfo != null ? areaInfo.cityId : -1));
        infoBuilder.append("\n");
        // Each identifier line creates its own ProcessPrefer; values are appended as returned, so
        // a null appears as the text "null".
        infoBuilder.append("uid : " + (new ProcessPrefer().getUserId()));
        infoBuilder.append("\n");
        infoBuilder.append("snsid : " + (new ProcessPrefer().getSnsId()));
        infoBuilder.append("\n");
        infoBuilder.append("channel : " + MJProperty.getChannel());
        infoBuilder.append("\n");
        infoBuilder.append("version : " + MJProperty.getVersion());
        infoBuilder.append("\n");
        infoBuilder.append("identifier : " + MJProperty.getDeviceInfo());
        infoBuilder.append("\n");
        infoBuilder.append("current-avatarId : " + MJProperty.getDefaultPrefValue());
        infoBuilder.append("\n");
        infoBuilder.append("push token : " + (new ProcessPrefer().getClientId()));
        infoBuilder.append("\n");
        URLDataUsage mDataUsage = DataUsageHelper.getTotalUsage();
        // Without usage data both traffic lines are omitted; each line sums request and response
        // bytes for its network type before formatting.
        if (mDataUsage != null)
        {
            infoBuilder.append(
                    "Wifi DataUsage " + ": " + " " + DataUsageHelper.formatBytes(
                            mDataUsage.wifiResponseLength + mDataUsage.wifiRequestLength));
            infoBuilder.append("\n");
            infoBuilder.append(
                    "Mobile DataUsage " + ": " + " " + DataUsageHelper.formatBytes(
                            mDataUsage.mobileResponseLength + mDataUsage.mobileRequestLength));
            infoBuilder.append("\n");
        }

        return infoBuilder.toString();
    }

    /**
     * Shows the unavailable toast and returns false when offline, so callers can simply return on
     * false.
     */
    public static boolean checkNetworkAvailable()
    {
        if (!DeviceTool.isNetworkConnected())
        {
            ToastTool.showToast(R.string.network_unaviable);
            return false;
        }
        return true;
    }


    public static void shareLogFile(File zipFilePath, Context context) {
        // First tries a plain file URI; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
        // the chooser.
        Uri uri = Uri.fromFile(zipFilePath); // 传输文件
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/zip"); // 类型
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(intent, "分享日志"));
            MJLogger.info("packShareLog", "startActivity using Uri.fromFile");
        } catch (Exception e) {
            MJLogger.e("packShareLog", e);
            // If that start throws, for instance when the platform rejects file URIs, the same
            // archive is offered through a FileProvider content URI with read permission granted.
            // The authority must match a provider declared in the manifest.
            Uri fileProviderUri = FileProvider.getUriForFile(context, context.getPackageName() + ".storage.fileprovider", zipFilePath);
            Intent fileProviderIntent = new Intent(Intent.ACTION_SEND);
            fileProviderIntent.putExtra(Intent.EXTRA_STREAM, fileProviderUri);
            fileProviderIntent.setDataAndType(fileProviderUri, "application/zip"); // 类型
            fileProviderIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(fileProviderIntent, "分享日志"));
        }
    }

    public static File packLog(final Context context) {
        if (context == null) {
            return null;
        }
        // Flushes buffered log output before zipping, so the archive holds the latest entries.
        Log.flush(true);
        File latestLog = new File(MJLogger.xlogDir);
        final String uid = new ProcessPrefer().getUserId();
        // Cleanup runs only for a non-empty user id. It removes every file in the log directory's
        // parent whose name contains that id, including earlier archives named after it. The loop
        // attempts every deletion and logs false if any failed.
        if (!TextUtils.isEmpty(uid)) {
            File[] logsFile = latestLog.getParentFile().
                    listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            return s.contains(uid);
                        }
                    });
            if (logsFile != null && logsFile.length > 0) {
                boolean result = true;
                for (File logFile : logsFile) {
                    result &= logFile.delete();
                }
                MJLogger.info("packShareLog", "delete old log file:" + result);
            }
        }
        // The archive is written next to the log directory, not inside it, and named uid + "_" +
        // current millis + ".zip", e.g. "42_<millis>.zip". The method returns null when zipping
        // fails.
        final File zipFile = new File(latestLog.getParentFile(), uid +
                "_" + String.valueOf(System.currentTimeMillis()) + ".zip");
        final boolean isZipLogSuccess = zipLog(zipFile);
        MJLogger.info("packShareLog", "zipSuccess:" + isZipLogSuccess);
        if (isZipLogSuccess) {
            return zipFile;
        }
        return null;
    }

    /** whether the user has tapped the short-time radar map since its screen opened */
    private static boolean mapOperated;

    /** The short-time screen starts with the map untouched. */
    public static void init() {
        // Call this when the screen opens; otherwise a flag left true from an earlier visit
        // suppresses the log for the new one.
        mapOperated = false;
    }

    /** Logs the first tap on the short-time radar map after init. */
    public static void onMapOperation() {
        if (!mapOperated) {
            mapOperated = true;
            MJLogger.d("UIHelper", "short time map operated");
        }
    }

    /**
     * 城市-街道名称的映射
     */
    public static String joinCityAndStreet(String cityName, String streetName) {
        // An empty city always yields "", whatever the street. With a city, the street is appended
        // after a space only when it is non-empty and the language is CN. ("Hangzhou", "Xihu")
        // gives "Hangzhou Xihu" under CN and "Hangzhou" under any other language.
        boolean isForeign = SettingCenter.getInstance().getLanguage() != ELanguage.CN;
        return (TextUtils.isEmpty(cityName) && TextUtils.isEmpty(streetName))
                || TextUtils.isEmpty(cityName) ? ""
                : (TextUtils.isEmpty(streetName) || isForeign ? cityName : cityName + " " + streetName);
    }

    /**
     * 自定位位置定位
     */
    public static String getLocationName(Context context) {
        String cityName = "";
        String streetName = "";
        // An AreaInfo with only isLocation set asks the provider for the located city's weather.
        AreaInfo changeTagInfo = new AreaInfo();
        changeTagInfo.isLocation = true;
        final Weather weather = WeatherProvider.getInstance().getWeather(changeTagInfo);
        if (weather != null && weather.mDetail != null) {
            Detail detail = weather.mDetail;
            // The brief city name is preferred, with the full city name as fallback.
            cityName = !TextUtils.isEmpty(detail.cityBriefName) ? weather.mDetail.cityBriefName : weather.mDetail.mCityName;

            // The street is kept only when it is non-empty and differs from the city name, so the
            // same name is not shown twice.
            if (!TextUtils.isEmpty(weather.mDetail.mStreetName)
                    && !cityName.equals(weather.mDetail.mStreetName)) {
                streetName = weather.mDetail.mStreetName;
            }
        }
        // When the weather gives no city, the location area's city name is used, and any street
        // found above is kept.
        if (TextUtils.isEmpty(cityName)) {
            final AreaInfo locationInfo = MJAreaManager.getLocationArea();
            if (locationInfo != null
                    && !TextUtils.isEmpty(locationInfo.cityName)) {
                cityName = locationInfo.cityName;
            }
        }
        return UIHelper.joinCityAndStreet(cityName,
                streetName);
    }

    /**
     * 文本是否有被省略
     */
    public static boolean isEllipsized(TextView tv) {
        // A null layout, as before the view is laid out, counts as not ellipsized; only the first
        // line is checked.
        Layout layout = tv.getLayout();
        return layout != null && layout.getEllipsisCount(0) > 0;
    }

    public static void packAndShareLog(final Context context) {
        if (context == null) {
            return;
        }
        // The toast shows at once on the calling thread, while packing and sharing run on the IO
        // pool.
        Toast.makeText(context, "请稍候", Toast.LENGTH_LONG).show();
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                // The database export runs before packLog, and nothing is shared when packLog
                // returns null.
                DataUsageHelper.exportDatabase(context);
                File zipFilePath = packLog(context);
                if (zipFilePath != null) {
                    shareLogFile(zipFilePath, context);
                }
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }

    public static void setLocationTitle(MJTitleBar titleBar, String titleText){
        titleBar.setTitleText(titleText);
        // Sets the location tag icon right of the title and ellipsizes in the middle, so both ends
        // of a long name remain visible.
        titleBar.setTitleRightIcon(R.drawable.location_tag);
        titleBar.setTitleEllipsize(TextUtils.TruncateAt.MIDDLE);
    }


    public static void setPlainTitle(MJTitleBar titleBar, String titleText){
        titleBar.setTitleText(titleText);
        // Passes resource id 0, Android's value for no resource, in place of the location icon.
        titleBar.setTitleRightIcon(0);
        titleBar.setTitleEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    public static void showVersionInfo(Activity activity) {
        if(activity==null)
        {
            return;
        }
        // A null activity shows nothing; otherwise a cancelable dialog with a fixed heading shows
        // buildLogInfo's text.
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(activity);
        builder.setMessage(buildLogInfo(activity));
        builder.setCancelable(true);
        builder.setTitle("版本信息");
        builder.show();
    }

    public static void setDrawableTop(TextView textView, @DrawableRes int drawableId){
        Drawable drawable = new MJStateDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's current bounds, so the 30 × 30 dp bounds
        // must be set first; 5 dp separates the icon from the text.
        drawable.setBounds(0, 0, DeviceTool.dpToPx(30), DeviceTool.dpToPx(30));
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(DeviceTool.dpToPx(5));
    }

    public static boolean zipLog(File zipFile) {
        if (zipFile == null) {
            return false;
        }
        // Zips the whole log directory into zipFile via FileTool.zipFiles. A null target yields
        // false, and an IOException is logged and also yields false.
        File latestLog = new File(MJLogger.xlogDir);
        boolean result = false;
        try {
            result = FileTool.zipFiles(latestLog, zipFile);
        } catch (IOException e) {
            MJLogger.e("packShareLog", e);
        }
        return result;
    }
}
