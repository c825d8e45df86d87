/*
 * A reduced, parcelable copy of a point of interest: address parts, a name, a description of its
 * surroundings, coordinates and a type. The static convert methods build these from MJPoiItem
 * results and drop any entry whose title or snippet is empty. equals treats two instances as the
 * same place when their title, snippet and type match.
 */
package com.dradenix.newliveview.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.poi.MJPoiItem;
import com.dradenix.tool.Utils;

import java.util.ArrayList;

public class PoiItemSimply implements Parcelable {
	public String cityName;
	public String snippet;// 周围信息
	public String title;// 地点名称
	public String provinceName;
	public String regionName;
	public String extraText;
	public double latitude;
	public double longitude;
	public int type;

	public static ArrayList<PoiItemSimply> convert(ArrayList<MJPoiItem> pois) {
		// Null or empty input returns a new empty list, never null, so callers can iterate over
		// the result directly.
		if (pois == null || pois.size() < 1){
			return new ArrayList<PoiItemSimply>();
		}
		ArrayList<PoiItemSimply> result = new ArrayList<>();
		for (MJPoiItem poiItem : pois) {
			PoiItemSimply poiItemSimply = convert(poiItem);
			// Entries that the single-item convert rejects are skipped, so the result can be
			// shorter than the input; e.g. three POIs where one has no snippet give two items.
			if (poiItemSimply == null){
				continue;
			}
			result.add(poiItemSimply);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		// snippet、title和type都一样则认为相同
		if (o instanceof PoiItemSimply == false) {
			// For any other type, Object.equals is used, which compares identity and so returns
			// false.
			return super.equals(o);
		}
		PoiItemSimply to = (PoiItemSimply) o;
		// A null title or snippet on either object is replaced in place with an empty string, so
		// null and empty compare equal and both fields stay non-null afterwards.
		if (title == null)
			title = "";
		if (snippet == null)
			snippet = "";
		if (to.title == null)
			to.title = "";
		if (to.snippet == null)
			to.snippet = "";
		return title.equals(to.title) && snippet.equals(to.snippet) && type == to.type;
	}

	public PoiItemSimply() {
		super();
	}

	private PoiItemSimply(Parcel in) {
		provinceName = in.readString();
		cityName = in.readString();
		regionName = in.readString();
		title = in.readString();
		snippet = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		type = in.readInt();
		extraText = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(provinceName);
		dest.writeString(cityName);
		dest.writeString(regionName);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(type);
		dest.writeString(extraText);
	}

	public static final Parcelable.Creator<PoiItemSimply> CREATOR = new Parcelable.Creator<PoiItemSimply>() {
		public PoiItemSimply createFromParcel(Parcel in) {
			return new PoiItemSimply(in);
		}

		public PoiItemSimply[] newArray(int size) {
			return new PoiItemSimply[size];
		}
	};

	/**
	 * 从POIItem转为poiItemSimply
	 */
	public static PoiItemSimply convert(MJPoiItem poiItem) {
		if (poiItem == null)
			return null;
		String provinceName = poiItem.getProvinceName();
		String cityName = poiItem.getCityName();
		String regionName = poiItem.getRegionName();
		String title = poiItem.getTitle();
		String snippet = poiItem.getSnippet();
		if (Utils.isEmpty(title) || Utils.isEmpty(snippet)){
			return null;
		}
		PoiItemSimply poiItemSimply = new PoiItemSimply();
		poiItemSimply.provinceName = provinceName;
		poiItemSimply.cityName = cityName;
		poiItemSimply.regionName = regionName;
		poiItemSimply.title = title;
		poiItemSimply.snippet = snippet;
		MJLatLonPoint latLonPoint = poiItem.getLatLonPoint();
		// type and extraText are not set here and keep their defaults, 0 and null.
		poiItemSimply.latitude = latLonPoint.getLat();
		poiItemSimply.longitude = latLonPoint.getLng();
		return poiItemSimply;
	}
}
