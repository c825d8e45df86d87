/*
 * Lists the names of the app's separate preference files, each constant carrying the string that
 * serves as the file name. toString returns that string, so DefaultPrefer, which asks
 * DEFAULT.toString(), opens the file "default". Changing a string points code at a different file,
 * and values already saved under the old name are left behind. Stored names need not match
 * constant names; MOJI_WEATHER_INFO and ME_TAB, for example, map to strings unlike their
 * identifiers.
 */
package com.dradenix.preferences;

public enum PreferenceNameEnum {

    /** 默认值，共享 */
    DEFAULT("default"),
    /** 默认值，进程安全 */
    DEFAULT_PROCESS_SAFE("default_process_safe"),
    /** 位置信息保存 **/
    LOCATION_INFO("location_info"),
    /**账号信息保存 **/
    ACCOUNT_INFO("account_info"),
    /**设置页面相关的SharedPreferences**/
    SETTING_PREFERENCE("setting_preference"),
    /**getCredit和logincredit的offset和total保存*/
    CREDIT("credit_info"),
    /**badge工具类保存相关任务的id**/
    BADGE_INFO("badge_info"),
    /**notify消息*/
    NOTIFY_INFO("notify_info"),
    /**操作行为保存*/
    OPERATION_EVENT("operation_event"),
    /**天气数据信息保存*/
    MOJI_WEATHER_INFO("garveNiaInfo"),
    /**地区信息保存**/
    AREA_INFO("area_info"),
    /**天气纠错offset保存*/
    WEATHER_CORRECT("weather_feed"),
    /**语音商城**/
    VOICE_SHOP("voice_shop"),
    /** 广告*/
    MOJI_AD("moji_ad"),
    /** 皮肤商城*/
    SKIN_SHOP("skin_shop"),
    /** 我的 tab*/
    ME_TAB("metab"),
    /** 检测新版本*/
    APP_UPDATE("app_update"),
    /** 天气页面背景 **/
    WEATHER_BG_PREFER("weather_bg"),
    /** 用戶名*/
    USER_NAME("user_name"),
    /** 用户电话 */
    USER_PHONE("user_phone"),
    /** 用户地址 */
    USER_ADDRESS("user_address"),
    /** 用户QQ*/
    USER_QQ("user_qq"),
    /** 消息id */
    MSG_ID("msg_id"),
    /** 用户引导 */
    USER_GUIDE("user_guide"),
    /** hotfix */
    HOT_FIX("hot_fix"),
    /** 信息流 */
    FEED_PREFERENCE("feed_preference"),
    /** 直播 */
    LIVEVIEW_PREFERENCE("liveview_preference"),
    /** 明信片 */
    POSTCARD_PREFERENCE("postcard_preference"),
    /** 视频tab */
    TABVIDEO_PREFERENCE("tabvideo_preference"),
    /** 首页 */
    INDEX_PREFERENCE("index_preference"),
    /** 天气详情*/
    DAILY_DETAIL("daily_detail"),
    /** 红叶 */
    RED_LEAVES("red_leaves"),
    /**AreaProcessSafeInfo**/
    AREA_PROCESS_SAFE("area_process_safe"),
    /**天气订阅卡**/
    WEATHER_SERVICE_CARD("weather_service_card"),
    /**AB测试状态保存**/
    AB_TEST("ab_test"),
    /** 有赞 */
    YOUZAN("youzan");

    /**
     * Set only by the constructor and returned by toString as the file name.
     */
    private String mName;

    private PreferenceNameEnum(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        // Overridden so that string conversion yields the file name; code that needs the
        // constant's identifier must call name() instead.
        return mName;
    }

}
