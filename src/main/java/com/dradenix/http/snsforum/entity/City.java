/*
 * City card model that answers the ITextPicture getters from its fields and can be written to a
 * Parcel and rebuilt from one. writeToParcel and the Parcel constructor must list the fields in
 * the same order and with the same types, because a Parcel holds no field names. CREATOR is what
 * rebuilds instances and arrays from a Parcel.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * City
 */
public class City extends ITextPicture {

	public int height;
	public long city_id;
	public long id;
	public String city_name_en;
	public String remark;
	public String icon;
	public int width;
	public int city_type;
	public String city_name;
	public boolean isAd = false;

	public City() {
	}

	@Override
	public boolean isAd() {
		return isAd;
	}

	@Override
	public String getNick() {
		return null;
	}

	@Override
	public boolean showWatermark() {
		return false;
	}

	@Override
	public String url() {
		return icon;
	}

	@Override
	public String title() {
		return city_name;
	}

	@Override
	public String titleSecond() {
		return city_name_en;
	}

	@Override
	public int type() {
		return city_type;
	}

	@Override
	public String remark() {
		return remark;
	}

	@Override
	public int width() {
		return width;
	}

	@Override
	public int height() {
		return height;
	}

	/**
	 * Returns city_id, not id; both fields exist and both are parceled.
	 */
	@Override
	public long id() {
		return city_id;
	}


	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.city_id);
		dest.writeString(this.city_name);
		dest.writeString(this.remark);
		dest.writeString(this.icon);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeString(this.city_name_en);
		// isAd is written as an int, 1 or 0, and the reader maps 1 back to true, so true survives
		// a round trip.
		dest.writeInt(this.isAd ? 1 : 0);
		dest.writeInt(this.city_type);
	}

	/**
	 * Reads in write order: id, city_id, city_name, remark, icon, width, height, city_name_en,
	 * isAd, city_type. Adding a field means placing it at the same position on both sides.
	 */
	protected City(Parcel in) {
		this.id = in.readLong();
		this.city_id = in.readLong();
		this.city_name = in.readString();
		this.remark = in.readString();
		this.icon = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.city_name_en = in.readString();
		isAd = in.readInt() == 1;
		this.city_type =in.readInt();
	}
}
