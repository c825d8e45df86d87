/*
 * Pairs each push kind with the string the server sends, and every tag is the constant's name in
 * lower case, so WEATHER_ALERT carries "weather_alert". To find a kind from a server name, compare
 * getTag across values(), since valueOf would need the upper-case form.
 */
package com.dradenix.push;

/**
 * The push kinds the server names in PushData.name; the tag is that name.
 */
public enum PushType {
    WEATHER_ALERT("weather_alert"),
    WEATHER_AQI("weather_aqi"),
    WEATHER_CHANGE("weather_change"),
    WEATHER_SUBSCRIBE("weather_subscribe"),
    PICTURE_COMMENT("picture_comment"),
    PICTURE_SINGLE("picture_single"),
    NATIVE_SKIP("native_skip"),
    NOTICE("notice"),
    SOCIAL_COMMENT_TOPIC("social_comment_topic"),
    MO_MESSAGE("mo_message"),
    SOCIAL_SPEECH_TOPIC("social_speech_topic"),
    SYS_UPDATE_FORCE("sys_update_force"),
    SYS_UPDATE_OPTIONAL("sys_update_optional"),
    AVATAR_SHOP("avatar_shop"),
    LIFE_H5("life_h5"),
    LIFE_CARLIMIT("life_carlimit"),
    LIFE_SKIN_ACTIVITY("life_skin_activity"),
    FEED_COMMENT("feed_comment"),
    SHORT_FORECAST("short_forecast");

    private final String tag;

    PushType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
