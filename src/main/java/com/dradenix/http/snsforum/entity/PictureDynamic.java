/*
 * Represents one feed post: its author, city, praise state, images, tags, a preview of its
 * comments, and flags for local, city display and watermark. Each nested Image implements
 * IPictureImpl, so a posted picture can be handled the same way as a PictureDetail; Tab holds a
 * tag id and name. The outer class and both nested ones are Parcelable, and in each the write
 * method and the Parcel constructor must step through the fields in the same order. The outer
 * class rebuilds its three lists through Image.CREATOR, Tab.CREATOR and DynamicComment.CREATOR.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PictureDynamic implements Parcelable {
    public long sns_id;
    public String sns_nick;
    public int city_id;
    public String city_name;
    public int praise_number;
    public boolean is_praised;
    public long dynamic_id;
    public ArrayList<Image> picture_list;
    public ArrayList<Tab> tag_list;
    public int comment_count;
    public int is_more_comment;
    public ArrayList<DynamicComment> comment_list;
    public long create_time;
    public String face;
    public String group_message;
    public int is_local;
    public int is_city_show;
    public int is_watermark_show;
    public String sign;
    public String offical_title;
    public int offical_type;
    public boolean is_concern;
    public boolean is_followed;
    public long activity_id;

    /**
     * Image reports picture_url as its URL, whereas PictureDetail reports its original_url; Image
     * only passes its own original_url through the parcel.
     */
    public static class Image  extends IPictureImpl implements Parcelable {
        public String original_url;
        public long picture_id;
        public String picture_url;
        public int width;
        public int height;
        public String nick;
        public int is_watermark_show;

        @Override
        public long id() {
            return picture_id;
        }

        @Override
        public String url() {
            return picture_url;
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
            // Any nonzero is_watermark_show turns the watermark on.
            return is_watermark_show != 0;
        }

        @Override
        public String getNick() {
            return nick;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.original_url);
            dest.writeLong(this.picture_id);
            dest.writeString(this.picture_url);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.nick);
            dest.writeInt(this.is_watermark_show);
        }

        /**
         * Lets an Image be built empty and filled through its public fields, since the Parcel
         * constructor is private.
         */
        public Image() {
        }

        /**
         * Private, so outside code can rebuild an Image from a Parcel only through CREATOR; it
         * reads the seven fields in the order writeToParcel writes them.
         */
        private Image(Parcel in) {
            this.original_url = in.readString();
            this.picture_id = in.readLong();
            this.picture_url = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.nick = in.readString();
            this.is_watermark_show = in.readInt();
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * tag_id here is a long, while PictureDetail.PictureLable uses an int.
     */
    public static class Tab implements Parcelable {
        public long tag_id;
        public String tag_name;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.tag_id);
            dest.writeString(this.tag_name);
        }

        public Tab() {
        }

        /**
         * Public, unlike Image's Parcel constructor, so callers may also read a Tab straight from
         * a Parcel positioned at its data.
         */
        public Tab(Parcel in) {
            this.tag_id = in.readLong();
            this.tag_name = in.readString();
        }

        public static final Creator<Tab> CREATOR = new Creator<Tab>() {
            @Override
            public Tab createFromParcel(Parcel source) {
                return new Tab(source);
            }

            @Override
            public Tab[] newArray(int size) {
                return new Tab[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sns_id);
        dest.writeString(this.sns_nick);
        dest.writeInt(this.city_id);
        dest.writeString(this.city_name);
        dest.writeInt(this.praise_number);
        // Stored as a byte of 1 or 0; the constructor reads any nonzero byte back as true.
        dest.writeByte((byte) (this.is_praised ? 1 : 0));
        dest.writeLong(this.dynamic_id);
        // Each typed list is written size first, and a null list as a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(this.picture_list);
        dest.writeTypedList(this.tag_list);
        dest.writeInt(this.comment_count);
        dest.writeTypedList(this.comment_list);
        dest.writeLong(this.create_time);
        // is_more_comment is written after create_time rather than next to comment_count; the
        // constructor follows the same sequence, so the two must move together.
        dest.writeInt(this.is_more_comment);
        dest.writeString(this.face);
        dest.writeString(this.group_message);
        dest.writeInt(this.is_local);
        dest.writeInt(this.is_city_show);
        dest.writeInt(this.is_watermark_show);
        dest.writeString(this.sign);
        dest.writeString(this.offical_title);
        dest.writeInt(this.offical_type);
        dest.writeByte(this.is_concern ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_followed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.activity_id);
    }

    public PictureDynamic() {
    }

    /**
     * Mirrors writeToParcel field by field; any difference in order or type makes later reads pick
     * up the wrong bytes.
     */
    protected PictureDynamic(Parcel in) {
        this.sns_id = in.readLong();
        this.sns_nick = in.readString();
        this.city_id = in.readInt();
        this.city_name = in.readString();
        this.praise_number = in.readInt();
        this.is_praised = in.readByte() != 0;
        this.dynamic_id = in.readLong();
        this.picture_list = in.createTypedArrayList(Image.CREATOR);
        this.tag_list = in.createTypedArrayList(Tab.CREATOR);
        this.comment_count = in.readInt();
        // The comment previews are rebuilt with DynamicComment.CREATOR, so DynamicComment's own
        // write and read order must match each other.
        this.comment_list = in.createTypedArrayList(DynamicComment.CREATOR);
        this.create_time = in.readLong();
        this.is_more_comment = in.readInt();
        this.face = in.readString();
        this.group_message = in.readString();
        this.is_local = in.readInt();
        this.is_city_show = in.readInt();
        this.is_watermark_show = in.readInt();
        this.sign = in.readString();
        this.offical_title = in.readString();
        this.offical_type = in.readInt();
        this.is_concern = in.readByte() != 0;
        this.is_followed = in.readByte() != 0;
        this.activity_id = in.readLong();
    }

    public static final Parcelable.Creator<PictureDynamic> CREATOR = new Parcelable.Creator<PictureDynamic>() {
        @Override
        public PictureDynamic createFromParcel(Parcel source) {
            return new PictureDynamic(source);
        }

        @Override
        public PictureDynamic[] newArray(int size) {
            return new PictureDynamic[size];
        }
    };
}
