/*
 * Describes one city entry that can pass between Android components as a Parcel. It can be built
 * empty, from a hot-city response item, or from a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order, because Parcel values are read back by position.
 */
package com.dradenix.areamanagement.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.dradenix.http.ugc.bean.HotCityListResp;

@Keep
public class CityItemRecord implements Parcelable {

    public int cityID;
    public int newCityID; // 新版城市 ID
    public String cityName = null;
    public String provinceName;
    public CITY_TYPE cityType = CITY_TYPE.LOCAL_STORAGE_CITY; // 该 Item 的实际类型
    public boolean isLocation = false;

    public CityItemRecord() {

    }

    /**
     * Null arguments are tolerated: a null item leaves cityID at 0 and cityName null, and a null
     * type keeps the LOCAL_STORAGE_CITY default.
     */
    public CityItemRecord(HotCityListResp.HotCityItem hotCityItem, CITY_TYPE type) {
        if (hotCityItem != null) {
            cityID = hotCityItem.city_id;
            cityName = hotCityItem.city_name;
        }
        if (type != null) {
            cityType = type;
        }
    }

    public CityItemRecord(Parcel parcel) {
        cityID = parcel.readInt();
        newCityID = parcel.readInt();
        cityName = parcel.readString();
        provinceName = parcel.readString();
        // The type is stored as its ordinal, so reordering or inserting CITY_TYPE constants
        // changes how already-written parcels decode.
        cityType = CITY_TYPE.values()[parcel.readInt()];
        // isLocation travels as the int 1 or 0, matching writeToParcel.
        isLocation = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cityID);
        dest.writeInt(newCityID);
        dest.writeString(cityName);
        dest.writeString(provinceName);
        dest.writeInt(cityType.ordinal());
        dest.writeInt(isLocation ? 1 : 0);
    }

    public static final Creator<CityItemRecord> CREATOR = new Creator<CityItemRecord>() {
        public CityItemRecord createFromParcel(Parcel in) {
            return new CityItemRecord(in);
        }

        public CityItemRecord[] newArray(int size) {
            return new CityItemRecord[size];
        }
    };

    /**
     * 城市条目的类型
     */
    public enum CITY_TYPE {
        LOCATION_CITY, // 定位城市
        USER_ADD_CITY, // 用户添加的城市
        SEARCH_CITY, // 查询城市结果
        HOT_SCENE_CITY, // 热门城市
        LOCAL_STORAGE_CITY, // 本地城市
        LOCAL_STORAGE_SCENE,// 本地场景
        UNKNOWN; // 未知
    }
}
