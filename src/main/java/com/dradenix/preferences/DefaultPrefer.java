/*
 * Gives typed get and set access to the app's main preference store, which BasePreferences opens
 * with the name from PreferenceNameEnum.DEFAULT, private mode and the application context from
 * AppDelegate. Each accessor pairs one KeyConstant with a fallback value that is returned when
 * nothing is stored, so callers never deal with a missing key. The two avatar-switch methods skip
 * this store and use the platform's default shared preferences instead. The footprint flag uses a
 * key built on the spot rather than an enum constant. Some values are encoded, such as the
 * new-card flag, which is stored as 1 or 2 so that 0 still means unset.
 */
package com.dradenix.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class DefaultPrefer extends BasePreferences {
	/**
	 * Constants are passed to BasePreferences as IPreferKey values, the same interface the
	 * anonymous footprint key implements by supplying only name().
	 */
	public enum KeyConstant implements IPreferKey{

        /**测试*/
        TEST,
        /**avatar NAME*/
        AVATAR_NAME,
        /**avatar ID*/
        AVATAR_ID,
        /**版本号*/
        VERSION_CODE,
        /**avatar 类型*/
        AVATAR_TYPE,
        /**保存启动广告每次展示时间*/
        AVATAR_AD_SHOW_TIME,
        /**应用程序是否第一次运行*/
        TEMP_KEY_IS_FIRST_RUN,
        /** 天气页面背景index **/
        WEATHER_BG_INDEX,
        /** 天气页面背景类型 **/
        WEATHER_BG_SOURCE_ITEM,
        /** 保存底部Tab栏的高度 **/
        TAB_HEIGHT,
        /** 埋点权限时间记录 **/
        PERMISSION_REPORT_TIME,
        /** 位置权限 **/
        PERMISSION_LOCATION,
        /** 存储权限 **/
        PERMISSION_STORAGE,
        /** 手机权限 **/
        PERMISSION_PHONE,
        /** mac权限 **/
        PERMISSION_MAC,
        /** 心跳在线时间间隔 **/
        WINDOW_INTERVAL,
        /** 语音播报ID **/
        VOICE_ID,
        /** 意见反馈是否有图片 **/
        HAVE_FEEDBACK_PHOTO,
        /**user表是否完成5-6的升级*/
        IS_UPGRADE_USER_DB_SUCCESS_FROM_V5_TO_V6,
        /** 是否执行过users表的数据和表的更新 */
        HAS_EXECUTE_USER_DB_UPDATE,
        /** 皮肤恢复下载升级操作*/
        SKIN_IS_NEED_RECOVER,
        /** 各个页面切换 离开前台时间 刷新界面判别**/
        TIME_FORE_TO_BACKGROUND,  //long 
        /** 是否在后台切换 **/
        IS_APP_IN_BACKGROUND, //boolean
        /**百度统计中的portrait uid生成时间*/
        BAIDU_PORTRAIT_INIT_UID_TIME,  //long
        /*首页24小时预报收起*/
        HOUR24_VIEW_HIDE,
        //强制更换avatarid，为-1表示不强制替换
        FORCE_AVATAR_ID,
        //安装新版本之前，更换是否替换用户设置的anatarid定义
        REPLACE_AVATAR_LAST,
        //记录上次运行更新aqi的时间
        NUMBER_AQI_MAP_INIT,
        //新版fps选项中,用户选择自动关闭按钮,startup接口不覆盖计步器的设置
        USER_CONTROL_FPS_SETTINGS,
        //登录类型(QQ/Sina)
        LOGIN_TYPE,
        //记录每一次的webview的UA
        WEB_VIEW_UA,
        //记录地区列表前台定位的当前地区的父地区id
        FOREGROUND_LOC_AREA_PARENT_ID,
        //记录小助手商城tab引导按钮的展示时间
        COMMERCE_TAB_RED_SHOW_TIME,
        //记录首页展示小助手运营图时用到的运营图次数
        EMAR_COMMERCE_TAB_RED_SHOW_TIME,
        //记录预警退订、订阅的信息
        ALERT_OPT_INFO,
        //记录足迹定位信息
        FOOT_PRINT_LOC,
        //记录第一次安装的渠道
        PRE_CHANNEL,
        //父城市创建悬浮框
        SHOW_PARENT_CITY_CONTROL,
        //关闭天气订阅卡片
        DISMISS_WEATHER_SERVICE_CARD,
        //是否是AB实验用户
        IS_AB_TEST,
        //AB用户所属类型
        AB_TEST_TYPE,
        //首页运行时是否已询问过
        INDEX_RUN_ASKED,
        //商城缓存
        COMMERCE_TAB_DATA,
        /**VIP订单——AB测试分组类型*/
        VIP_ORDER_AB_TEST,
        //冷启情况下，需要走新人卡片的逻辑
        NEED_SHOW_NEW_CARD,

        /**
         * Read and written as a boolean by the new-card accessors below.
         */
        NEW_CARD_FORCE_SHOW,

        /**
         * Stored as a long, not a boolean, because the tutorial accessors use getLong and setLong;
         * writing it with setBoolean would not match the reader.
         */
        TUTORIAL_AGREE_SHOW,

        NEW_CARD_AB,
        /**
         * AVATAR_CHANGED through INTERNAL_BROWSER are boolean flags; SHOW_CITY_NAME and
         * INTERNAL_BROWSER fall back to true and the rest to false.
         */
        AVATAR_CHANGED,
        AUTO_USE_AVATAR,
        SHOW_CITY_NAME,
        DEVELOPER_CONSOLE,
        INTERNAL_BROWSER,
    }

    @Override
    public String getPreferenceName() {
        // toString is overridden in PreferenceNameEnum, so this returns "default", the file name,
        // rather than the constant name "DEFAULT".
        return PreferenceNameEnum.DEFAULT.toString();
    }

	@Override
	public int getPreferenceMode() {
		// Private mode keeps the preference file readable only by this app.
		return Context.MODE_PRIVATE;
	}
	
	public  DefaultPrefer(){
		// Every instance takes the application context from AppDelegate, so callers need no
		// Context and the object holds no Activity.
		super(AppDelegate.getAppContext());
	}

    public int getAvatarId(){
        // An avatar id that was never stored reads as 8.
        return getInt(KeyConstant.AVATAR_ID, 8);
    }

    public void setAvatarId(int value){
        setInt(KeyConstant.AVATAR_ID, value);
    }

    public String getAvatarName(){
        // An unset name reads as "mona", so callers always get a non-null default.
        return getString(KeyConstant.AVATAR_NAME, "mona");
    }

    public void setAvatarName(String value){
        setString(KeyConstant.AVATAR_NAME, value);
    }

    public boolean isAvatarSwitchOn(){
        // This reads the platform's default shared preferences, not this class's "default" file,
        // under a literal key; the setter must use the same literal, and the fallback is true.
        return PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext())
                .getBoolean("assist_shop_setting_avatar_switch", true);
    }

    public void setAvatarSwitchOn(boolean value){
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after this in the same process sees the new value.
        PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext()).edit()
                .putBoolean("assist_shop_setting_avatar_switch", value).apply();
    }

    public boolean isReplaceAvatarLast(){
         return getBoolean(KeyConstant.REPLACE_AVATAR_LAST, false);
    }

    public void setReplaceAvatarLast(boolean value){
        setBoolean(KeyConstant.REPLACE_AVATAR_LAST, value);
    }

    public void setDismissWeatherServiceCard(boolean value){
        setBoolean(KeyConstant.DISMISS_WEATHER_SERVICE_CARD, value);
    }

    public boolean isDismissWeatherServiceCard(){
        return getBoolean(KeyConstant.DISMISS_WEATHER_SERVICE_CARD, false);
    }

    /**
     *办卡卡片是否需要展示
     */
    public boolean isNewCardForceShow(){
        return getBoolean(KeyConstant.NEW_CARD_FORCE_SHOW, false);
    }

    public void setNewCardForceShow(boolean value){
        setBoolean(KeyConstant.NEW_CARD_FORCE_SHOW, value);
    }

    public String getAlertOptInfo(){
        // The fallback is null, so callers must check for null before parsing the stored info.
        return getString(KeyConstant.ALERT_OPT_INFO, null);
    }

    public void setAlertOptInfo(String aleftInfo){
        setString(KeyConstant.ALERT_OPT_INFO, aleftInfo);
    }

    public void setFootPrintLoc(String footPrintLoc){
        setString(KeyConstant.FOOT_PRINT_LOC, footPrintLoc);
    }

    public String getFootPrintLoc(){
        return getString(KeyConstant.FOOT_PRINT_LOC, "");
    }

    public int getForceAvatarId(){
        // The -1 fallback equals the value meaning "do not force", so an unset key and an explicit
        // -1 behave the same.
        return getInt(KeyConstant.FORCE_AVATAR_ID,-1);
    }

    public void setForceAvatarId(int value){
        setInt(KeyConstant.FORCE_AVATAR_ID,value);
    }

    public long getForegroundLocAreaParentId(){
        // -1L is returned when no parent area id has been stored.
        return getLong(KeyConstant.FOREGROUND_LOC_AREA_PARENT_ID,-1L);
    }

    public void setForegroundLocAreaParentId(long value){
        setLong(KeyConstant.FOREGROUND_LOC_AREA_PARENT_ID,value);
    }

    public String getWebViewUa(){
        return getString(KeyConstant.WEB_VIEW_UA,"");
    }

    public void setWebViewUa(String UA){
        setString(KeyConstant.WEB_VIEW_UA,UA);
    }

    public int getAbTestType(){
        // An unset group type reads as 0.
        return getInt(KeyConstant.AB_TEST_TYPE, 0);
    }

    public void setAbTestType(int value){
        setInt(KeyConstant.AB_TEST_TYPE, value);
    }

    public boolean isAbTest(){
        return getBoolean(KeyConstant.IS_AB_TEST, false);
    }

    public void setAbTest(boolean value){
        setBoolean(KeyConstant.IS_AB_TEST, value);
    }

    public void setNewCardAb(boolean value){
        setBoolean(KeyConstant.NEW_CARD_AB, value);
    }

    public boolean isNewCardAb(){
        return getBoolean(KeyConstant.NEW_CARD_AB, false);
    }

    public int getNumberAqiMapInit(){
        return getInt(KeyConstant.NUMBER_AQI_MAP_INIT, 0);
    }

    public void setNumberAqiMapInit(int value){
        setInt(KeyConstant.NUMBER_AQI_MAP_INIT, value);
    }

    public boolean isUserControlFpsSettings(){
        return getBoolean(KeyConstant.USER_CONTROL_FPS_SETTINGS, false);
    }

    public void setUserControlFpsSettings(){
         // Only ever writes true; this class offers no way to clear the flag back to false once it
         // is set.
         setBoolean(KeyConstant.USER_CONTROL_FPS_SETTINGS, true);
    }

    public void setShowParentCityControl(boolean value){
        setBoolean(KeyConstant.SHOW_PARENT_CITY_CONTROL, value);
    }

    public boolean isShowParentCityControl(){
        return getBoolean(KeyConstant.SHOW_PARENT_CITY_CONTROL, false);
    }

    public void setUpgradeUserDbSuccess(boolean value) {
        setBoolean(KeyConstant.IS_UPGRADE_USER_DB_SUCCESS_FROM_V5_TO_V6, value);
    }

    public boolean isUpgradeUserDbSuccess() {
        return getBoolean(KeyConstant.IS_UPGRADE_USER_DB_SUCCESS_FROM_V5_TO_V6, false);
    }

    public void setHasExecuteUserDbUpdate(boolean value) {
        setBoolean(KeyConstant.HAS_EXECUTE_USER_DB_UPDATE, value);
    }

    public boolean isHaveFeedbackPhoto(){
        return getBoolean(KeyConstant.HAVE_FEEDBACK_PHOTO,false);
    }

    public void setHaveFeedbackPhoto(boolean value){
        setBoolean(KeyConstant.HAVE_FEEDBACK_PHOTO,value);
    }

    /** 首页运行时是否已询问过 **/
    public boolean isIndexRunAsked() { return getBoolean(KeyConstant.INDEX_RUN_ASKED, false); }

    /** 足迹设置开关**/
    public boolean isSettingFootPrintEnabled() { return getBoolean(new IPreferKey() {
        // An anonymous key named "SettingFootPrintKey" is used instead of a KeyConstant, and a new
        // one is created on each call; an unset value reads as true, so the setting starts
        // enabled.
        @Override
        public String name() { return "SettingFootPrintKey"; }}, true); }

    public void setTutorialAgreeShown() {
        // Writes 1L, and this class has no method that resets it, so the tutorial stays marked as
        // shown.
        setLong(KeyConstant.TUTORIAL_AGREE_SHOW, 1L);
    }

    public boolean isTutorialAgreeShown() {
        // Any value of at least 1 counts as shown: unset gives 0, which is false, and after
        // setTutorialAgreeShown it reads 1, which is true.
        return getLong(KeyConstant.TUTORIAL_AGREE_SHOW, 0L) >= 1;
    }

    /**
     * Three states: 0 means never set, 1 means show the new card and 2 means do not show it.
     */
    public int getNeedShowNewCard() {
        return getInt(KeyConstant.NEED_SHOW_NEW_CARD, 0);
    }

    public void setNeedShowNewCard(boolean needShowNewCard) {
        // true is stored as 1 and false as 2, so a deliberate "no" can be told apart from the
        // unset 0.
        setInt(KeyConstant.NEED_SHOW_NEW_CARD, needShowNewCard ? 1 : 2);
    }

    public String getPreChannel(){
        return getString(KeyConstant.PRE_CHANNEL,"");
    }

    public void setPreChannel(String preChannel){
        setString(KeyConstant.PRE_CHANNEL,preChannel);
    }

    /**
     * 存放底部Tab的高度
     **/
    public void setTabHeight(int height) {
        setInt(KeyConstant.TAB_HEIGHT, height);
    }

    public void setVoiceId(int id){
        setInt(KeyConstant.VOICE_ID, id);
    }

    public int getVoiceId(){
        // An unset voice id reads as 1.
        return getInt(KeyConstant.VOICE_ID, 1);
    }

    public long getWindowInterval() {
        // Falls back to 5000 when nothing is stored; this class only reads the value and never
        // writes it.
        return getLong(KeyConstant.WINDOW_INTERVAL, 5000L);
    }

    public void setAvatarChanged(boolean changed) {
        setBoolean(KeyConstant.AVATAR_CHANGED, changed);
    }

    public boolean isAutoUseAvatar() {
        return getBoolean(KeyConstant.AUTO_USE_AVATAR, false);
    }

    public boolean isShowCityName() {
        // Unlike most flags here, the city name is shown by default (true when unset).
        return getBoolean(KeyConstant.SHOW_CITY_NAME, true);
    }

    public boolean isDeveloperConsoleOn() {
        return getBoolean(KeyConstant.DEVELOPER_CONSOLE, false);
    }

    public boolean useInternalBrowser() {
        // The internal browser is used by default; only a stored false turns it off.
        return getBoolean(KeyConstant.INTERNAL_BROWSER, true);
    }
}
