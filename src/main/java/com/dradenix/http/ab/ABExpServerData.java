/*
 * Stores one experiment record, keyed by expId, in the Room table ab_test. It also serializes and
 * parcels the record. Equality and hash use expId only, so two records with the same expId and
 * different releaseId count as equal.
 */
package com.dradenix.http.ab;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * @Description: 实验ID平台服务器上的线 获取实验ID时的缓存对象.
 */
@Keep
@Entity(tableName = "ab_test")
public class ABExpServerData implements Serializable, Parcelable {

    @NonNull
    @PrimaryKey
    public String expId = "-1";
    /**
     * Not part of equals or hashCode.
     */
    public String releaseId;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ABExpServerData)) {
            return false;
        }
        // Two null or empty ids are equal, for example "" and null.
        if (TextUtils.isEmpty(expId) && TextUtils.isEmpty(((ABExpServerData) obj).expId)) {
            return true;
        }
        // An empty id on this side never equals a non-empty one.
        if (TextUtils.isEmpty(expId)) {
            return false;
        }
        // A null expId on the other side gives false.
        return expId.equals(((ABExpServerData) obj).expId);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Uses only expId, matching equals(), with null or empty counted as 0.
        result += TextUtils.isEmpty(expId) ? 0 : expId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ABTestServerData: ");
        sb.append("expId:").append(expId).append(", ");
        sb.append("releaseId:").append(releaseId);
        return sb.toString();
    }


    /**
     * Leaves expId at "-1" and releaseId null.
     */
    public ABExpServerData(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private Parcel constructor.
        dest.writeString(expId);
        dest.writeString(releaseId);
    }


    public static final Creator<ABExpServerData> CREATOR = new Creator<ABExpServerData>() {
        @Override
        public ABExpServerData createFromParcel(Parcel source) {
            return new ABExpServerData(source);
        }

        @Override
        public ABExpServerData[] newArray(int size) {
            return new ABExpServerData[size];
        }
    };

    private ABExpServerData(Parcel in){
        // Reads in the same order as writeToParcel.
        expId = in.readString();
        releaseId = in.readString();
    }

}
