/*
 * A live-card picture that can travel in a Parcel: it stores a path and a size and serves them
 * through the picture accessors of its base class. The CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.dradenix.http.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.snsforum.entity.IPictureImpl;

public class LiveImage extends IPictureImpl {
    public static final Parcelable.Creator<LiveImage> CREATOR = new Parcelable.Creator<LiveImage>() {
        @Override
        public LiveImage createFromParcel(Parcel in) {
            return new LiveImage(in);
        }

        @Override
        public LiveImage[] newArray(int size) {
            return new LiveImage[size];
        }
    };
    public String path;
    public int width;
    public int height;

    /**
     * Reads the fields in the same order that writeToParcel writes them: path, width, then height.
     * Changing one order without the other shifts every value.
     */
    public LiveImage(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public long id() {
        // The picture has no id of its own, so this always reports 0.
        return 0;
    }

    @Override
    public String url() {
        return path;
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
    public boolean showWatermark() {
        return false;
    }

    @Override
    public String getNick() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
