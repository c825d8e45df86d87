/*
 * Personal profile model that can be passed in a Parcel, with a nested Tag type that parcels its
 * own id and name. writeToParcel and the Parcel constructor share one field order, and booleans
 * travel as single bytes where any non-zero byte reads back as true. Only part of the fields is
 * parceled: register_time, upload_num, offical_status and collection_count are not written, so
 * after a round trip they hold 0.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 个人信息
 */
public class Information implements Parcelable {

    public long sns_id;
    public long register_time;
    public long upload_num;
    public String nick;
    public String face;
    public boolean is_following;
    public boolean is_followed;
    public int level;
    public String level_icon;
    public int offical_status;
    public String offical_title;
    public String address;
    public String constel;
    public String sign;
    /**
     * Plain strings; the Tag class below is not used for this list.
     */
    public ArrayList<String> tag_list;
    public int hot_count;
    public int praise_count;
    public int fans_count;
    public String bg_url;
    public int attention_count;
    public int offical_type;
    public int score;
    /**
     * True for objects built with the no-arg constructor; the Parcel constructor overwrites it
     * with the parceled byte.
     */
    public boolean user_flag = true;
    public String user_abnormal_msg;
    public int is_collected;
    public int collection_count;

    /**
     * No-arg constructor; the initializer leaves user_flag true and every other field at its Java
     * default.
     */
    public Information() {
    }

    /**
     * Tag parcels tag_id before tag_name, and its constructor reads them back in that same order.
     */
    public static class Tag implements Parcelable {
        public String tag_name;
        public long tag_id;

        protected Tag(Parcel in) {
            tag_id = in.readLong();
            tag_name = in.readString();
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(tag_id);
            dest.writeString(tag_name);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sns_id);
        dest.writeString(nick);
        dest.writeString(face);
        // Booleans are written as one byte, 1 or 0, to match the readByte calls in the
        // constructor.
        dest.writeByte((byte) (is_following ? 1 : 0));
        dest.writeByte((byte) (is_followed ? 1 : 0));
        dest.writeInt(level);
        dest.writeString(level_icon);
        dest.writeString(offical_title);
        dest.writeString(address);
        dest.writeString(constel);
        dest.writeString(sign);
        // A null list is written as a -1 length and read back as null by createStringArrayList.
        dest.writeStringList(tag_list);
        dest.writeInt(hot_count);
        dest.writeInt(praise_count);
        dest.writeInt(fans_count);
        dest.writeString(bg_url);
        dest.writeInt(attention_count);
        dest.writeInt(offical_type);
        dest.writeInt(score);
        dest.writeByte((byte) (user_flag ? 1 : 0));
        dest.writeString(user_abnormal_msg);
        dest.writeInt(is_collected);
    }

    /**
     * Must read in writeToParcel's order; any mismatch misaligns every later field.
     */
    protected Information(Parcel in) {
        sns_id = in.readLong();
        nick = in.readString();
        face = in.readString();
        is_following = in.readByte() != 0;
        is_followed = in.readByte() != 0;
        level = in.readInt();
        level_icon = in.readString();
        offical_title = in.readString();
        address = in.readString();
        constel = in.readString();
        sign = in.readString();
        tag_list = in.createStringArrayList();
        hot_count = in.readInt();
        praise_count = in.readInt();
        fans_count = in.readInt();
        bg_url = in.readString();
        attention_count = in.readInt();
        offical_type = in.readInt();
        score = in.readInt();
        user_flag = in.readByte() != 0;
        user_abnormal_msg = in.readString();
        is_collected = in.readInt();
    }

    public static final Creator<Information> CREATOR = new Creator<Information>() {
        @Override
        public Information createFromParcel(Parcel in) {
            return new Information(in);
        }

        @Override
        public Information[] newArray(int size) {
            return new Information[size];
        }
    };
}
