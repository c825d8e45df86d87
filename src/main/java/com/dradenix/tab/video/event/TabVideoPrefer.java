/*
 * Stores video tab state in a named preference store: cached list and compet response strings with
 * their long timestamps, a root tag type, and two boolean shown-once flags. Each getter and setter
 * pair reads or writes one KeyConstant entry through the typed BasePreferences accessors. When
 * nothing was saved, the getters return an empty string, 0 or false. Callers reach the store
 * through the shared object from getInstance.
 */
package com.dradenix.tab.video.event;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class TabVideoPrefer extends BasePreferences {
  /**
   * Read once when the class initializes, so AppDelegate must already hold the application context
   * by the first time this class is used.
   */
  private static Context appContext = AppDelegate.getAppContext();
  private static TabVideoPrefer instance;

  protected TabVideoPrefer() {
    super(appContext);
  }

  /**
   * Synchronized so that two threads racing on the first call cannot each build an instance; every
   * later call returns the same object.
   */
  public static synchronized TabVideoPrefer getInstance() {
    if (instance == null) {
      instance = new TabVideoPrefer();
    }
    return instance;
  }

  public boolean isNickDownloadDialogShown() {
    return getBoolean(KeyConstant.NICK_DOWNLOAD_DIALOG, false);
  }

  public String getListResponseData() {
    return getString(KeyConstant.LIST_RESPONSE_DATA, "");
  }

  public long getListResponseTime() {
    return getLong(KeyConstant.LIST_RESPONSE_TIME, 0L);
  }

  public int getRootTagType() {
    return getInt(KeyConstant.ROOT_TAG_TYPE, 0);
  }

  public boolean isVoiceUserGuideShown() {
    return getBoolean(KeyConstant.VOICE_USER_GUIDE, false);
  }

  public void setCompetResponseData(String data) {
    setString(KeyConstant.COMPET_RESPONSE_DATA, data);
  }

  public void setCompetResponseTime(long time) {
    setLong(KeyConstant.COMPET_RESPONSE_TIME, time);
  }

  public void setNickDownloadDialogShown(boolean shown) {
    setBoolean(KeyConstant.NICK_DOWNLOAD_DIALOG, shown);
  }

  public void setListResponseData(String data) {
    setString(KeyConstant.LIST_RESPONSE_DATA, data);
  }

  public void setListResponseTime(long time) {
    setLong(KeyConstant.LIST_RESPONSE_TIME, time);
  }

  public void setRootTagType(int type) {
    setInt(KeyConstant.ROOT_TAG_TYPE, type);
  }

  public void setVoiceUserGuideShown(boolean shown) {
    setBoolean(KeyConstant.VOICE_USER_GUIDE, shown);
  }

  @Override
  public int getPreferenceMode() {
    return 0;
  }

  @Override
  public String getPreferenceName() {
    // The store name is the enum constant's name, so renaming TABVIDEO_PREFERENCE would switch
    // this class to a different store name.
    return PreferenceNameEnum.TABVIDEO_PREFERENCE.name();
  }

  public String getCompetResponseData() {
    return getString(KeyConstant.COMPET_RESPONSE_DATA, "");
  }

  public long getCompetResponseTime() {
    return getLong(KeyConstant.COMPET_RESPONSE_TIME, 0L);
  }

  /**
   * Each constant identifies exactly one stored value; the getters and setters above pair up on
   * the same constant.
   */
  public enum KeyConstant implements IPreferKey {
    LIST_RESPONSE_TIME,
    LIST_RESPONSE_DATA,
    COMPET_RESPONSE_TIME,
    COMPET_RESPONSE_DATA,
    ROOT_TAG_TYPE,
    VOICE_USER_GUIDE, // 是否首次开播放器的语音提示
    NICK_DOWNLOAD_DIALOG, // 首次点击昵称下载微视
  }


}
