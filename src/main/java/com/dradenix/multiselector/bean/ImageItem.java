/*
 * Gallery image that can travel both as a Parcelable and as Serializable. Equality and hash use
 * only the path, with case ignored, so selected and isCamera never change which item a lookup
 * finds.
 */
package com.dradenix.multiselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One image of the device's gallery: its path, whether the picker has it selected, and whether
 * it was just taken by the camera. Two items are the same image when their paths are equal.
 */
public class ImageItem implements Parcelable, Serializable {

    public String path;
    public boolean selected;
    /** 1 when the camera just took it. */
    public int isCamera;

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        // Read in the exact order writeToParcel writes: string, byte, int.
        path = in.readString();
        selected = in.readByte() != 0;
        isCamera = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        // A null path equals only another null path.
        return path == null ? other.path == null : path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // The flag travels as one byte, 1 or 0; the parcel constructor reads any nonzero byte as
        // selected.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(isCamera);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds an ImageItem from a parcel through this field, which calls the protected
     * parcel constructor.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
