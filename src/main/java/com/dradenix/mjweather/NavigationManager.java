/*
 * Collects the app's screen launches as static methods. Most build an explicit Intent with the
 * extras the target reads, while some go through MJRouter by route path or hand login to
 * AccountProvider. Every settings sub-page is the same SettingActivity intent from settingIntent,
 * with the page chosen by its data Uri. Many public names only forward to another method, so
 * changing one target changes every alias that reaches it. Methods taking a Context launch through
 * start, which works from non-activity contexts; methods taking an Activity start it directly or
 * for a result.
 */
package com.dradenix.mjweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.aqi.AQIActivity;
import com.dradenix.mjweather.aqi.AqiRankActivity;
import com.dradenix.mjweather.me.activity.BindEmailActivity;
import com.dradenix.mjweather.me.activity.BindMobileActivity;
import com.dradenix.mjweather.me.activity.FindPassUseEmailActivity;
import com.dradenix.mjweather.me.activity.FindPassUsePhoneActivity;
import com.dradenix.mjweather.me.activity.InputSnsCodeActivity;
import com.dradenix.mjweather.me.activity.ModifyPassActivity;
import com.dradenix.mjweather.me.activity.ResetPassActivity;
import com.dradenix.mjweather.me.activity.ResultForBindPhoneActivity;
import com.dradenix.mjweather.me.activity.UpdateEmailActivity;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.router.MJRouter;
import com.dradenix.skinshop.WidgetAlertActivity;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Aqi;
import com.dradenix.webview.BrowserActivity;
import com.garvenia.area.AreaManageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens the app's screens with the extras each of them reads.
 */
public class NavigationManager {

    /**
     * Log tag used only when startActivityByConfig fails.
     */
    private static final String TAG = "NavigationManager";

    /**
     * A context that is not an Activity, such as the application or a service, has no task to put
     * the new screen in, so Android needs FLAG_ACTIVITY_NEW_TASK; an Activity launches into its
     * own task unchanged.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------- settings ----------

    /** 设置页，data 为设置项（去掉 pref_key_ 前缀的 key），空则为设置首页 */
    private static Intent settingIntent(Context context, String page) {
        Intent intent = new Intent(context, SettingActivity.class);
        // The page key travels as the intent's data, so "setting_weather_alert" becomes a relative
        // Uri with that path; with null the intent carries no data at all.
        if (page != null) {
            intent.setData(Uri.parse(page));
        }
        return intent;
    }

    /**
     * Goes through start, so it can be called with an application context as well as an activity.
     */
    public static void openSetting(Context context) {
        start(context, settingIntent(context, null));
    }

    /**
     * Alias of openSetting(Context).
     */
    public static void openSettings(Context context) {
        openSetting(context);
    }

    /**
     * The Activity overload for a sub-page; start adds no flag here, since the context is an
     * activity.
     */
    public static void openSetting(Activity activity, String page) {
        start(activity, settingIntent(activity, page));
    }

    public static void gotoSettingDetail(Activity activity, String page) {
        openSetting(activity, page);
    }

    /**
     * Passes the page key through unchanged; the int overload below is the one that always opens
     * the permission page for a result.
     */
    public static void openPermissionSetting(Activity activity, String page) {
        openSetting(activity, page);
    }

    public static void openPermissionSetting(Activity activity, int requestCode) {
        // Same SettingActivity intent with the fixed permission key, but started for a result, so
        // the caller's onActivityResult receives requestCode when the page closes.
        activity.startActivityForResult(settingIntent(activity, "setting_permission"), requestCode);
    }

    public static void openHiddenPage(Activity activity) {
        // Fixed sub-page key picks the develop console inside SettingActivity.
        openSetting(activity, "setting_develop_console");
    }

    public static void openDayRemindSetting(Activity activity) {
        // Fixed sub-page key picks the weather alert settings.
        openSetting(activity, "setting_weather_alert");
    }

