/*
 * One data point of a card: type, timestamp, level with its description and status, text, colour,
 * location and a start/end date. It can be moved through Java serialization or through an Android
 * Parcel. Parcel transport relies on writeToParcel and the Parcel constructor handling the fields
 * in exactly the same order.
 */
package com.dradenix.http.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewCardData implements Serializable, Parcelable {

    public int type;
    /**
     * 时间戳
     */
    public long time;
    /**
     * 等级
     */
    public int level;
    public String levelDesc;
    public String levelStatus;
    /**
     * 文案
     */
    public String draft;
    /**
     * 标签颜色
     */
    public String color;
    /**
     * 地域
     */
    public String location;
    /**
     * 开始时间
     */
    public String startDate;
    /**
     * 结束时间
     */
    public String endDate;

    /**
     * Parcelable needs this static CREATOR. createFromParcel hands the parcel to the protected
     * constructor, and newArray only allocates an array.
     */
    public static final Creator<NewCardData> CREATOR = new Creator<NewCardData>() {
        @Override
        public NewCardData createFromParcel(Parcel in) {
            return new NewCardData(in);
        }

        @Override
        public NewCardData[] newArray(int size) {
            return new NewCardData[size];
        }
    };

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public NewCardData() {
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten fields in a fixed order that the Parcel constructor reads back one by one.
     * Any field added, removed or moved must change both places the same way, or later values are
     * read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeLong(this.time);
        dest.writeInt(this.level);
        dest.writeString(this.levelDesc);
        dest.writeString(this.levelStatus);
        dest.writeString(this.draft);
        dest.writeString(this.color);
        dest.writeString(this.location);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    /**
     * Reads fields in the same order as writeToParcel. Null strings written with writeString come
     * back as null.
     */
    protected NewCardData(Parcel in) {
        this.type = in.readInt();
        this.time = in.readLong();
        this.level = in.readInt();
        this.levelDesc = in.readString();
        this.levelStatus = in.readString();
        this.draft = in.readString();
        this.color = in.readString();
        this.location = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
    }
}
