/*
 * Holds one spot of a list and lets it pass between Android components. writeToParcel flattens the
 * fields in a fixed order, and CREATOR rebuilds a spot through the Parcel constructor, which reads
 * them back in that same order.
 */
package com.dradenix.http.redleaves.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One leaf spot. attraction_state 0 green, 1 turning, 2 red, 3 falling; sub_state 0 means
 * subscribed; distance is text such as "3.2km"; type is the row type of the list it is shown in.
 * Parcelable, so a list of spots travels in a fragment's arguments.
 */
public class Spot implements Parcelable {
    public int attraction_id;
    public String attraction_name;
    public String attraction_pic_num;
    public int attraction_state;
    public String best_date;
    public String distance;
    public String pic_url;
    /**
     * Starts at 1 rather than int's default 0, so a spot built with the no-argument constructor
     * does not begin in the subscribed state.
     */
    public int sub_state = 1;
    public int type;

    public Spot() {
    }

    /**
     * Reads must match writeToParcel field for field. Adding a field on one side only, or swapping
     * two reads, misreads every later field.
     */
    protected Spot(Parcel in) {
        attraction_id = in.readInt();
        attraction_name = in.readString();
        attraction_pic_num = in.readString();
        attraction_state = in.readInt();
        best_date = in.readString();
        distance = in.readString();
        pic_url = in.readString();
        sub_state = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attraction_id);
        dest.writeString(attraction_name);
        dest.writeString(attraction_pic_num);
        dest.writeInt(attraction_state);
        dest.writeString(best_date);
        dest.writeString(distance);
        dest.writeString(pic_url);
        dest.writeInt(sub_state);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flag is set.
        return 0;
    }

    /**
     * Android finds this static field by name to unparcel spots; newArray gives the typed array
     * used when a list or array of spots is read back.
     */
    public static final Creator<Spot> CREATOR = new Creator<Spot>() {
        @Override
        public Spot createFromParcel(Parcel in) {
            return new Spot(in);
        }

        @Override
        public Spot[] newArray(int size) {
            return new Spot[size];
        }
    };
}
