/*
 * Holds a list of banner entries, each with an image address, size, category, type, name and
 * order. parseJson fills each entry from a JSONObject, and the entries are read through public
 * fields.
 */
package com.dradenix.http.appmoji001.data;

import com.dradenix.requestcore.entity.MJBaseRespResult;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftRightBannerInfoResult extends MJBaseRespResult implements Serializable {

	public List<LeftRightBannerInfo> data;

	public static class LeftRightBannerInfo implements Serializable {
		public String order;
		public String imgurl;
		public int height;
		public int width;
		public int category;
		public int type;
		public String name;

		/**
		 * Returns null for null input. Missing int keys such as height and width become 0 and
		 * missing string keys become empty strings, so a caller cannot tell an absent value from a
		 * zero.
		 */
		public static LeftRightBannerInfo parseJson(JSONObject json) throws JSONException {
			if (json == null) {
				return null;
			}
			LeftRightBannerInfo info = new LeftRightBannerInfo();
			info.order = json.optString("order");
			info.imgurl = json.optString("imgurl");
			info.height = json.optInt("height");
			info.width = json.optInt("width");
			info.category = json.optInt("category");
			info.type = json.optInt("type");
			info.name = json.optString("name");
			return info;
		}

	}

}
