/*
 * Models a response that holds a list of app entries and a listtype number. Each AppInfo can be
 * built from a JSONObject through parseJson and read through its getters and setters or its public
 * fields. It can also be sent between Android components as a Parcelable, where writeToParcel and
 * the CREATOR must agree field by field on order and type. Because it is also Serializable, the
 * same object can travel by Java serialization as well.
 */
package com.dradenix.http.appmoji001.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.requestcore.entity.MJBaseRespResult;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoResult extends MJBaseRespResult implements Serializable {
	public List<AppInfo> data;
	public int listtype;

	public static class AppInfo implements Parcelable, Serializable {
		public String name;
		public String order;
		public String icon;
		public String linkurl;
		public String desc;
		/**
		 * Read from JSON as a double and narrowed to float. When the key is absent, optDouble
		 * yields NaN, and the NaN survives the cast.
		 */
		public float stars;
		public String download;
		public String token;
		public String version;
		public String appid;
		/**
		 * parseJson never sets this field, so a parsed entry holds 0 until setSoftstate is called
		 * or a parcel supplies a value.
		 */
		public int softstate;
		public String pkgname;
		public String isfree;
		public String charge;
		public String commentcount;
		public String size;
		/**
		 * Parsed with optInt, so a missing or non-numeric value becomes 0.
		 */
		public int versioncode;

		/**
		 * Returns null for a null object. Otherwise each key goes through an opt call, so absent
		 * strings become empty strings, absent ints become 0 and absent stars become NaN; no key
		 * is required.
		 */
		public static AppInfo parseJson(JSONObject json) throws JSONException {
			if (json == null) {
				return null;
			}
			AppInfo info = new AppInfo();
			info.setAppid(json.optString("appid"));
			info.setDesc(json.optString("desc"));
			info.setIcon(json.optString("icon"));
			info.setDownload(json.optString("download"));
			info.setLinkurl(json.optString("linkurl"));
			info.setName(json.optString("name"));
			info.setOrder(json.optString("order"));
			// Setter names use different casing from the fields they write; for example,
			// setPkgName writes pkgname and setIsFree writes isfree.
			info.setPkgName(json.optString("pkgname"));
			info.setStars((float) json.optDouble("stars"));
			info.setToken(json.optString("token"));
			info.setVersion(json.optString("version"));
			info.setIsFree(json.optString("isfree"));
			info.setCharge(json.optString("charge"));

			info.setCommentcount(json.optString("commentcount"));
			info.setVersioncode(json.optInt("versioncode"));
			info.setSize(json.optString("size"));
			return info;
		}

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getDownload() {
			return download;
		}

		public void setDownload(String download) {
			this.download = download;
		}

		public String getLinkurl() {
			return linkurl;
		}

		public void setLinkurl(String linkurl) {
			this.linkurl = linkurl;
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

		public String getPkgName() {
			return pkgname;
		}

		public void setPkgName(String pkgName) {
			this.pkgname = pkgName;
		}

		public float getStars() {
			return stars;
		}

		public void setStars(float stars) {
			this.stars = stars;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public int getSoftstate() {
			return softstate;
		}

		public void setSoftstate(int softstate) {
			this.softstate = softstate;
		}

		public String getIsFree() {
			return isfree;
		}

		public void setIsFree(String isFree) {
			this.isfree = isFree;
		}

		public String getCharge() {
			return charge;
		}

		public void setCharge(String charge) {
			this.charge = charge;
		}

		public String getCommentcount() {
			return commentcount;
		}

		public void setCommentcount(String commentcount) {
			this.commentcount = commentcount;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public int getVersioncode() {
			return versioncode;
		}

		public void setVersioncode(int versioncode) {
			this.versioncode = versioncode;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(order);
			dest.writeString(icon);
			dest.writeString(linkurl);
			dest.writeString(desc);
			dest.writeFloat(stars);
			dest.writeString(download);
			dest.writeString(token);
			dest.writeString(version);
			dest.writeString(appid);
			dest.writeInt(softstate);
			dest.writeString(pkgname);
			dest.writeString(isfree);
			dest.writeString(charge);
			dest.writeInt(versioncode);
			dest.writeString(size);
		}

		/**
		 * Rebuilds an AppInfo by assigning the public fields directly, in the same sequence
		 * writeToParcel used. newArray only allocates an empty array of the requested length.
		 */
		public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
			@Override
			public AppInfo createFromParcel(Parcel in) {
				AppInfo info = new AppInfo();
				info.name = in.readString();
				info.order = in.readString();
				info.icon = in.readString();
				info.linkurl = in.readString();
				info.desc = in.readString();
				info.stars = in.readFloat();
				info.download = in.readString();
				info.token = in.readString();
				info.version = in.readString();
				info.appid = in.readString();
				info.softstate = in.readInt();
				info.pkgname = in.readString();
				info.isfree = in.readString();
				info.charge = in.readString();
				info.versioncode = in.readInt();
				info.size = in.readString();
				return info;
			}

			@Override
			public AppInfo[] newArray(int size) {
				return new AppInfo[size];
			}
		};
	}
}
