/*
 * Turns an incoming push payload into the handler object that will show it, or null when the push
 * must be suppressed. createPushType maps the payload's name tag to a PushType, then checks the
 * matching user switch in SettingNotificationPrefer before building the concrete AbsPushType.
 * Payloads with an empty name or an unknown tag fall back to NoticePush. The private helpers parse
 * native_param as JSON and read its "ids" value, which adds extra filtering for native-skip
 * pushes. A weather alert is also forwarded as a broadcast to an external receiver, whose package
 * is chosen by whether a given app is installed.
 */
package com.dradenix.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.push.type.AlertPush;
import com.dradenix.push.type.AvatarShopPush;
import com.dradenix.push.type.FeedCommentPush;
import com.dradenix.push.type.LifeCarLimitPush;
import com.dradenix.push.type.LifeH5Push;
import com.dradenix.push.type.LiveSkinActivityPush;
import com.dradenix.push.type.MoMessagePush;
import com.dradenix.push.type.NativeSkipPush;
import com.dradenix.push.type.NoticePush;
import com.dradenix.push.type.PictureCommentPush;
import com.dradenix.push.type.PictureSinglePush;
import com.dradenix.push.type.ShortForecastPush;
import com.dradenix.push.type.SocialCommonPush;
import com.dradenix.push.type.SocialSpeechPush;
import com.dradenix.push.type.SubscribePush;
import com.dradenix.push.type.UpdateForcePush;
import com.dradenix.push.type.UpdateOptionalPush;
import com.dradenix.push.type.WeatherAqiPush;
import com.dradenix.push.type.WeatherChangePush;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTypeFactory {
    /**
     * Only static members are used, and the private constructor keeps the class from being
     * instantiated.
     */
    private PushTypeFactory() {
    }

    /**
     * Returns null in three cases: data is null, the type's user switch is off (the case breaks to
     * the final return null), or the type is unhandled. A non-null data with an empty name still
     * yields a NoticePush.
     */
    public static AbsPushType createPushType(PushData data) {
        if (data == null || TextUtils.isEmpty(data.name)) {
            if (data != null) {
                return new NoticePush(data);
            }
            return null;
        }
        // An unrecognized tag gives null here, so the push is shown as a plain notice instead of
        // being dropped.
        PushType pushType = data.getPushTypeByTag(data.name);
        SettingNotificationPrefer settingNotificationPrefer = SettingNotificationPrefer.getInstance();
        if (pushType == null) {
            return new NoticePush(data);
        }
        switch (pushType) {
            case WEATHER_ALERT:
                // With disaster reminders off, the alert is neither broadcast nor shown: the case
                // breaks and the method returns null.
                if (settingNotificationPrefer.isDisasterRemind()) {
                    try {
                        String title = data.title;
                        String alert = data.alert;
                        String cityId = data.cityid;
                        Intent intent = new Intent();
                        // The title, alert and city id are packed into one JSON string extra. If a
                        // JSONException is thrown, the broadcast is skipped but the AlertPush is
                        // still returned.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("title", title);
                        jsonObject.put("alert", alert);
                        jsonObject.put("cityid", cityId);
                        intent.setAction("com.dradenix.hisense.push.alert");
                        intent.putExtra("moji_hisense_alert", jsonObject.toString());
                        ComponentName intentTar = new ComponentName("com.hmct.intelligent", "com.hmct.intelligent.receiver.WarningAlertReceiver");
                        // The receiver class name stays the same and only the package changes when
                        // the first package is absent.
                        boolean packageInstalled = isPackageInstalled(AppDelegate.getAppContext(), "com.hmct.intelligent");
                        if (!packageInstalled) {
                            // Fall back to the assist package when the intelligent app is not installed
                            intentTar = new ComponentName("com.hmct.assist", "com.hmct.intelligent.receiver.WarningAlertReceiver");
                        }
                        // Setting an explicit component makes the broadcast reach only that
                        // receiver class instead of every matching filter.
                        intent.setComponent(intentTar);

                        AppDelegate.getAppContext().sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return new AlertPush(data);
                }
                break;
            case WEATHER_AQI:
                return new WeatherAqiPush(data);
            case WEATHER_CHANGE:
                return new WeatherChangePush(data);
            case WEATHER_SUBSCRIBE:
                if (settingNotificationPrefer.isWeatherAlert()) {
                    return new SubscribePush(data);
                }
                break;
            case PICTURE_COMMENT:
                if (settingNotificationPrefer.isCommentEnabled()) {
                    return new PictureCommentPush(data);
                }
                break;
            case PICTURE_SINGLE:
                return new PictureSinglePush(data);
            case NATIVE_SKIP:
                // A native-skip push whose ids is "fb0" is dropped when no location area exists,
                // before any other check runs.
                if (isFb0Blocked(data)) {
                    return null;
                }
                // For ids "m10", the success event is always counted. The notification is built,
                // and the arrive event logged, only when live-view pushes are enabled. Every other
                // native-skip push is always shown.
                if (isM10Push(data)) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PUSH_SUCCESS);
                    if (settingNotificationPrefer.isLiveviewPush()) {
                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PUSH_ARRIVE);
                        return new NativeSkipPush(data);
                    }
                } else {
                    return new NativeSkipPush(data);
                }
                break;
            case NOTICE:
                return new NoticePush(data);
            case SOCIAL_COMMENT_TOPIC:
                if (settingNotificationPrefer.isCommentEnabled()) {
                    return new SocialCommonPush(data);
                }
                break;
            case MO_MESSAGE:
                if (settingNotificationPrefer.isInformation()) {
                    return new MoMessagePush(data);
                }
                break;
            case SOCIAL_SPEECH_TOPIC:
                return new SocialSpeechPush(data);
            case SYS_UPDATE_FORCE:
                return new UpdateForcePush(data);
            case SYS_UPDATE_OPTIONAL:
                return new UpdateOptionalPush(data);
            case AVATAR_SHOP:
                return new AvatarShopPush(data);
            case LIFE_H5:
                return new LifeH5Push(data);
            case LIFE_CARLIMIT:
                return new LifeCarLimitPush(data);
            case LIFE_SKIN_ACTIVITY:
                return new LiveSkinActivityPush(data);
            // A disabled comment switch does not suppress a feed-comment push as it does for the
            // other comment types; instead the push is downgraded to a SocialSpeechPush.
            case FEED_COMMENT:
                if (settingNotificationPrefer.isCommentEnabled()) {
                    return new FeedCommentPush(data);
                }
                return new SocialSpeechPush(data);
            case SHORT_FORECAST:
                if (settingNotificationPrefer.isRainRemind()) {
                    return new ShortForecastPush(data);
                }
                break;
            // Types without a case here are dropped, unlike a null PushType, which becomes a
            // NoticePush.
            default:
                return null;
        }
        return null;
    }

    /**
     * Returns true only when native_param is valid JSON whose "ids" is exactly "m10". For example,
     * {"ids":"m10"} gives true and {"ids":"M10"} gives false, because equals is case-sensitive.
     * Empty or malformed input gives false, the latter after printing the stack trace.
     */
    private static boolean isM10Push(PushData data) {
        try {
            if (!TextUtils.isEmpty(data.native_param)) {
                JSONObject nativeJson = new JSONObject(data.native_param);
                String M10 = nativeJson.optString("ids");
                if ("m10".equals(M10)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so reaching the end means
     * the package is installed. The returned info is discarded.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
        return true;
    }


    /**
     * Blocks only when all of these hold: data and native_param are present, native_param parses,
     * ids equals "fb0", and MJAreaManager reports no location area. A parse failure leaves the
     * push unblocked.
     */
    private static boolean isFb0Blocked(PushData data) {
        if (data != null && !TextUtils.isEmpty(data.native_param)) {
            try {
                JSONObject nativeJson = new JSONObject(data.native_param);
                String M10 = nativeJson.optString("ids");
                if ("fb0".equals(M10)) {
                    if (!MJAreaManager.hasLocationArea()) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
