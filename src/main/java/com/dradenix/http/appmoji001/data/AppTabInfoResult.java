/*
 * Holds a list of tab entries, each pairing a name with integer categoryid, order and tabid
 * values. parseJson fills one AppTabInfo from a JSONObject, and the getters and setters expose the
 * private fields.
 */
package com.dradenix.http.appmoji001.data;

import com.dradenix.requestcore.entity.MJBaseRespResult;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTabInfoResult extends MJBaseRespResult implements Serializable {
	public List<AppTabInfo> data;

	public static class AppTabInfo implements Serializable {
		private int categoryid;
		private String name;
		private int order;
		private int tabid;

		public int getCategoryid() {
			return categoryid;
		}

		public void setCategoryid(int categoryid) {
			this.categoryid = categoryid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getTabid() {
			return tabid;
		}

		public void setTabid(int tabid) {
			this.tabid = tabid;
		}

		/**
		 * Returns null for null input. The three numeric keys go through optInt, so an absent or
		 * non-numeric value becomes 0, and an absent name becomes an empty string.
		 */
		public static AppTabInfo parseJson(JSONObject json) throws JSONException {
			if (json == null) {
				return null;
			}
			AppTabInfo info = new AppTabInfo();
			info.setCategoryid(json.optInt("categoryid"));
			info.setName(json.optString("name"));
			info.setOrder(json.optInt("order"));
			info.setTabid(json.optInt("tabid"));
			return info;
		}
	}

}
