/*
 * Holds the activity center list response, where each ActivityEntity carries display text, an end
 * time and either a native parameter or an H5 link.
 */
package com.dradenix.http.sci;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

public class ActivityResultEntity extends MJBaseRespRc {

	public List<ActivityEntity> list;

	public class ActivityEntity implements Serializable {
		public String title;
		public String desc;
		public String id;
		public long endTime;
		public int isEnd;
		public String activityTab;
		public String bannerUrl;
		public String nativeParam;
		public String isH5;
		public String h5Url;
		public String periodicalsTypeId;
		public String targetId;
		public String attendNum;

		/**
		 * isH5 is stored as a string; only the exact text "1" counts as true, and null or any
		 * other value gives false.
		 */
		public boolean isH5() {
			return "1".equals(isH5);
		}
	}
}
