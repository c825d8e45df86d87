/*
 * Serializable holder for warning alerts, with an update time and a server force flag. merge
 * applies a newer list onto this one. Alert is an inner class, so each alert is tied to an
 * enclosing AlertList. The emptiness flag starts true and changes only through setEmpty.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertList implements Serializable {


  /**
	 * 预警广播
	 */
	public class Alert implements Serializable {

		private static final long serialVersionUID = 1L;		 
		public String mIcon;//图标消息
		public String mContent;//预警内容
		public String mName;//预警名称
		public int mLevel;//预警等级
		public long mId;//预警id
		public long mPublishTime;//发布时间 
		public long mReliveTime;//消失时间
		public String mPublishSector;//发布单位
		public String mIconDesc;//图标描述
		public List<Integer> mNotices;//预警提示
		public Alert() {
			super();
			mIcon = "";
			mContent = "";
			mName = "";
			// The notice list starts empty rather than null.
			mNotices = new ArrayList<>();
			mPublishSector="";
			mIconDesc="";
		}
		@Override
		public String toString() {
			if (MJLogger.isDevelopMode()) {
				return "Alert{" +
						"mIcon='" + mIcon + '\'' +
						", mContent='" + mContent + '\'' +
						", mName='" + mName + '\'' +
						", mLevel=" + mLevel +
						", mPublishTime=" + mPublishTime +
						", mReliveTime=" + mReliveTime +
						", mPublishSector='" + mPublishSector + '\'' +
						", mIconDesc='" + mIconDesc + '\'' +
						", mId=" + mId +
						'}';
			}
			return super.toString();
		}
	}


  private static final long serialVersionUID = 1L;
  public long mUpdatetime;// 更新时间点
  public int mForceUpdate;// 强制更新，1为强制更新,0为不强制
  public List<Alert> mAlert;// 预警消息
  private boolean mIsEmpty;


  public AlertList() {
    mAlert = new ArrayList<>();
    mIsEmpty = true;
  }

  public boolean isEmpty() {
    return mIsEmpty;
  }

  /**
   * Always takes the new update time. A force flag of 1 clears the alerts. Otherwise the new
   * alerts replace the old ones only if the new list is non-null and non-empty, so an empty
   * response keeps the old alerts. For example, old [a, b] merged with a non-forced empty list
   * stays [a, b]. This object's mForceUpdate and mIsEmpty are not changed, and newAlertList must
   * be non-null.
   */
  public void merge(AlertList newAlertList) {
    this.mUpdatetime = newAlertList.mUpdatetime;
    if (newAlertList.mForceUpdate == 1) {// 服务器强制更新，清掉数据
      this.mAlert = new ArrayList<>();
    } else {
      if (newAlertList.mAlert != null && !newAlertList.mAlert.isEmpty()) {// 数据非空，更新
        // The incoming list is adopted by reference, so both objects share it afterwards.
        this.mAlert = newAlertList.mAlert;
      }
    }
  }

  public void setEmpty(boolean isEmpty) {
    this.mIsEmpty = isEmpty;
  }

  @Override
  public String toString() {
    if (MJLogger.isDevelopMode()) {
      return "AlertList{" +
          "mUpdatetime=" + mUpdatetime +
          ", mForceUpdate=" + mForceUpdate +
          ", mAlert=" + mAlert +
          ", mIsEmpty=" + mIsEmpty +
          '}';
    }
    return super.toString();
  }
}
