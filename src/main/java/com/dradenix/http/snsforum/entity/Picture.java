/*
 * Picture item that can hold either picture_url or path and either picture_id or id, and resolves
 * each pair in url() and id(). It parcels six fields in one fixed order.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Picture extends IPictureImpl {

    public long id;
    public String picture_url;
    public long picture_id;
    public int width;
    public int height;
    public String path;

    /**
     * Sets only picture_url; the ids and sizes stay 0 and path stays null.
     */
    public Picture(String url) {
        this.picture_url = url;
    }

    @Override
    public long id() {
        // picture_id wins when non-zero: picture_id 0 with id 42 gives 42, and picture_id 7 with
        // id 42 gives 7.
        return picture_id == 0 ? id : picture_id;
    }

    @Override
    public String url() {
        // Falls back to path when picture_url is null or empty, so a picture that carries only
        // path still has a url.
        return TextUtils.isEmpty(picture_url) ? path : picture_url;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public String getNick() {
        return null;
    }

    @Override
    public boolean showWatermark() {
        return false;
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    /**
     * Order is picture_url, picture_id, width, height, path, id; the Parcel constructor must read
     * the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picture_url);
        dest.writeLong(picture_id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(path);
        dest.writeLong(id);
    }

    protected Picture(Parcel in) {
        picture_url = in.readString();
        picture_id = in.readLong();
        width = in.readInt();
        height = in.readInt();
        path = in.readString();
        id = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
