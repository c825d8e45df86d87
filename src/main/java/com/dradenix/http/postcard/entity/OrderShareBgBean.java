/*
 * Parcelable bean naming a share background with its small and large image resource ids, so it can
 * be put into an Android Bundle or Intent.
 */
package com.dradenix.http.postcard.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderShareBgBean implements Parcelable {
	public String name;
	public int imgRes;
	public int imgResBig;

	public OrderShareBgBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order name, imgRes, imgResBig must match the read order in the Parcel
		// constructor, or values land in the wrong fields.
		dest.writeString(this.name);
		dest.writeInt(this.imgRes);
		dest.writeInt(this.imgResBig);
	}

	protected OrderShareBgBean(Parcel in) {
		this.name = in.readString();
		this.imgRes = in.readInt();
		this.imgResBig = in.readInt();
	}

	/**
	 * Android uses this CREATOR field to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<OrderShareBgBean> CREATOR = new Parcelable.Creator<OrderShareBgBean>() {
		@Override
		public OrderShareBgBean createFromParcel(Parcel source) {
			return new OrderShareBgBean(source);
		}

		@Override
		public OrderShareBgBean[] newArray(int size) {
			return new OrderShareBgBean[size];
		}
	};
}
