/*
 * Carries one picture's id, url, width, height and sns_id between Android components through a
 * Parcel. The parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * and CREATOR lets the platform rebuild single items and arrays from a parcel.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture as the picture browser and the detail pager take it: its id, its address and its size.
 */
public class ThumbPictureItem implements Parcelable {
    public long id;
    public String url;
    public int width;
    public int height;
    public long sns_id;

    public ThumbPictureItem() {
    }

    /**
     * Reads long, string, int, int, long; adding or reordering a field here without the same
     * change in writeToParcel shifts every later value.
     */
    protected ThumbPictureItem(Parcel in) {
        id = in.readLong();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        sns_id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(sns_id);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ThumbPictureItem> CREATOR = new Creator<ThumbPictureItem>() {
        @Override
        public ThumbPictureItem createFromParcel(Parcel in) {
            return new ThumbPictureItem(in);
        }

        @Override
        public ThumbPictureItem[] newArray(int size) {
            return new ThumbPictureItem[size];
        }
    };
}
