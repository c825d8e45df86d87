/*
 * Postcard picture entity that serves its url field through the picture accessors and flattens
 * three of its strings into an Android Parcel.
 */
package com.dradenix.http.postcard.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.snsforum.entity.IPictureImpl;

public class PostCard extends IPictureImpl {
	public String postcard_back_url;
	public String postcard_front_url;
	public String postcard_send_name;

	public String url;

	@Override
	public String url() {
		return url;
	}

	/**
	 * Width and height pass straight through to the superclass unchanged.
	 */
	@Override
	public int width() {
		return super.width();
	}

	@Override
	public int height() {
		return super.height();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the front URL, back URL and url are written, in that order; postcard_send_name and
		// superclass state come back at their defaults after unparceling.
		dest.writeString(this.postcard_front_url);
		dest.writeString(this.postcard_back_url);
		dest.writeString(this.url);
	}

	public PostCard() {
	}

	/**
	 * Reads in the same front, back, url order that writeToParcel writes.
	 */
	protected PostCard(Parcel in) {
		this.postcard_front_url = in.readString();
		this.postcard_back_url = in.readString();
		this.url = in.readString();
	}

	public static final Parcelable.Creator<PostCard> CREATOR = new Parcelable.Creator<PostCard>() {
		@Override
		public PostCard createFromParcel(Parcel source) {
			return new PostCard(source);
		}

		@Override
		public PostCard[] newArray(int size) {
			return new PostCard[size];
		}
	};
}
