/*
 * Serializable snapshot of current weather conditions. The constructor sets every String field to
 * "" and the widget background to a new Image, so readers see non-null values before data is
 * filled in. Temperature starts at the -100 no-reading sentinel, and mIsEmpty starts true.
 * mIsEmpty is public and can be set directly or through setEmpty. toString gives a field dump only
 * in develop mode.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

/**
 * 天气中的实况
 */
public class Condition implements Serializable {
  private static final long serialVersionUID = 1L;
  
  public int mIcon;//天气图标
  public String mCondition;//天气状况
  /**
   * Test for "no reading" with == -100, not with <= 0. A real 0 is valid, so mTemperature 0 means
   * zero degrees and -100 means no data.
   */
  public int mTemperature=-100;//-100代表是无记录的温度，非负数，正常的0也是有可能的
  public int mRealFeel;//体感温度
  public int mHumidity;//湿度
  public int mPressure;//气压
  public int mWindLevel;//风级
  public String mWindDir;//风向
  public String mUvi;//紫外线
  public long mSunRise;// 日出
  public long mSunSet;//日落
  public String mLunarDate;//农历日期
  public int mDewPoint;//露点温度
  public long mUpdatetime;// 更新时间点
  public String mTips;//特殊天气提示
  public int mSpecialWeather;//特殊天气类型
  /**
   * Kept as a double, unlike the integer wind level.
   */
  public double mWindSpeeds;//风速
  public int mIsPort;//是否是港口
  public String mWarnIcon;
  public String mWarnTitle;
  public String mWarnDesc;
  public String mWarnUrl;
  public String mWarnCode;
  public String mWeatherPush;//当日预报推送
  public Image mWidgetBg;//天气widget背景
  public int mConditionId;
  public int mWindDirectionId;   // 风向id
  public int mWarnId;
  public int mComfortId;
  public int mWeatherCode;
  public int mBgCode;
  /**
   * Public as well as exposed through isEmpty and setEmpty, so either route changes the same
   * state.
   */
  public boolean mIsEmpty;
  
  
  public Condition() {
    mCondition = "";
    mWindDir="";
    mUvi="";
    mLunarDate="";
    mTips = "";
    mWarnIcon = "";
    mWarnTitle = "";
    mWarnDesc = "";
    mWarnUrl = "";
    mWarnCode = "";
    mWeatherPush = "";
    mWidgetBg = new Image();
    mIsEmpty = true;
  }

  public boolean isEmpty() {
    return mIsEmpty;
  }

  public void setEmpty(boolean isEmpty) {
    this.mIsEmpty = isEmpty;
  }

  /**
   * The dump leaves out mWarnId and mComfortId.
   */
  @Override
  public String toString() {
    if (MJLogger.isDevelopMode()) {
      return "Condition{" +
          "mIcon=" + mIcon +
          ", mCondition='" + mCondition + '\'' +
          ", mTemperature=" + mTemperature +
          ", mRealFeel=" + mRealFeel +
          ", mHumidity=" + mHumidity +
          ", mPressure=" + mPressure +
          ", mWindLevel=" + mWindLevel +
          ", mWindDir='" + mWindDir + '\'' +
          ", mUvi='" + mUvi + '\'' +
          ", mSunRise=" + mSunRise +
          ", mSunSet=" + mSunSet +
          ", mLunarDate='" + mLunarDate + '\'' +
          ", mDewPoint=" + mDewPoint +
          ", mUpdatetime=" + mUpdatetime +
          ", mTips='" + mTips + '\'' +
          ", mSpecialWeather=" + mSpecialWeather +
          ", mWindSpeeds=" + mWindSpeeds +
          ", mIsPort=" + mIsPort +
          ", mWarnIcon='" + mWarnIcon + '\'' +
          ", mWarnTitle='" + mWarnTitle + '\'' +
          ", mWarnDesc='" + mWarnDesc + '\'' +
          ", mWarnUrl='" + mWarnUrl + '\'' +
          ", mWarnCode='" + mWarnCode + '\'' +
          ", mWeatherPush='" + mWeatherPush + '\'' +
          ", mWidgetBg=" + mWidgetBg +
          ", mConditionId=" + mConditionId +
          ", mWindDirectionId=" + mWindDirectionId +
          ", mWeatherCode=" + mWeatherCode +
          ", mBgCode=" + mBgCode +
          ", mIsEmpty=" + mIsEmpty +
          '}';
    }
    return super.toString();
  }
}
