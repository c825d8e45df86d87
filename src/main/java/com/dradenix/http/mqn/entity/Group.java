/*
 * Same shape as Coterie without a topic list: display fields that can cross an Android Parcel or
 * Java serialization, with writeToParcel and CREATOR handling id, desc, icon, name and forum_id in
 * matching order.
 */
package com.dradenix.http.mqn.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Group implements Parcelable , Serializable {

    /**
     * Non-static, so each instance needs an enclosing Group.
     */
    public class CoterieTopic {
        public String id;
        public String name;

        public String clickNum;
        public String mInput;
    }

    public String id;
    public String desc;
    public String path;
    public String icon;

    public String colour;
    public String count;
    public String remark;
    public boolean is_point;
    public String square_id;
    public String name;
    public String forum_id;

    /**
     * Only five fields are written; path, colour, count, remark, is_point and square_id come back
     * as defaults after createFromParcel, and the read order there must match this write order.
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

    public static final Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel parcel) {
            Group group = new Group();
            group.id = parcel.readString();
            group.desc = parcel.readString();
            group.icon = parcel.readString();
            group.name = parcel.readString();
            group.forum_id = parcel.readString();
            return group;
        }

        @Override
        public Group[] newArray(int i) {
            return new Group[i];
        }
    };
}
