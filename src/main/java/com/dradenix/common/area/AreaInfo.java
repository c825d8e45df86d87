/*
 * Parcelable city record used in sorted lists and as a cache key. Ordering groups entries by
 * city_index and then puts the location entry first within a group. Equality and getCacheKey
 * follow the same rule: every location entry counts as one item whatever its cityId, and every
 * other entry is identified by cityId. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.dradenix.common.area;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AreaInfo implements Comparable, Parcelable {
    /**
     * Shared key returned for every location entry, so they all map to one cache slot.
     */
    private final static int CACHE_KEY = -99;
    public boolean isSetByManual;
    /**
     * The -1 default sorts ahead of every entry with a non-negative index.
     */
    public int city_index = -1;// 分组排序用
    public int id;
    public int cityId;// 用这个字段区分是哪个城市
    public String cityName;// 城市名称
    public boolean isLocation;
    public boolean isFootStep;
    public String streetName;
    public String timestamp;

    /**
     * Sorts by index difference, so indices 2 and 5 give -3. At equal index a location entry
     * returns -1 against a non-location one. Any non-AreaInfo argument compares as 0.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        if (another instanceof AreaInfo) {
            AreaInfo anotherInfo = (AreaInfo) another;
            if (this.city_index != anotherInfo.city_index) {
                return this.city_index - anotherInfo.city_index;
            } else {
                if (!this.isLocation && anotherInfo.isLocation) {
                    return 1;
                } else if (this.isLocation && !anotherInfo.isLocation) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof AreaInfo) {
            if (this.isLocation) {
                return ((AreaInfo) o).isLocation;
            }
            return !((AreaInfo) o).isLocation && ((AreaInfo) o).cityId == this.cityId;
        }
        return false;
    }

    public int getCacheKey() {
        return getCacheKey(this.cityId, this.isLocation);
    }

    /**
     * Static form for callers without an instance. (101, false) returns 101, and (101, true)
     * returns CACHE_KEY.
     */
    public static int getCacheKey(int cityid, boolean isLocaltion) {
        if (isLocaltion) {
            return CACHE_KEY;
        } else {
            return cityid;
        }
    }

    @Override
    public String toString() {
        return "AreaInfo{" +
                "city_index=" + city_index +
                ", id=" + id +
                ", cityId=" + cityId +
                ", cityName='" + cityName + '\'' +
                ", isLocation=" + isLocation +
                ", isFootStep=" + isFootStep +
                ", streetName='" + streetName + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }


    /**
     * The Android framework calls this creator to rebuild instances from a Parcel.
     */
    public final static Parcelable.Creator<AreaInfo> CREATOR = new Creator<AreaInfo>() {

        @Override
        public AreaInfo[] newArray(int size) {
            return new AreaInfo[size];
        }

        @Override
        public AreaInfo createFromParcel(Parcel source) {
            return new AreaInfo(source);
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(cityId);
        dest.writeString(cityName);
        dest.writeInt(isLocation ? 1 : 0);
        dest.writeString(streetName);
        dest.writeString(timestamp);
        dest.writeInt(city_index);
        dest.writeInt(isFootStep ? 1 : 0);

    }

    public AreaInfo(Parcel in) {
        // Reads fields in the order writeToParcel writes them. A boolean is true only when the
        // stored int is exactly 1.
        this.id = in.readInt();
        this.cityId = in.readInt();
        this.cityName = in.readString();
        this.isLocation = in.readInt() == 1;
        this.streetName = in.readString();
        this.timestamp = in.readString();
        this.city_index = in.readInt();
        this.isFootStep = in.readInt() == 1;
    }

    /**
     * Leaves city_index at -1 and every other field at its Java default.
     */
    public AreaInfo() {
        super();
    }

}
