/*
 * Typed getters and setters for guide and tutorial state, kept in the preference store named by
 * PreferenceNameEnum.USER_GUIDE, each value keyed by a KeyConstant. Callers create an instance for
 * each use with the application context; because every instance names the same store, a flag
 * written by one is read by the next. Most boolean getters return false when the key is missing,
 * so an unset guide counts as not yet shown; the tutorial protocol flag returns true instead.
 */
package com.dradenix.novice.preference;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class UserGuidePrefence extends BasePreferences {


    /**
     * The application context keeps short-lived instances from holding an activity.
     */
    public UserGuidePrefence() {
        super(AppDelegate.getAppContext());
    }

    @Override
    public int getPreferenceMode() {
        // This mode is reported to BasePreferences together with the store name.
        return Context.MODE_APPEND;
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.USER_GUIDE.toString();
    }

    /**
     * 主页Feed新手引导是否显示完毕
     */
    public boolean isHomepageFeed() {
        return getBoolean(KeyConstant.HOMEPAGE_FEED, false);
    }

    public boolean isTutorialProtocol() {
        // The only getter that defaults to true: with no stored value the protocol reads as true
        // until setTutorialProtocol writes false.
        return getBoolean(KeyConstant.TUTORIAL_PROTOCAL, true);
    }
    public boolean isWeatherCorrect(){
        return getBoolean(KeyConstant.WEATHER_CORRECT, false);
    }

    public boolean isWeatherScroll(){
        return getBoolean(KeyConstant.WEATHER_SCROLL, false);
    }

    /**
     * 图集/视频 收藏按钮是否展示过了
     */
    public boolean isCollectionGuide() {
        return getBoolean(KeyConstant.COLLECTION_GUIDE, false);
    }

    /**
     * 教程APPID
     */
    public String getTutorialApp() {
        // Empty string when no id has been stored.
        return getString(KeyConstant.TUTORIAL_APP, "");
    }

    /**
     * 主页新手引导是否展示过
     */
    public boolean isMainPageGuideShowed() {
        return getBoolean(KeyConstant.MAIN_PAGE_GUIDE_SHOWED, false);
    }

    public boolean isNewLiveChannelManager() {
        return getBoolean(KeyConstant.NEW_LIVE_CHANNEL_MANAGER, false);
    }

    public boolean isNewLiveChannelManagerPop() {
        return getBoolean(KeyConstant.NEW_LIVE_CHANNEL_MANAGER_POP, false);
    }

    public boolean isNewLiveChannelSelect() {
        return getBoolean(KeyConstant.NEW_LIVE_CHANNEL_SELECT, false);
    }

    public boolean isPictureDetailCollectionCommentChangeGuide() {
        return getBoolean(KeyConstant.PICTURE_DETAIL_COLLECTION_COMMENT_CHANGE_GUIDE, false);
    }

    public boolean isPostcardBackgroundGuide() {
        return getBoolean(KeyConstant.POSTCARD_BACKGROUND_GUIDE, false);
    }

    public int getAbnormalRetryShowCount() {
        // Returns 0 when unset; setAbnormalRetryShowCount stores the whole value, so counting up
        // means reading this, adding one and writing it back.
        return getInt(KeyConstant.ABNORMAL_RETRY_SHOW_COUNT, 0);
    }

    public boolean isTutorialAgreeShow() {
        return getBoolean(KeyConstant.TUTORIAL_AGREE_SHOW, false);
    }

    public boolean isTutorialShow() {
        return getBoolean(KeyConstant.TUTORIAL_SHOW, false);
    }

    public boolean isTabVideoWatchGuide() {
        return getBoolean(KeyConstant.TABVIDEO_WATCH_GUIDE, false);
    }

    /**
     * 某天升级更新教程次数
     */
    public int getTutorialVersionNew() {
        // Returns 0 when unset; this class offers no setter for it.
        return getInt(KeyConstant.TUTORIAL_VERSION_NEW, 0);
    }

    /**
     * 开播排行是否展示过了
     */
    public boolean isNewLiveRank() {
        return getBoolean(KeyConstant.NEW_LIVE_RANK, false);
    }

    /**
     * 是否弹出直播订阅
     */
    public boolean isRedLeavesSubscribe() {
        return getBoolean(KeyConstant.RED_LEAVES_SUBSCRIBE, false);
    }

    /**
     * 是否展示过直播TAB的二次弹窗
     */
    public boolean isTabNewLiveModuleShow() {
        return getBoolean(KeyConstant.TAB_NEW_LIVE_MODULE_SHOW, false);
    }

    /**
     * 是否直播TAB附近直播新手引导显示完毕
     */
    public boolean isNewLiveViewNearlive() {
        return getBoolean(KeyConstant.NEW_LIVE_VIEW_NEARLIVE, false);
    }

    /**
     * 标记开播排行已展示
     */
    public void markNewLiveRankShown() {
        // Writes true only; the mark methods cannot clear a flag, unlike the boolean setters.
        setBoolean(KeyConstant.NEW_LIVE_RANK, true);
    }

    /**
     * 标记直播TAB附近直播新手引导为显示完毕
     */
    public void markNewLiveViewNearliveShown() {
        setBoolean(KeyConstant.NEW_LIVE_VIEW_NEARLIVE, true);
    }

    /**
     * 主页Feed的新手引导展示完之后，调用下该方法
     */
    public void setHomepageFeed(boolean value) {
        // GuideShowManager.showMainFeedGuide calls this right after the feed guide is shown.
        setBoolean(KeyConstant.HOMEPAGE_FEED, value);
    }

    public void setTutorialProtocol(boolean value) {
        setBoolean(KeyConstant.TUTORIAL_PROTOCAL, value);
    }

    /**
     * GuideShowManager writes this only when the WeatherShortComponent guide is dismissed.
     */
    public void setWeatherCorrect(boolean value) {
        setBoolean(KeyConstant.WEATHER_CORRECT, value);
    }

    /**
     * Set by showWeatherMainScrollGuide after showing; that method does not check the flag first.
     */
    public void setWeatherScroll(boolean value) {
        setBoolean(KeyConstant.WEATHER_SCROLL, value);
    }

    public void setCollectionGuide(boolean value) {
        setBoolean(KeyConstant.COLLECTION_GUIDE, value);
    }

    /**
     * 教程APPID
     */
    public void setTutorialApp(String tutorialId) {
        // Stores the id as given; getTutorialApp returns an empty string until this runs.
        setString(KeyConstant.TUTORIAL_APP, tutorialId);
    }

    /**
     * 设置主页新手引导是否展示过
     */
    public void setMainPageGuideShowed(boolean b) {
        // Marked by showWeatherMainPageGuide, which also checks it first, so that guide appears at
        // most once per store.
        setBoolean(KeyConstant.MAIN_PAGE_GUIDE_SHOWED, b);
    }

    public void setNewLiveChannelManager(boolean b) {
        setBoolean(KeyConstant.NEW_LIVE_CHANNEL_MANAGER, b);
    }

    /**
     * 开播页面的频道选择弹窗
     */
    public void setNewLiveChannelManagerPop(boolean b) {
        setBoolean(KeyConstant.NEW_LIVE_CHANNEL_MANAGER_POP, b);
    }

    public void setNewLiveChannelSelect(boolean b) {
        setBoolean(KeyConstant.NEW_LIVE_CHANNEL_SELECT, b);
    }

    public void setPictureDetailCollectionCommentChangeGuide(boolean isDetailCollectionCommentChangeGuide) {
        setBoolean(KeyConstant.PICTURE_DETAIL_COLLECTION_COMMENT_CHANGE_GUIDE, isDetailCollectionCommentChangeGuide);
    }

    /**
     * Checked and set by showPostCardBackgroundGuide.
     */
    public void setPostcardBackgroundGuide(boolean isPostcardBackgroundGuide) {
        setBoolean(KeyConstant.POSTCARD_BACKGROUND_GUIDE, isPostcardBackgroundGuide);
    }

    /**
     * 直播异常按钮的出现次数
     */
    public void setAbnormalRetryShowCount(int abnormalRetryShowCount) {
        setInt(KeyConstant.ABNORMAL_RETRY_SHOW_COUNT, abnormalRetryShowCount);
    }

    /**
     * 是否展示过了
     */
    public void setRedLeavesSubscribe(boolean redLeavesSubscribe) {
        // Set by showRedLeavesSubscribeGuide, whose guard reads isRedLeavesSubscribe.
        setBoolean(KeyConstant.RED_LEAVES_SUBSCRIBE, redLeavesSubscribe);
    }

    public void setTutorialAgreeShow(boolean isShow) {
        setBoolean(UserGuidePrefence.KeyConstant.TUTORIAL_AGREE_SHOW, isShow);
    }

    public void setTabVideoWatchGuide(boolean tabVideoWatchGuide) {
        // Checked and set by showTabVideoWatchGuide.
        setBoolean(KeyConstant.TABVIDEO_WATCH_GUIDE, tabVideoWatchGuide);
    }

    /**
     * Each constant is a key passed to the base getters and setters; several, such as ADD_CITY,
     * have no accessor in this class. A new flag needs a constant here plus its getter and setter.
     */
    public enum KeyConstant implements IPreferKey {
        ADD_CITY,
        WEATHER_FORECAST,
        WEATHER_CORRECT,
        WEATHER_SCROLL,
        SWITCH_WEATHER,
        TUTORIAL_SHOW,
        TUTORIAL_AGREE_SHOW,
        TUTORIAL_APP,
        OWNER_HOME_FORUM,
        TUTORIAL_VERSION_NEW,
        TUTORIAL_PROTOCAL,
        HOMEPAGE_FEED,
        WEATHER_FORECAST_NORAIN,
        TUTORIAL_IS_AVATAR_GUIDE_SHOW,
        HOMEPAGE_AQI,
        TAB_NEW_LIVE_MODULE_SHOW, LOCATION_INFO_GUIDE_SHOW, RED_LEAVES_SUBSCRIBE, NEW_LIVE_VIEW_UPLOAD_PHOTO,
        NEW_LIVE_VIEW_NEARLIVE, NEW_LIVE_RANK, COLLECTION_GUIDE, NEW_LIVE_CHANNEL_SELECT, NEW_LIVE_TAKE_PHOTO,
        NEW_LIVE_CHANNEL_MANAGER, NEW_LIVE_CHANNEL_MANAGER_POP,PICTURE_DETAIL_COLLECTION_GUIDE,PICTURE_DETAIL_COLLECTION_COMMENT_CHANGE_GUIDE,
        POSTCARD_BACKGROUND_GUIDE,TABVIDEO_WATCH_GUIDE,ABNORMAL_RETRY_SHOW_COUNT,NEW_LIVE_FAST_COMMENT,MAIN_PAGE_GUIDE_SHOWED
    }

}
