/*
 * Describes a group with display fields and a list of CoterieTopic entries, and can pass through
 * an Android Parcel or Java serialization. writeToParcel and CREATOR.createFromParcel form a pair
 * that writes and reads the same five strings in the same order.
 */
package com.dradenix.http.mqn.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.ugc.bean.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Coterie implements Parcelable, Serializable {

    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing Coterie, and
     * serializing one also serializes that Coterie.
     */
    public class CoterieTopic implements Serializable {
        public String id;
        public String name;
        public String clickNum;
        public String mInput;
        public ArrayList<ImageInfo> mImageList = new ArrayList<>();
    }

    public String id;
    public String desc;
    public String path;
    public String icon;
    public String colour;
    public String count;
    public String remark;
    public boolean is_point;
    public ArrayList<CoterieTopic> topic_list = new ArrayList<>();
    public String square_id;
    public String name;
    public String forum_id;

    /**
     * The write order must match the read order in createFromParcel; fields not written here, such
     * as path, colour, is_point or topic_list, come back as defaults after a round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(desc);
        parcel.writeString(icon);
        parcel.writeString(name);
        parcel.writeString(forum_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; newArray only allocates an array of nulls of the given
     * size.
     */
    public static final Creator<Coterie> CREATOR = new Parcelable.Creator<Coterie>() {
        @Override
        public Coterie createFromParcel(Parcel parcel) {
            Coterie coterie = new Coterie();
            coterie.id = parcel.readString();
            coterie.desc = parcel.readString();
            coterie.icon = parcel.readString();
            coterie.name = parcel.readString();
            coterie.forum_id = parcel.readString();
            return coterie;
        }

        @Override
        public Coterie[] newArray(int i) {
            return new Coterie[i];
        }
    };
}
