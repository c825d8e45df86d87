/*
 * Static helpers for the ad module. They turn server integer codes and external enums into the
 * module's ad enums, check per-position close times against today's date, build log strings for ad
 * records, and resize or pad close buttons. Clicks flow from handleAdClickJson, which parses JSON,
 * to handleAdClick, which fills zero click data, to dispatchAdClick, which picks an intent by open
 * type and skip type and may hand off to openBrowser. Shared state lives in public static fields
 * and a lazily restored ProcessPrefer. Directory paths are computed once when the class loads.
 */
package com.dradenix.mjad.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgePreference;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.network.MojiAdAppDownload;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdOpenType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdSdkType;
import com.dradenix.mjad.enumdata.MojiAdSkipType;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.open.OpenNewPage;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

    /**
     * Process-wide flag that starts false and is held only in memory, so it goes back to false
     * when the process restarts.
     */
    public static boolean adsEnabled = false;

    /**
     * Process-wide timestamp that starts at 0; it is not saved to preferences, so it resets with
     * the process.
     */
    public static long lastShownTime = 0;

    // Set once the user agrees to play an ad video over the mobile network; holds for the process.
    public static boolean mobileNetPlayAllowed = false;

    /**
     * Reads the weather-background switch from the default shared preferences, treating a missing
     * key as true. It returns false when the preferences object is null or when any exception is
     * thrown while reading. The method is synchronized on the class object.
     */
    public static synchronized boolean isWeatherBackgroundEnabled() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext());
            if (pref != null) {
                return pref.getBoolean("setting_personality_function_weather_background_default",true);
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * An Activity counts as alive only while it is neither finishing nor destroyed; isDestroyed
     * needs API level 17. Any other Context, such as the application or a service, always counts
     * as alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !(activity.isFinishing() || activity.isDestroyed());
        } else {
            return true;
        }
    }

    public static boolean isViewContextAlive(View view) {
        // A null view or a view without a context gives false, and a non-Activity context gives
        // true. Only an Activity context is checked through isContextAlive; for example, a view in
        // a finishing Activity gives false.
        return !(view == null || view.getContext() == null) && (!(view.getContext() instanceof Activity) || isContextAlive(view.getContext()));
    }

    /**
     * Package-private and non-final, created when the class loads; the getters below re-create it
     * if it has been set to null.
     */
    static ProcessPrefer processPrefer = new ProcessPrefer();

    /**
     * 获取app版本
     */
    public static String getVersion() {
        if (processPrefer == null) {
            processPrefer = new ProcessPrefer();
        }
        // Returns an empty string when no version has been stored.
        return processPrefer.getString(ProcessPrefer.KeyConstant.VERSION, "");
    }

    /**
     * 获取渠道号
     */
    public static String getChannel() {
        if (processPrefer == null) {
            processPrefer = new ProcessPrefer();
        }
        // Falls back to the literal default channel when the preference holds no value.
        return processPrefer.getString(ProcessPrefer.KeyConstant.CHANNEL, "4999");
    }

    /**
     * 根据返回的数据内容获取跳转方式
     */
    public static MojiAdOpenType toOpenType(int intType) {
        // Server codes 0, 1, 2 and 3 map to URL, native, SDK and mini-program opening. Any other
        // code, such as -1 or 7, falls back to URL opening.
        switch (intType) {
            case 1:
                return MojiAdOpenType.OPEN_NATIVE;
            case 2:
                return MojiAdOpenType.OPEN_SDK;
            case 0:
                return MojiAdOpenType.OPEN_DEFAULT_URL;
            case 3:
                return MojiAdOpenType.OPEN_MINI_PROGRAM;
            default:
                // 默认都是跳转浏览器
                return MojiAdOpenType.OPEN_DEFAULT_URL;
        }
    }

    public static BadgeEvent.TYPE toBadgeType(MojiAdPosition adPosition) {
        // Maps the listed positions to their badge counters. A null position or any position not
        // listed gives null, so callers must handle null.
        if (adPosition == null) {
            return null;
        }
        switch (adPosition) {
            case POS_VOICE_BROADCAST_UNDER:
                return BadgeEvent.TYPE.MESSAGE_NUM_TAOBAO;
            case POS_GAME_GATE:
                return BadgeEvent.TYPE.MESSAGE_HOMEPAGE_FEED_ENTRY;
            case POS_MY_PAGE_DYNAMIC_MENU:
                return BadgeEvent.TYPE.MESSAGE_NUM_AD;
            case POS_MY_PAGE_DYNAMIC_MENU_TWO:
                return BadgeEvent.TYPE.MESSAGE_NUM_AD_TWO;
             case POS_MY_PAGE_DYNAMIC_MENU_LOCAL:
                return BadgeEvent.TYPE.MESSAGE_NUM_AD_LOCAL;
            case POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT:
                return BadgeEvent.TYPE.MESSAGE_NUM_AD_ENTERTAINMENT;
            case POS_MY_PAGE_DYNAMIC_MENU_RELAX:
                return BadgeEvent.TYPE.MESSAGE_NUM_AD_RELAX;
            case POS_MY_PAGE_DYNAMIC_MENU_GAME:
                return BadgeEvent.TYPE.MESSAGE_NUM_AD_GAME;
            default:
                return null;
        }
    }

    /**
     * 根据返回的数据内容获取跳转方式
     */
    public static MojiAdSdkType toSdkType(int intType) {
        // Codes 1 and 2 select the two platform-specific SDK types. Code 0 and every unknown code
        // give OPEN_URL.
        switch (intType) {
            case 1:
                return MojiAdSdkType.OPEN_JD;
            case 2:
                return MojiAdSdkType.OPEN_TAOBAO;
            case 0:
            default:
                // 默认都是跳转浏览器
                return MojiAdSdkType.OPEN_URL;
        }
    }

    public static boolean isX86Device() {
        // Checks the primary ABI, then the secondary ABI read by reflection, and finally
        // /proc/cpuinfo. The ABI checks are prefix matches in two casings, for example "x86_64"
        // matches.
        String CPU_ABI1 = Build.CPU_ABI;
        String CPU_ABI2 = null;
        try {
            Class<Build> clz = Build.class;
            // The field is looked up by name. A lookup or access failure returns false straight
            // away, without scanning /proc/cpuinfo.
            Field field = clz.getDeclaredField("CPU_ABI2");
            CPU_ABI2 = (String) field.get(null);
        } catch (Exception e) {
            return false;
        }
        if (CPU_ABI1.startsWith("x86") || CPU_ABI1.startsWith("X86") || CPU_ABI2.startsWith("x86") || CPU_ABI2.startsWith("X86")) {
            return true;
        }
        FileReader fileReader = null;
        try {
            // As a fallback, any line of /proc/cpuinfo containing "x86" or "X86" marks the device
            // as x86. An IOException while reading ends the scan, and the method then returns
            // false.
            fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("x86") || line.contains("X86")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return on a matching line. Closing the
            // FileReader releases the file behind the BufferedReader too.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    MJLogger.e("adutil", e);
                }
            }
        }
        return false;
    }

    public static boolean isGdtAd(Object ad) {
        // True only for an AdCommon whose partener field is PARTENER_GDT. Null and every other
        // type give false.
        if (ad != null && ad instanceof AdCommon) {
            ThirdAdPartener partener = ((AdCommon) ad).partener;
            return partener != null && partener == ThirdAdPartener.PARTENER_GDT;
        } else {
            return false;
        }
    }


    public static boolean isPositionNotShownToday(AdCommonInterface.AdPosition adPostition) {
        if (adPostition != null) {
            // Looks up the stored close time under the position's enum name and returns true when
            // that time is not on today's date. For example, a close just before midnight makes
            // this true just after midnight. A null position gives false.
            long closeTime = new MojiAdPreference().getMojiAdCloseTime(adPostition.name());
            return !isSameDay(new Date(closeTime));
        }
        return false;
    }

    public static boolean isCommonNotShownToday(AdCommon adCommon) {
        if (adCommon != null && adCommon.position != null) {
            // Same rule as isPositionNotShownToday, keyed by the ad's own position name. A null ad
            // or a null position gives false.
            long closeTime = new MojiAdPreference().getMojiAdCloseTime(adCommon.position.name());
            return !isSameDay(new Date(closeTime));
        }
        return false;
    }

    public static boolean isSameDay(Date dateA) {
        // Compares year, month and day of month with the current time, both in the default time
        // zone and calendar. For example, a time 24 hours earlier is always on a different day,
        // while a time one minute earlier is on the same day unless midnight lies between them.
        Calendar calDateA = Calendar.getInstance();
        Calendar calDateB = Calendar.getInstance();
        calDateA.setTime(new Date());
        calDateB.setTime(dateA);
        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 类型转换
     */
    public static MojiAdSkipType convertSkipType(AdCommonInterface.SkipType skipType) {
        // SKIPIN and SKIPOUT map to the values of the same name. Null, or any other constant of
        // the source enum, falls back to SKIPIN.
        if (skipType != null) {
            switch (skipType) {
                case SKIPIN:
                    return MojiAdSkipType.SKIPIN;
                case SKIPOUT:
                    return MojiAdSkipType.SKIPOUT;
            }
        }
        return MojiAdSkipType.SKIPIN;
    }

    public static String describeAdCommon(AdCommon adCommon) {
        // Builds a one-line log description of the ad record. A null record gives an empty string.
        // Plain fields are concatenated as they are, so a null string prints as "null". Enum names
        // and image or icon URLs print as empty when they are absent.
        String logContent = "";
        if (adCommon == null) {
            return "";
        }
        try {
            logContent = "adCommon{" +
                    "id=" + adCommon.id +
                    ", appId='" + adCommon.appId + '\'' +
                    ", adRequeestId='" + adCommon.adRequeestId + '\'' +
                    // 广告位
                    ", position=" + ((adCommon.position != null) && !TextUtils.isEmpty(adCommon.position.name()) ? adCommon.position.name() : "") +
                    ", adPositionStat=" + ((adCommon.adPositionStat != null) && !TextUtils.isEmpty(adCommon.adPositionStat.name()) ? adCommon.adPositionStat.name() : "") +
                    ", sessionId='" + adCommon.sessionId + '\'' +
                    ", title='" + adCommon.title + '\'' +
                    ", description='" + adCommon.description + '\'' +
                    ", adStyle='" + adCommon.adStyle +
                    // 素材
                    ", imageInfo=" + ((adCommon.imageInfo != null && !TextUtils.isEmpty(adCommon.imageInfo.imageUrl)) ? adCommon.imageInfo.imageUrl : "") +
                    ", iconInfo=" + ((adCommon.iconInfo != null && !TextUtils.isEmpty(adCommon.iconInfo.iconUrl)) ? adCommon.iconInfo.iconUrl : "") +
                    '}';
        } catch (Exception e) {
            // Any exception while building the string is logged, and a fixed empty-brace form is
            // returned instead.
            logContent = "adCommon{}";
            MJLogger.e("adCommon", e);
        }
        return logContent;
    }

    /**
     * 渐变 淡出控件
     */
    public static void fadeOutView(final View view, final long duration) {
        // Acts only on a VISIBLE view; a view that is GONE or INVISIBLE is left alone. The view
        // must not be null.
        if (view.getVisibility() == View.VISIBLE) {
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(duration);
            // With fill-after off, the view's alpha goes back to full when the animation ends. So
            // a view that is not hidden afterwards reappears fully opaque.
            fade.setFillAfter(false);
            view.startAnimation(fade);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, usually the main thread. Otherwise the constructor throws.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    DefaultPrefer prefer = new DefaultPrefer();
                    boolean isAvatarSwitchOn = prefer.isAvatarSwitchOn();
                    // The view is hidden only when the avatar switch preference is off. With the
                    // switch on, the view fades out and then snaps back.
                    if (!isAvatarSwitchOn) {
                        view.setVisibility(View.GONE);
                    }
                }
            }, duration);
        }
    }


    /**
     * 处理关闭按钮这里稍微有些复杂，服务器下发的尺寸以及closbtn源图的大小都会对显示的大小有影响。
     * 这里会考虑3个维度：关闭按钮的宽，高，padding。
     */
    public static void updateCloseButton(final AdCommon adCommon, final ImageView closebtn) {
        // Does nothing when the button or the ad is null, and hides the button when the server
        // says not to show it. Otherwise it compares server sizes in dp with a base size. A
        // smaller server size on both axes shrinks the layout params. A larger size on one axis,
        // or on both, adds symmetric padding on that axis.
        if (closebtn != null && adCommon != null) {
            MJLogger.i("closeBtn", "adCommon.close_btn_show:" + adCommon.close_btn_show);
            if (adCommon.close_btn_show) {
                closebtn.setVisibility(View.VISIBLE);
            } else {
                closebtn.setVisibility(View.GONE);
                return;
            }
            int curShowW = 0;
            int curShowH = 0;
            // The drawable's own proportions choose the base size. A null drawable yields 0x0,
            // which counts as square.
            Drawable drawable = closebtn.getDrawable();
            if (drawable != null) {
                curShowW = drawable.getIntrinsicWidth();
                curShowH = drawable.getIntrinsicHeight();
            }
            // A non-square drawable gets a base of 40x20 dp, a 2:1 ratio. A square one, including
            // the null-drawable case, gets 20x20 dp.
            int curWidth = 40, curHeight = 20;
            if (curShowW == curShowH) {
                curWidth = 20;
                curHeight = 20;
            }
            MJLogger.i("closeBtn", "curShowW:" + curWidth);
            MJLogger.i("closeBtn", "curShowH:" + curHeight);
            // A server width or height of zero or less falls back to the base value on that axis.
            int serverWDp = adCommon.close_btn_width <= 0 ? curWidth : adCommon.close_btn_width;
            int serverHDp = adCommon.close_btn_height <= 0 ? curHeight : adCommon.close_btn_height;
            MJLogger.i("closeBtn", "serverWDp:" + serverWDp);
            MJLogger.i("closeBtn", "serverHDp:" + serverHDp);
            // Both server sizes are smaller than the base, so the view itself shrinks. Sizes are
            // in dp and go through dpToPx.
            if (serverWDp < curWidth && serverHDp < curHeight) {
                ViewGroup.LayoutParams layoutParams = closebtn.getLayoutParams();
                // With a square base, the smaller server dimension sets both sides. For example,
                // server 15x12 gives 12x12 dp.
                if (curWidth == curHeight) {
                    if (serverWDp < serverHDp) {
                        layoutParams.width = dpToPx(closebtn, serverWDp);
                        layoutParams.height = dpToPx(closebtn, serverWDp);
                    } else {
                        layoutParams.width = dpToPx(closebtn, serverHDp);
                        layoutParams.height = dpToPx(closebtn, serverHDp);
                    }
                } else {
                    // Compares the two shrink factors using integer division. For example, base
                    // 40x20 with server 30x10 gives 40/30=1 and 20/10=2, so 1<=2 and the size
                    // becomes 30x15 dp, keeping the 2:1 ratio. Server 36x18 gives 1 and 1, so it
                    // also takes the width branch.
                    if (curWidth / serverWDp <= curHeight / serverHDp) {
                        layoutParams.width = dpToPx(closebtn, serverWDp);
                        layoutParams.height = dpToPx(closebtn, serverWDp / 2);
                    } else {
                        // Height limits the size, and the width is set to twice the height to keep
                        // 2:1. For example, server 18x8 with base 40x20 gives 16x8 dp.
                        layoutParams.height = dpToPx(closebtn, serverHDp);
                        layoutParams.width = dpToPx(closebtn, serverHDp * 2);
                    }
                }
                closebtn.setLayoutParams(layoutParams);
            } else if (serverWDp < curWidth && serverHDp > curHeight) {
                // Width is smaller and height is larger than the base. The height difference
                // becomes top and bottom padding, half on each side, and the layout size is not
                // changed. setPadding replaces all four sides, so horizontal padding becomes 0.
                int paddingHeight = dpToPx(closebtn, serverHDp - curHeight);
                closebtn.setPadding(0, (int) (paddingHeight > 0 ? (paddingHeight / 2.0f) : 0), 0, (int) (paddingHeight > 0 ? (paddingHeight / 2.0f) : 0));
            } else if (serverWDp > curWidth && serverHDp < curHeight) {
                // The width difference is split equally into left and right padding, and vertical
                // padding is set to 0. For example, base 20x20 with server 30x10 gives 5 dp on
                // each side.
                int paddingWidth = dpToPx(closebtn, serverWDp - curWidth);
                closebtn.setPadding((int) (paddingWidth > 0 ? (paddingWidth / 2.0f) : 0), 0, (int) (paddingWidth > 0 ? (paddingWidth / 2.0f) : 0), 0);
            } else if (serverWDp > curWidth && serverHDp > curHeight) {
                // Both axes are padded. For example, base 20x20 with server 30x24 gives 5 dp left
                // and right and 2 dp top and bottom, converted to px. If a server size equals the
                // base on either axis, no branch runs and the existing layout params and padding
                // stay.
                int paddingWidth = dpToPx(closebtn, serverWDp - curWidth);
                int paddingHeight = dpToPx(closebtn, serverHDp - curHeight);
                closebtn.setPadding((int) (paddingWidth > 0 ? (paddingWidth / 2.0f) : 0), (int) (paddingHeight > 0 ? (paddingHeight / 2.0f) : 0), (int) (paddingWidth > 0 ? (paddingWidth / 2.0f) : 0), (int) (paddingHeight > 0 ? (paddingHeight / 2.0f) : 0));
            }
        }
    }

    private static int dpToPx(View view, float dp) {
        // Scales by the display density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel. For example, 15 dp at density 1.5 gives 22.5+0.5=23 px.
        return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static AdImageInfo convertImageInfo(AdCommonInterface.ImageInfo imageIn) {
        // Always returns a new object. A null input leaves its fields at their default values.
        AdImageInfo AdImageInfoOut = new AdImageInfo();
        if (imageIn != null) {
            AdImageInfoOut.imageId = imageIn.getImageId();
            AdImageInfoOut.imageUrl = imageIn.getImageUrl();
            AdImageInfoOut.width = imageIn.getWidth();
            AdImageInfoOut.height = imageIn.getHeight();
        }
        return AdImageInfoOut;
    }



    static {
        // Static initializers run in textual order, so this runs after processPrefer is created
        // and before the directory constants below are computed.
        Environment.getExternalStorageDirectory().toString();
    }

    public static final String externalDir = FilePathUtil.getExternalDir();
    public static final String cacheDir = FilePathUtil.getCacheDir();

    /**
     * Each ad directory is a shared base directory from FilePathUtil with an "ad" subfolder and
     * separator added. These values are fixed when the class loads, so later changes in
     * FilePathUtil are not reflected.
     */
    public static final String adDir = FilePathUtil.getDataDir() + "ad" + FilePathUtil.SEPARATOR;

    public static final String downloadDir = FilePathUtil.getDownloadDir();

    public static final String adImageDir = FilePathUtil.getImageDir() + "ad" + FilePathUtil.SEPARATOR;

    public static final String adIconDir = FilePathUtil.getIconDir() + "ad" + FilePathUtil.SEPARATOR;
    public static final String adVideoDir = FilePathUtil.getVideoDir() + "ad" + FilePathUtil.SEPARATOR;


    public static void handleAdClick(final Context context, final String mTargetUrl, final MojiAdOpenType adOpenType, final MojiAdSkipType adSkipType,
                                     final MojiAdSdkType adSdkType,
                                     final IResetIntentParams iResetIntentParams,
                                     final int opentype_position) {
        // Passes clickmonitor 0, so no placeholders are replaced. It also passes zero coordinates,
        // an empty monitor parameter and a null position, so the game-gate native branch can never
        // be taken from here.
        dispatchAdClick(context, mTargetUrl, 0, 0, 0, 0, 0, 0, 0, "", adOpenType, adSkipType, adSdkType, null, iResetIntentParams, opentype_position);
    }

    /**
     * Null or empty click data is ignored. The keys open_type, sdk_type and url are each optional.
     * For example, {"open_type":2,"sdk_type":0,"url":"x"} gives SDK opening with OPEN_URL, which
     * opens the in-app browser on "x". No reset-params callback is passed, so URLs with the a01
     * marker open nothing.
     */
    public static void handleAdClickJson(final Context context, String clickdata, final MojiAdSkipType adSkipType,
                                         final int opentype_position) {
        // 变量目标地址
        if (!TextUtils.isEmpty(clickdata)) {
            // 获取数据
            MojiAdOpenType adOpenType = MojiAdOpenType.OPEN_DEFAULT_URL;
            MojiAdSdkType adSdkType = null;
            String url = clickdata;
            try {
                JSONObject jobj = new JSONObject(url);
                if (jobj.has("open_type")) {
                    int intopentype = jobj.getInt("open_type");
                    adOpenType = toOpenType(intopentype);
                }
                if (jobj.has("sdk_type")) {
                    int sdktype = jobj.getInt("sdk_type");
                    adSdkType = toSdkType(sdktype);
                }
                if (jobj.has("url")) {
                    url = jobj.getString("url");
                }
            } catch (JSONException e) {
                // If parsing fails, values read before the failure are kept. When the text is not
                // JSON at all, the raw string is used as the URL with default URL opening.
                MJLogger.e("qwxnative", e);
            }
            handleAdClick(context, url, adOpenType, adSkipType, adSdkType, null, opentype_position);
        }
    }

    /**
     * Routes a click to an activity according to the open type, the skip type and markers in the
     * URL. adOpenType must not be null, because switching on a null enum throws
     * NullPointerException.
     */
    public static void dispatchAdClick(final Context context, final String mTargetUrl, final int clickmonitor, final int viewWidth, final int viewHeight, final int downx, final int downy, final int upx, final int upy, final String monitorParam, final MojiAdOpenType adOpenType, final MojiAdSkipType adSkipType,
                                       final MojiAdSdkType adSdkType, final MojiAdPosition adPosition, final IResetIntentParams iResetIntentParams, final int opentype_position) {
        // 变量目标地址
        String targetUrl = mTargetUrl;
        // Replaces the view-size and touch-coordinate placeholders only when click monitoring is
        // 1. For example, with downx 120, "__DOWN_X__" becomes "120". Any other clickmonitor value
        // leaves the URL as given.
        if (clickmonitor == 1 && !TextUtils.isEmpty(mTargetUrl)) {
            targetUrl = mTargetUrl.replaceAll("__WIDTH__", String.valueOf(viewWidth))
                    .replaceAll("__HEIGHT__", String.valueOf(viewHeight))
                    .replaceAll("__DOWN_X__", String.valueOf(downx))
                    .replaceAll("__DOWN_Y__", String.valueOf(downy))
                    .replaceAll("__UP_X__", String.valueOf(upx))
                    .replaceAll("__UP_Y__", String.valueOf(upy));
        }
        switch (adOpenType) {
            case OPEN_SDK:
                // SDK opening acts only for OPEN_URL with a non-empty URL. Other SDK types and
                // null do nothing here.
                if (adSdkType == MojiAdSdkType.OPEN_URL && !TextUtils.isEmpty(targetUrl)) {
                    Intent intent = new Intent();
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK; every intent in this class follows that rule.
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.setComponent(new ComponentName(context, "com.dradenix.webview.BrowserActivity"));
                    intent.putExtra("target_url", targetUrl);
                    // Checking resolveActivity first avoids ActivityNotFoundException. When
                    // nothing can handle the intent, the click is only logged.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        MJLogger.i("nova", "nova AdClickDataControl OPEN_SDK not find BrowserActivity");
                    }
                }
                break;
            case OPEN_DEFAULT_URL:
                // SKIPOUT hands the trimmed URL to the system as an ACTION_VIEW intent, so any app
                // registered for it may open the link.
                if (adSkipType == MojiAdSkipType.SKIPOUT) {
                    if (!TextUtils.isEmpty(targetUrl)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(targetUrl.trim()));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            if (!(context instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        } else {
                            MJLogger.i("AdClickDataControl", "clickurl:" + targetUrl);
                        }
                    }
                } else if (adSkipType == MojiAdSkipType.SKIPIN) {
                    if (!TextUtils.isEmpty(targetUrl)) {
                        // SKIPIN tests its markers in order: feeds URLs, then APK or download
                        // URLs, then the in-app browser. A URL that is both a feeds URL and an APK
                        // link therefore opens the feed detail screen.
                        if (targetUrl.contains("opentype=feeds")) {
                            Intent intent = new Intent();
                            if (!(context instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.setComponent(new ComponentName(context, "com.dradenix.mjweather.feed.FeedDetailsActivity"));
                            intent.putExtra("feeddetail_feed_url", targetUrl.trim());
                            // For feeds, the monitor parameter is passed on as the detail screen's
                            // title when it is not empty.
                            if (!TextUtils.isEmpty(monitorParam)) {
                                intent.putExtra("feeddetail_title", monitorParam);
                            }
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            } else {
                                MJLogger.i("nova", "nova AdClickDataControl SKIPIN not find FeedDetailsActivity");
                            }
                        } else if (targetUrl.endsWith(".apk") || targetUrl.contains("download=MJWeather")) {
                            // APK links and URLs with the download marker go to the download
                            // singleton instead of any screen.
                            MojiAdAppDownload.getInstance().openOrDownload(targetUrl, null, context);
                        } else {
                            openBrowser(context, targetUrl, opentype_position);
                        }
                    }
                }
                break;
            case OPEN_NATIVE:
                if (!TextUtils.isEmpty(targetUrl)) {
                    // Only the game-gate position with the exact "ids":"f" substring opens the
                    // feed root screen. The badge count for the feed entry chooses the extra
                    // value: 100 when the count is 0, and 200 otherwise.
                    if (adPosition != null && adPosition == MojiAdPosition.POS_GAME_GATE && targetUrl.contains("\"ids\":\"f\"")) {
                        try {
                            Intent intent = new Intent();
                            if (!(context instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.setComponent(new ComponentName(context, "com.dradenix.mjweather.feed.ZakerRootActivity"));
                            BadgePreference pref = new BadgePreference(context);
                            int homepage_feed_entry = pref.getTypeValue(BadgeEvent.TYPE.MESSAGE_HOMEPAGE_FEED_ENTRY, 0);
                            intent.putExtra("homepage_feed_entry_reddot", (homepage_feed_entry == 0) ? 100 : 200);
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            } else {
                                MJLogger.i("nova", "nova---AdClickDataControl no native activity");
                            }
                        } catch (Exception e) {
                            MJLogger.e("qwxnative", e);
                        }

                    } else if (targetUrl.contains("a01")) {
                        // For a01 URLs, a native ad page opens only when the callback is present
                        // and its bundle has a non-empty ad_native_params list. The whole bundle
                        // is then forwarded. No resolveActivity check is made here, so a start
                        // failure ends in the catch and is only logged.
                        try {
                            if (iResetIntentParams != null) {
                                Intent intent = new Intent();
                                if (!(context instanceof Activity)) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                Bundle bundle = iResetIntentParams.getParamsBundle();
                                if (bundle != null) {
                                    List tArrayList = bundle.getParcelableArrayList("ad_native_params");
                                    if (tArrayList != null && tArrayList.size() > 0) {
                                        intent.setComponent(new ComponentName(context, "com.dradenix.mjad.nativepage.AdNativeActivity"));
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    } else {
                                        MJLogger.print("qwxnative", " ---AdClickDataControl  AD_NATIVE_PARAMS参数为空，不能跳转native页面");
                                    }
                                } else {
                                    MJLogger.print("qwxnative", " ---AdClickDataControl  缺失BUNDLE 参数，不能跳转native页面");
                                }
                            }
                        } catch (Exception e) {
                            MJLogger.e("qwxnative", e);
                        }
                    } else {
                        // 其他native页面，从url内解析跳转
                        new OpenNewPage(AppDelegate.getAppContext()).jumpToNewPage(targetUrl);
                    }
                }
                break;
            case OPEN_MINI_PROGRAM:
                break;
        }
    }

    /**
     * 打开内置浏览器
     */
    public static void openBrowser(Context context, String targetUrl, final int opentype_position) {
        // Null or empty URLs are ignored. The browser always receives the URL.
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle(3);
        intent.setComponent(new ComponentName(context, "com.dradenix.webview.BrowserActivity"));
        bundle.putString("target_url", targetUrl);
        // The position is attached only when it is positive. For example, 0 or -1 is omitted, so
        // the browser sees no property_type extra.
        if (opentype_position > 0) {
            MJLogger.print("qwxptype", "     property_type---  " + opentype_position);
            bundle.putInt("property_type", opentype_position);
        }
        intent.putExtras(bundle);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            MJLogger.i("nova", "nova AdClickDataControl SKIPIN not find BrowserActivity");
        }
    }
}
