/*
 * A photo record holding its two URIs, size, orientation, location, capture time, labels and a
 * camera flag, passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the fields in exactly the same order and with the same types.
 * Adding a field means adding it at the same position in both methods.
 */
package com.dradenix.newliveview.camera.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.snsforum.entity.Label;

import java.util.ArrayList;

public class LiveViewItem implements Parcelable {
	public String name;
	public int width = 0;
	public int height = 0;
	public double longitude = 0f;
	public double latitude = 0f;
	public int orientation = 0;
	public String lbs;
	public int location_type = 0;
	public long time = 0;
	public String model;
	public Uri originalUri;
	public Uri contentUri;
	public ArrayList<Label> labels = new ArrayList<Label>();
	public int isCamera = 0;
	public int position;
	
	public LiveViewItem() {
		super();
	}

	private LiveViewItem(Parcel in) {
		position = in.readInt();
		name = in.readString();
		// A null URI was written as an empty string, so after a round trip this field holds a
		// parsed Uri and is not null.
		originalUri = Uri.parse(in.readString());
		contentUri = Uri.parse(in.readString());
		// Label's class loader is needed to rebuild the Label objects that writeList wrote.
		labels = in.readArrayList(Label.class.getClassLoader());
		width = in.readInt();
		height = in.readInt();
		longitude = in.readDouble();
		latitude = in.readDouble();
		orientation = in.readInt();
		lbs = in.readString();
		location_type = in.readInt();
		time = in.readLong();
		model = in.readString();
		isCamera = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeString(name);
		dest.writeString(originalUri == null ? "" : originalUri.toString());
		dest.writeString(contentUri == null ? "" : contentUri.toString());
		dest.writeList(labels);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeInt(orientation);
		dest.writeString(lbs);
		dest.writeInt(location_type);
		dest.writeLong(time);
		dest.writeString(model);
		dest.writeInt(isCamera);
	}

	public static final Parcelable.Creator<LiveViewItem> CREATOR = new Parcelable.Creator<LiveViewItem>() {
		public LiveViewItem createFromParcel(Parcel in) {
			return new LiveViewItem(in);
		}

		public LiveViewItem[] newArray(int size) {
			return new LiveViewItem[size];
		}
	};
}