    /** 系统的应用详情设置页 */
    public static void openAppSettings(Activity activity, int requestCode) {
        // A "package:" Uri built from this app's own package name selects which app's details page
        // the system shows; started for a result so the caller learns in onActivityResult when the
        // user returns.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    // ---------- weather ----------

    public static void openAreaManage(Activity activity, int caller, int requestCode) {
        Intent intent = new Intent(activity, AreaManageActivity.class);
        // The caller value goes under the key AreaManageActivity itself defines, and the list's
        // result comes back to the activity under requestCode.
        intent.putExtra(AreaManageActivity.sCaller, caller);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAlertPage(Context context) {
        // Resolved by MJRouter from the route path, so this class does not refer to the target
        // class at all.
        MJRouter.getInstance().build("weather/alert").navigate(context);
    }

    public static void openAqiPage(Context context, AreaInfo areaInfo, Aqi aqi, String from) {
        // The extra names are plain strings; AQIActivity must read these exact names, so renaming
        // one here alone loses that value.
        Intent intent = new Intent(context, AQIActivity.class);
        intent.putExtra("AREA", areaInfo);
        intent.putExtra("CITY_AQI", aqi);
        intent.putExtra("FROM", from);
        start(context, intent);
    }

    public static void gotoAqiPage(Activity activity, AreaInfo areaInfo, Aqi aqi, String from) {
        // Alias of openAqiPage.
        openAqiPage(activity, areaInfo, aqi, from);
    }

    public static void openAqiRankPage(Context context, AreaInfo areaInfo, int cityId) {
        Intent intent = new Intent(context, AqiRankActivity.class);
        intent.putExtra("AREA", areaInfo);
        // The city id goes as an int extra beside the area.
        intent.putExtra("CITY_ID", cityId);
        start(context, intent);
    }

    /** 回到首页并显示该城市 */
    public static void gotoWeatherPage(Activity activity, AreaInfo areaInfo) {
        // A null area skips the save, so the home screen shows whichever area is already stored as
        // current.
        if (areaInfo != null) {
            com.dradenix.areamanagement.MJAreaManager.saveCurrentArea(areaInfo);
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // Activities stacked above an existing MainActivity are finished, so the user lands back
        // on the home screen instead of piling another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    // ---------- skins, avatar, activities ----------

    public static void openSkinShop(Context context) {
        // Route-path launch through MJRouter, like the other skin screens below.
        MJRouter.getInstance().build("skinshop/skinSelector").navigate(context);
    }

    public static void gotoSkinShop(Activity activity) {
        openSkinShop(activity);
    }

    public static void gotoSkinSetting(Activity activity, String title) {
        // The title is the only argument passed along with the route.
        MJRouter.getInstance().build("skinshop/skinSetting").withString("title", title).navigate(activity);
    }

    public static void openWidgetSolvePage(Activity activity) {
        // Plain launch with no extras.
        activity.startActivity(new Intent(activity, WidgetAlertActivity.class));
    }

    public static void openSkinHowAddPage(Activity activity) {
        // Shows a fixed help page in the in-app browser; target_url and title are the two extras
        // the browser is given.
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("target_url", "http://share.example/clockhelp/index.html");
        intent.putExtra("title", activity.getString(R.string.skin_widget_help));
        activity.startActivity(intent);
    }

    public static void openAvatarManage(Activity activity) {
        // Route-path launch through MJRouter.
        MJRouter.getInstance().build("avatar/shop").navigate(activity);
    }

    public static void openActivityCenter(Context context) {
        // Route-path launch through MJRouter.
        MJRouter.getInstance().build("activity/activityCenter").navigate(context);
    }

    // ---------- messages ----------

    public static void openMessageCenter(Context context) {
        // The single message screen that the three aliases below also open.
        MJRouter.getInstance().build("message/msgCenter").navigate(context);
    }

    public static void openMyMessage(Context context) {
        // Alias of openMessageCenter.
        openMessageCenter(context);
    }

    public static void openMoMessage(Context context) {
        // Alias of openMessageCenter.
        openMessageCenter(context);
    }

    public static void openBulletin(Context context) {
        // Alias of openMessageCenter.
        openMessageCenter(context);
    }

    /** 未登录时查看消息先登录 */
    public static void openNotLoggedMessage(Context context) {
        // Only opens login; nothing is queued to show the messages afterwards.
        openLogin(context);
    }

    // ---------- account ----------

    public static void openLogin(Context context) {
        // Login screen choice and launch are left entirely to AccountProvider; the aliases below
        // all end here.
        AccountProvider.getInstance().startLoginActivity(context);
    }

    public static void gotoLogin(Activity activity) {
        // Alias of openLogin.
        openLogin(activity);
    }

    public static void openPhoneLogin(Context context) {
        // Alias of openLogin; no phone-specific extra is passed.
        openLogin(context);
    }

    public static void gotoNewAccountPage(Activity activity) {
        // Alias of openLogin.
        openLogin(activity);
    }

    /** 新账号补充个人资料 */
    public static void gotoNewAccountSetup(Context context) {
        // A settings sub-page launched through start, so it also works from a non-activity
        // context.
        start(context, settingIntent(context, "setting_person_info_supplement"));
    }

    public static void openNewAccountGuide(Activity activity) {
        // Alias of gotoNewAccountSetup.
        gotoNewAccountSetup(activity);
    }

    public static void openBindPhone(Activity activity, String title) {
        Intent intent = new Intent(activity, BindMobileActivity.class);
        // The caller's title goes under "titleName".
        intent.putExtra("titleName", title);
        activity.startActivity(intent);
    }

    /** 实名认证即绑定手机号 */
    public static void openRealName(Context context) {
        // Same screen as openBindPhone but with no title extra, and through start, so any Context
        // works.
        start(context, new Intent(context, BindMobileActivity.class));
    }

    public static void openRealNameAuth(Context context) {
        // Alias of openRealName.
        openRealName(context);
    }

    public static void openRealNameVerify(Context context) {
        // Alias of openRealName.
        openRealName(context);
    }

    public static void gotoRealNameBind(Context context) {
        // Alias of openRealName.
        openRealName(context);
    }

    public static void openBindPhoneResult(Activity activity, String mobile) {
        Intent intent = new Intent(activity, ResultForBindPhoneActivity.class);
        // The number goes under the key ResultForBindPhoneActivity itself defines.
        intent.putExtra(ResultForBindPhoneActivity.INTENT_MOBILE, mobile);
        activity.startActivity(intent);
    }

    public static void finishBindPhone(Activity activity) {
        // Starts nothing; it only closes the given activity.
        activity.finish();
    }

    public static void toInputSnsCode(Activity activity, String mobile, int type) {
        Intent intent = new Intent(activity, InputSnsCodeActivity.class);
        intent.putExtra("mobile", mobile);
        // The int type goes under "extra_data_type" beside the phone number.
        intent.putExtra("extra_data_type", type);
        activity.startActivity(intent);
    }

    public static void openInputSnsCode(Activity activity, String mobile, int type) {
        // Alias of toInputSnsCode.
        toInputSnsCode(activity, mobile, type);
    }

    public static void openResetPassword(Activity activity, String mobile, String snsCode) {
        // Same "mobile" and "sns_code" extras as openChangePassword; the two differ only in the
        // target activity.
        Intent intent = new Intent(activity, ResetPassActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("sns_code", snsCode);
        activity.startActivity(intent);
    }

    public static void openChangePassword(Activity activity, String mobile, String snsCode) {
        // Same extras as openResetPassword, sent to ModifyPassActivity.
        Intent intent = new Intent(activity, ModifyPassActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("sns_code", snsCode);
        activity.startActivity(intent);
    }

    public static void gotoFindPassByPhone(Activity activity) {
        // Plain launch; the screen gets no extras.
        activity.startActivity(new Intent(activity, FindPassUsePhoneActivity.class));
    }

    public static void gotoFindPasswordByPhone(Activity activity) {
        // Alias of gotoFindPassByPhone.
        gotoFindPassByPhone(activity);
    }

    public static void gotoFindPassByEmail(Activity activity) {
        // Plain launch; the screen gets no extras.
        activity.startActivity(new Intent(activity, FindPassUseEmailActivity.class));
    }

    public static void gotoFindPasswordByEmail(Activity activity) {
        // Alias of gotoFindPassByEmail.
        gotoFindPassByEmail(activity);
    }

    public static void openFindPassByEmail(Activity activity) {
        // Alias of gotoFindPassByEmail.
        gotoFindPassByEmail(activity);
    }

    public static void gotoBindEmail(Activity activity, String email) {
        Intent intent = new Intent(activity, BindEmailActivity.class);
        // The current email goes under "email"; openFixEmail uses the same key.
        intent.putExtra("email", email);
        activity.startActivity(intent);
    }

    public static void openBindEmail(Activity activity, String email) {
        // Alias of gotoBindEmail.
        gotoBindEmail(activity, email);
    }

    public static void openFixEmail(Activity activity, String email) {
        // Same "email" extra as gotoBindEmail, sent to the update screen instead.
        Intent intent = new Intent(activity, UpdateEmailActivity.class);
        intent.putExtra("email", email);
        activity.startActivity(intent);
    }

    // ---------- develop console ----------

    /**
     * Starts the activity a develop-console config names:
     * {"activityName": name, "extra": [{key: value}, ...]}.
     */
    public static void startActivityByConfig(Activity activity, String config) {
        try {
            // Any failure, from bad JSON, a missing activityName, a non-object array element or an
            // unknown activity, lands in the catch below, is logged, and starts nothing.
            JSONObject configJson = new JSONObject(config);
            Intent intent = new Intent();
            // setClassName with the activity as context resolves the name inside this app's own
            // package.
            intent.setClassName(activity, configJson.getString("activityName"));
            // optJSONArray gives null when "extra" is absent, which the loop condition turns into
            // no extras.
            JSONArray extra = configJson.optJSONArray("extra");
            for (int i = 0; extra != null && i < extra.length(); i++) {
                JSONObject pair = extra.getJSONObject(i);
                Iterator<String> keys = pair.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value is put as a String extra, so {"extra":[{"a":1,"b":"c"}]} gives
                    // a="1" and b="c"; a key repeated in a later object overwrites the earlier
                    // one.
                    intent.putExtra(key, pair.getString(key));
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
    }
}
