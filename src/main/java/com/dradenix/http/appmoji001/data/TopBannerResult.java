/*
 * Holds a list of top banner entries plus an integer listtype. Each TopBannerInfo is a plain
 * Serializable record of public fields with no parsing or behavior of its own.
 */
package com.dradenix.http.appmoji001.data;

import com.dradenix.requestcore.entity.MJBaseRespResult;

import java.io.Serializable;
import java.util.List;

public class TopBannerResult extends MJBaseRespResult implements Serializable {
	public List<TopBannerInfo> data;
	public int listtype;

	public static class TopBannerInfo implements Serializable {
		public String order;
		public String id;
		public String imgurl;
		public String adname;
		public String linkurl;
		public int width;
		public int height;
		public int categoryid;
		public String type;
	}

}
