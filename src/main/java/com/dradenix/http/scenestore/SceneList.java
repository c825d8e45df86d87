/*
 * Models the scene list response as categories, each holding child scene entries. Each entry mixes
 * server fields with local download, progress and usage state. An entry decides its expiry and
 * whether it needs VIP from classType, lableType and endTime. Those are checked against the later
 * of the device clock and a server timestamp kept in preferences.
 */
package com.dradenix.http.scenestore;

import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.dorsaren.predistributed.PreviewModel;

import java.io.Serializable;

public class SceneList extends MJBaseRespRc {

	public java.util.List<List> list;
	public String url; //样式url下载地址

	public static class List {
		public static final int FREE_LABLE_TYPE = 1; //logo标签类型，1是FREE
		/**
		 * This has the same value as FREE_LABLE_TYPE but is compared against classType, not
		 * lableType.
		 */
		public static final int VIP_CLASS_TYPE = 1; //分类标签，1是VIP

		public java.util.List<ChildList> childList;
		public String className; //分类名称

		public static class ChildList implements Serializable {
			/**
			 * ChildList is Serializable with a fixed serialVersionUID of 1, so adding or removing
			 * fields does not change the stream version.
			 */
			private static final long serialVersionUID = 1L;
			public String themeId; //样式模板id
			public int backGroundId; //样式分组id
			public String backGroundName; //样式分组名称
			public String className; //分组类名标签
			public String lable; //标签logo
			public String lableColor; //标签logo色值
			public String packageUrl; //资源包下载url
			public String packageZip; //资源包解压目录
			public String cover; //封面图
			public long beginTime;  //开始时间
			public long endTime; //结束时间
			public long nowTime; //现在时间
			public long sort; //排序标记
			public String packageMd5;//资源包的md5值
			public boolean isDownloaded; //是否下载
			public boolean isDownloading; //是否正在下载
			public boolean isUsing;
			public PreviewModel topic_resource;
			public boolean system;
			public java.util.List<String> missingFileList;//模板文件缺失记录
			public String missingFileSize;//模板文件缺失大小
			//下载管理使用
			public float downloadProgress;
			public int classType; //判断是否是VIP分组
			public int lableType; //logo标签类型 1 是FREE类型

			// 取本地时间与保存的服务器时间中较大者
			public long getBigCurrentTime() {
				long currentTime = System.currentTimeMillis();
				// Because the larger value wins, a device clock set behind the stored server time
				// cannot extend a free window.
				long time = new ProcessPrefer().getServerTimestamp();
				if (time > currentTime)  {
					return time;
				}
				return currentTime;
			}

			/**是否过期
			 */
			public boolean isTimeOut () {
				// Example: classType 1, lableType 1, endTime 100 and current time 150 gives true.
				// Any other classType or lableType gives false whatever the time.
				return classType == VIP_CLASS_TYPE && lableType == FREE_LABLE_TYPE &&  endTime < getBigCurrentTime();
			}

			public boolean needVip() {
				boolean isVip = false;
				// A VIP-class entry needs VIP unless it is labelled FREE and its endTime has not
				// passed. For example, classType 1 with lableType 2 always needs VIP. A classType
				// other than 1 never needs it.
				if (classType == VIP_CLASS_TYPE && (lableType != FREE_LABLE_TYPE || endTime < getBigCurrentTime())) {
					return true;
				}
				return isVip;
			}
		}
	}

}
