/*
 * Holds one selectable city entry and lets Android pass it through a Parcel. The entry has an
 * index, a name and a selected flag. writeToParcel and the Parcel constructor must keep the same
 * field order: int, then string, then a byte for the flag.
 */
package com.dradenix.dialog.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressTagBean implements Parcelable {

    public int id;
    public String cityName;
    public boolean isSelect;

    public AddressTagBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cityName);
        // The flag is written as 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    protected AddressTagBean(Parcel in) {
        this.id = in.readInt();
        this.cityName = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    public static final Creator<AddressTagBean> CREATOR = new Creator<AddressTagBean>() {
        @Override
        public AddressTagBean createFromParcel(Parcel source) {
            return new AddressTagBean(source);
        }

        @Override
        public AddressTagBean[] newArray(int size) {
            return new AddressTagBean[size];
        }
    };
}
