/*
 * Serializable container for ad data: a list of Ad entries keyed by a position string, an avatar,
 * and an avatar force flag. Callers look up ads with the TYPE_ constants: getAd returns the first
 * entry whose position matches, and getWeatherBgAdInfo returns every match. Ad and Item are inner
 * classes, so each instance needs an enclosing Advertisement and is serialized together with it.
 * The emptiness flag starts true and changes only through setEmpty. Every toString gives a field
 * dump only in develop mode.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Advertisement implements Serializable {

  // 广告位置
  public static final String TYPE_INDEX = "index_";// 首页POP （index）
  public static final String TYPE_INDEX_ADD = "index_add_";// 首页浮层广告(index_add)
  public static final String TYPE_GLIM_0 = "glim_0";// 简报页卡片底图
  public static final String TYPE_COMMENT_FEED = "comment_feed_0";// 评论页feeds流广告位
  public static final String TYPE_DAILY_0 = "daily_0";// 当日生活贴士
  public static final String TYPE_DRESS = "dress_";// 穿衣建议（dress_x）
  public static final String TYPE_VOICE_FRONT = "voice_0";//智能语音—前进位
  public static final String TYPE_VOICE_BACK = "voice_1";//智能语音—后进位
  public static final String TYPE_FORUM = "forum_0";//新活动tab

  /**
   * Positions are matched by exact equals, so a value ending in an underscore matches only an ad
   * whose mPosition is exactly that string.
   */
  public static final String TYPE_DETAIL_AD = "detail_0";// 详情页 List POP广告  （detail）
  public static final String TYPE_COUPON_AD = "coupon_0";// 优惠券页面 主广告位 （coupon）
  public static final String TYPE_COUPON_AD_SECONDARY = "coupon_1";// 优惠券页面 辅助广告位 （coupon_1）
  public static final String TYPE_DRAWER_AD = "drawer_0";// 侧边栏底图 进位广告位 （drawer）
  public static final String TYPE_AQI_0 = "aqi_0";// 空气提醒页  进位广告位 （aqi_0）
  public static final String TYPE_LIVEVIEW_0 = "liveview_0";// 生活日志页  进位广告位 （liveview）
  public static final String TYPE_SPRITE_AD = "sprite_0";// 精灵对话框代码广告  广告位 （sprite_0）
  public static final String TYPE_SPECIAL_WEATHER_0 = "specialweather_0";//特殊天气广告
  public static final String TYPE_TYPHOON = "disaster_0";//台风广告
  public static final String TYPE_WEATHER_0 = "weather_0";// 天气预报页（weather_0） 进位广告位
  public static final String TYPE_WEATHER_2 = "weather_2";// 天气预报页（weather_2） 进位运营类型
  public static final String TYPE_WEATHER_1 = "weather_1";// 天气预报页（weather_1） 进位运营类型
  public static final String TYPE_FEEDS_ENTRY = "feeds_0";// feeds流入口广告位 （feeds_0）
  public static final String TYPE_WEATHER_BG = "weather_bg_0";// 天气预报（主题广告） （weather_bg）
  public static final String TYPE_WEATHER_BG_AD = "weather_bg_ad_0";// 天气预报背景广告
  public static final String TYPE_GAME_ENTRY = "game_0";// 游戏入口
  public static final String TYPE_THIRDPART_AD = "thirdparty_0";// 第三方聚合广告

  /**
   * Linear scan that skips null entries and returns the first ad whose mPosition equals type. It
   * returns null when nothing matches or mAd is null. For example, with positions ["weather_0",
   * "feeds_0"] and type "feeds_0", the second entry is returned. type must be non-null, because
   * equals is called on it.
   */
  public Ad getAd(String type) {
    if (mAd != null) {
      for (int i = 0; i < mAd.size(); i++) {
        if (mAd.get(i) != null && type.equals(mAd.get(i).mPosition)) {
          return mAd.get(i);
        }
      }
    }
    return null;
  }

  /**
   * Collects every entry whose position equals type, keeping list order. The result is an empty
   * list when none match, never null.
   */
  public List<Ad> getWeatherBgAdInfo(final String type) {
    final List<Ad> weatherBgAd = new ArrayList<>();
    for (int i = 0; i < mAd.size(); i++) {
      if (mAd.get(i).mPosition.equals(type)) weatherBgAd.add(mAd.get(i));
    }
    return weatherBgAd;
  }


  private static final long serialVersionUID = 1L;
  public long mUpdatetime;
  public List<Ad> mAd;// 广告
  public Avatar mAvatar;// 形象
  public int mAvatarForceUpdate;// 是否更新 形象
  /**
   * Set true by the constructor and changed only through setEmpty.
   */
  private boolean mIsEmpty;

  public Advertisement() {
    // Starts with a non-null empty list and avatar, so a fresh instance can be scanned with getAd.
    mAd = new ArrayList<>();
    mAvatar = new Avatar();
    mIsEmpty = true;
  }

  public boolean isEmpty() {
    return mIsEmpty;
  }

  public void setEmpty(boolean isEmpty) {
    this.mIsEmpty = isEmpty;
  }

  @Override
  public String toString() {
    if (MJLogger.isDevelopMode()) {
      return "Advertisement{" +
          "mUpdatetime=" + mUpdatetime +
          ", mAd=" + mAd +
          ", mAvatar=" + mAvatar +
          ", mAvatarForceUpdate=" + mAvatarForceUpdate +
          ", mIsEmpty=" + mIsEmpty +
          '}';
    }
    // Outside develop mode this falls back to Object's class-and-hash string instead of the
    // contents.
    return super.toString();
  }

  /**
   * Inner (non-static) class: each Ad holds a reference to its enclosing Advertisement, which is
   * serialized along with it.
   */
  public class Ad implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mPosition;// 广告定位
    public Item mItem;// 广告内容

    public int mForceUpdate; // 是否强制更新 0否 1是
    public long mEndTime;// 结束时间
    public long mStartTime;// 开始时间

    /**
     * True only when mForceUpdate is 0. For example, a value of 1 makes it false.
     */
    public boolean needShow() {
            return (mForceUpdate == 0);
    }

    public Ad() {
      // The empty default position equals none of the TYPE_ constants, so an unfilled Ad is never
      // returned by getAd.
      mPosition = "";
      mItem = new Item();
    }

    @Override
    public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "Ad{" +
            "mPosition='" + mPosition + '\'' +
            ", mItem=" + mItem +
            ", mForceUpdate=" + mForceUpdate +
            ", mEndTime=" + mEndTime +
            ", mStartTime=" + mStartTime +
            '}';
      }
      return super.toString();
    }
  }

  /**
   * Also an inner class. Its string fields default to "" and its image to a new Image, so readers
   * do not meet null before parsing fills them.
   */
  public class Item implements Serializable {

    private static final long serialVersionUID = 1L;
    public int mType;// 广告类型
    public String mTitle;// 广告标题
    public String mDescription;// 广告描述
    public String mIcon;// 图标
    public Image mImage;// 大图
    public String mUrl;// 跳转地址
    public int mShowType;// 点击行为
    public long mId;// 广告ID
    public String mCallback;//广告文字区域回调地址
    public String mIconCallback;//icon图片回调地址

    public Item() {
      mTitle = "";
      mDescription = "";
      mIcon = "";
      mImage = new Image();
      mUrl = "";
      mCallback = "";
      mIconCallback = "";
    }

    @Override
    public String toString() {
      if (MJLogger.isDevelopMode()) {
        return "Item{" +
            "mType=" + mType +
            ", mTitle='" + mTitle + '\'' +
            ", mDescription='" + mDescription + '\'' +
            ", mIcon='" + mIcon + '\'' +
            ", mImage=" + mImage +
            ", mUrl='" + mUrl + '\'' +
            ", mShowType=" + mShowType +
            ", mId=" + mId +
            ", mCallback='" + mCallback + '\'' +
            ", mIconCallback='" + mIconCallback + '\'' +
            '}';
      }
      return super.toString();
    }
  }
}
