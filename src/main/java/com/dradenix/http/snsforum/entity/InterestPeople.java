/*
 * Parcelable user-suggestion entry with an id, nick, face, title, type and two follow flags. The
 * write side and the read side share one field order.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class InterestPeople implements Parcelable {

    public long sns_id;
    public String nick;
    public String face;
    public String offica_title;
    public int offica_type;
    public boolean is_concern;
    public boolean is_followed;

    /**
     * The only constructor shown reads from a Parcel; the two flags come back true for any
     * non-zero byte.
     */
    protected InterestPeople(Parcel in) {
        sns_id = in.readLong();
        nick = in.readString();
        face = in.readString();
        offica_title = in.readString();
        offica_type = in.readInt();
        is_concern = in.readByte() != 0;
        is_followed = in.readByte() != 0;
    }

    public static final Creator<InterestPeople> CREATOR = new Creator<InterestPeople>() {
        @Override
        public InterestPeople createFromParcel(Parcel in) {
            return new InterestPeople(in);
        }

        @Override
        public InterestPeople[] newArray(int size) {
            return new InterestPeople[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sns_id);
        dest.writeString(nick);
        dest.writeString(face);
        dest.writeString(offica_title);
        dest.writeInt(offica_type);
        // The flags go out as bytes 1 or 0, concern before followed, to match the readByte order
        // in the constructor.
        dest.writeByte((byte) (is_concern ? 1 : 0));
        dest.writeByte((byte) (is_followed ? 1 : 0));
    }
}
