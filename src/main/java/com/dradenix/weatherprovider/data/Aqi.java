/*
 * Serializable air-quality snapshot: an index value, a level, a description, an update time and a
 * force flag. The emptiness flag starts true and changes only through setEmpty. toString gives a
 * field dump only in develop mode.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

public class Aqi implements Serializable {

  private static final long serialVersionUID = 1L;

  public int mValue; // 空气指数

  public int mLevel; // 空气状态 ：[1.优 ，2.良 ，3.轻污 ，4 中污 ，5.重污 ，6 严重污染]

  public String mDescription; // 空气描述

  public long mUpdatetime;// 更新时间点

  public int mForceUpdate;// 强制更新，1为强制更新,0为不强制

  /**
   * Set by the constructor and changed only through setEmpty.
   */
  private boolean mIsEmpty;

  public Aqi() {
    mDescription = "";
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
      return "Aqi{" +
          "mValue=" + mValue +
          ", mLevel=" + mLevel +
          ", mDescription='" + mDescription + '\'' +
          ", mUpdatetime=" + mUpdatetime +
          ", mForceUpdate=" + mForceUpdate +
          ", mIsEmpty=" + mIsEmpty +
          '}';
    }
    return super.toString();
  }
}
