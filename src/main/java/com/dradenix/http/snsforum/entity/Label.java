/*
 * Parcelable tag with a name and two float coordinates; name, x and y are written and read in that
 * order.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Label implements Parcelable {
    public Label() {
    }

    /**
     * Private, so only CREATOR builds a Label from a Parcel; other code uses the public no-arg
     * constructor and sets fields directly.
     */
    private Label(Parcel in) {
        tag_name = in.readString();
        tag_x = in.readFloat();
        tag_y = in.readFloat();
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    public String tag_name;
    public float tag_x;
    public float tag_y;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag_name);
        dest.writeFloat(tag_x);
        dest.writeFloat(tag_y);
    }
}
