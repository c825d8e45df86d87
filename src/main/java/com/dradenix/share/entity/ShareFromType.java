/*
 * Lists where shared material comes from, and gives each source a fixed tag string that
 * getShareFrom returns. Most tags begin with an underscore, but SnapScreen, CloudHomePage and
 * CloudClassifyPage do not. AqiWarn and AQIWarn share the tag "_aqi_warn", so a tag cannot always
 * be traced back to one constant.
 */
package com.dradenix.share.entity;

/**
 * profilee:(分享的物料来源)
 */

public enum ShareFromType {
    WeatherMainAct("_weather"),
    WeatherAlertAct("_alert"),
    PictureFragment("_pic"),
    SkinDetailAct("_skin_detail"),
    SkinDownloadDetailAct("_skin_download"),
    AqiSortAct("_aqi_rank"),
    AqiCamera("_aqi_camera"),
    WebviewAct("_web_page"),
    SnapScreen("SnapScreen"),
    CloudHomePage("cloud_home_page"),
    CloudClassifyPage("cloud_classify_page"),
    AqiDetail("_aqi_detail"),
    DailyDetail("_weather_detail"),
    AqiWarn("_aqi_warn"),
    TideDetail("_tide_detail"),
    Feed("_feed"),
    Operation("_operation"),
    Forum("_forum_topic"),
    ShortTime("_short_time"),
    WeatherScreen("_weather_screen"),
    FeedSubject("_feed_subject"),
    H5SHARE("_h5_share"),
    MojiAbout("_moji_about"),
    WEATHER_CORRECT("_weather_correct"),
    NewLiveviewSubject("_newliveview_subject"),
    RedLeaves("_red_leaves"),
    AQIWarn("_aqi_warn"),
    PostCard("_post_card"),
    Sakura("_sakura"),
    SakuraDetail("_sakura_detail"),
    Allergy("_allergy"),
    SunStroke("_sunstroke"),
    NewCorrect("_new_correct"),
    SunStrokeDetail("_sunstroke_detail"),
    SunStrokeIntroduce("_sunstroke_introduce"),
    Rainbow("_rainbow"),
    AqiAct("_aqi"),
    AirnutHome("_airnut_home"),
    AirnutHistroy("_airnut_history"),
    AirnutCard("_airnut_card"),
    ImproveAct("_airnut_improve"),
    Typhoon("_typhoon"),
    WEATHERINDEX("_weather_index"),
    Summary("_annual_report"),
    UnusualWeather("_unusual_weather"),

    /**
     * Last constant in declaration order, so its ordinal is the highest.
     */
    end("_end")
    ;

    /**
     * Set once by the constructor and returned unchanged by getShareFrom.
     */
    private String mType;


    private ShareFromType(String type) {
        this.mType = type;
    }

    /**
     * Returns the tag given in the constant's declaration, for example "_typhoon" for Typhoon.
     */
    public String getShareFrom() {
        return mType;
    }
}
