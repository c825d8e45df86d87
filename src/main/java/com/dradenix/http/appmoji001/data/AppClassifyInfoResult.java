/*
 * Holds a list of classification entries for a response built on MJBaseRespResult. Each
 * AppClassifyInfo is filled from a JSONObject by its static parseJson, which copies five keys into
 * private fields that are reached through getters and setters.
 */
package com.dradenix.http.appmoji001.data;

import com.dradenix.requestcore.entity.MJBaseRespResult;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppClassifyInfoResult extends MJBaseRespResult implements Serializable {
	public List<AppClassifyInfo> data;

	public static class AppClassifyInfo implements Serializable {
		private int category;
		private String icon;
		private String name;
		private String order;
		private String gamenum;

		/**
		 * Returns null for a null object. Otherwise every key is read with an opt call, so a
		 * missing category becomes 0 and a missing string key becomes an empty string rather than
		 * an error.
		 */
		public static AppClassifyInfo parseJson(JSONObject json) throws JSONException {
			if (json == null) {
				return null;
			}
			AppClassifyInfo info = new AppClassifyInfo();
			info.setCategory(json.optInt("category"));
			info.setGameNum(json.optString("gamenum"));
			info.setIcon(json.optString("icon"));
			info.setName(json.optString("name"));
			info.setOrder(json.optString("order"));
			return info;
		}

		public int getCategory() {
			return category;
		}

		public void setCategory(int category) {
			this.category = category;
		}

		public String getGameNum() {
			return gamenum;
		}

		public void setGameNum(String gamenum) {
			this.gamenum = gamenum;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getOrder() {
			return order;
		}

		public void setOrder(String order) {
			this.order = order;
		}
	}

}
