/*
 * Describes a single picture with its author, place, weather, praise and follow state, tags and
 * status counters, and hands its id, URL, size, watermark flag and nick to code that works through
 * IPictureImpl. It is Parcelable: writeToParcel writes the fields in a fixed order and the Parcel
 * constructor, reached through CREATOR, reads them back in that order. Booleans are stored as a
 * byte of 1 or 0, and the tag list as a typed list of PictureLable. Adding or moving a field means
 * changing both sequences together.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class PictureDetail extends IPictureImpl implements Parcelable {
    public long id;
    public long sns_id;
    public String nick;
    public String face;
    public float longitude;
    public float latitude;
    public long city_id;
    public String city_name;
    public String message;
    public long create_time;
    public String path;
    public String original_url;
    public int width;
    public int height;
    public String location;
    public String weather;
    public String block_name;
    public boolean is_praise;
    public int praise_num;
    public boolean is_following;
    public boolean is_followed;
    public String weather_msg;
    public String device;
    public long take_time;
    public ArrayList<PictureLable> tag_list;
    public String remark;
    public long activity_id;
    public String sign;
    public String offical_title;
    public int offical_type;
    public int is_watermark_show;
    public String msg;
    public int browse_num;
    public int is_collected;
    public int picture_status;
    public int hot_status;
    public String delete_reason;

    @Override
    public long id() {
        return id;
    }

    @Override
    public String url() {
        // The picture URL is original_url; path is kept as a separate field and is not what url()
        // returns.
        return original_url;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    /**
     * TextUtils.isEmpty treats both null and a zero-length nick as missing; with sns_id 1024 the
     * result is the fixed prefix followed by "1024".
     */
    @Override
    public String getNick() {
        // fall back to a default nickname built from the user id
        return TextUtils.isEmpty(nick) ? "墨友" + sns_id : nick;
    }

    @Override
    public boolean showWatermark() {
        // Any nonzero is_watermark_show, such as 1 or 2, shows the watermark; only 0 hides it.
        return is_watermark_show != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its own state before this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeLong(this.sns_id);
        dest.writeString(this.nick);
        dest.writeString(this.face);
        dest.writeFloat(this.longitude);
        dest.writeFloat(this.latitude);
        dest.writeLong(this.city_id);
        dest.writeString(this.city_name);
        dest.writeString(this.message);
        dest.writeLong(this.create_time);
        dest.writeString(this.path);
        dest.writeString(this.original_url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.location);
        dest.writeString(this.weather);
        dest.writeString(this.block_name);
        // A boolean goes out as one byte, 1 for true and 0 for false, and the constructor turns
        // any nonzero byte back into true.
        dest.writeByte(this.is_praise ? (byte) 1 : (byte) 0);
        dest.writeInt(this.praise_num);
        dest.writeByte(this.is_following ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_followed ? (byte) 1 : (byte) 0);
        dest.writeString(this.weather_msg);
        dest.writeString(this.device);
        dest.writeLong(this.take_time);
        // writeTypedList writes the size before the elements and marks a null list, which
        // createTypedArrayList then reads back as null.
        dest.writeTypedList(this.tag_list);
        dest.writeString(this.remark);
        dest.writeLong(this.activity_id);
        dest.writeString(this.sign);
        dest.writeString(this.offical_title);
        dest.writeInt(this.offical_type);
        dest.writeInt(this.is_watermark_show);
        dest.writeString(this.msg);
        dest.writeInt(this.browse_num);
        dest.writeInt(this.is_collected);
        dest.writeInt(this.picture_status);
        dest.writeInt(this.hot_status);
        dest.writeString(this.delete_reason);
    }

    /**
     * Android calls CREATOR to rebuild a PictureDetail from a Parcel and to size arrays of them,
     * so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<PictureDetail> CREATOR = new Parcelable.Creator<PictureDetail>() {
        @Override
        public PictureDetail createFromParcel(Parcel source) {
            return new PictureDetail(source);
        }

        @Override
        public PictureDetail[] newArray(int size) {
            return new PictureDetail[size];
        }
    };

    /**
     * Leaves every field at its default, for code that fills the public fields directly.
     */
    public PictureDetail() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; each read takes the next
     * value, so one mismatch shifts every later field.
     */
    protected PictureDetail(Parcel in) {
        this.id = in.readLong();
        this.sns_id = in.readLong();
        this.nick = in.readString();
        this.face = in.readString();
        this.longitude = in.readFloat();
        this.latitude = in.readFloat();
        this.city_id = in.readLong();
        this.city_name = in.readString();
        this.message = in.readString();
        this.create_time = in.readLong();
        this.path = in.readString();
        this.original_url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.location = in.readString();
        this.weather = in.readString();
        this.block_name = in.readString();
        this.is_praise = in.readByte() != 0;
        this.praise_num = in.readInt();
        this.is_following = in.readByte() != 0;
        this.is_followed = in.readByte() != 0;
        this.weather_msg = in.readString();
        this.device = in.readString();
        this.take_time = in.readLong();
        // Tags are rebuilt through PictureLable.CREATOR; a tag_list written as null comes back as
        // null.
        this.tag_list = in.createTypedArrayList(PictureLable.CREATOR);
        this.remark = in.readString();
        this.activity_id = in.readLong();
        this.sign = in.readString();
        this.offical_title = in.readString();
        this.offical_type = in.readInt();
        this.is_watermark_show = in.readInt();
        this.msg = in.readString();
        this.browse_num = in.readInt();
        this.is_collected = in.readInt();
        this.picture_status = in.readInt();
        this.hot_status = in.readInt();
        this.delete_reason = in.readString();
    }

    /**
     * A tag on the picture with an int id, a name and float x and y values; it writes its four
     * fields in the same order its constructor reads them.
     */
    public static class PictureLable implements android.os.Parcelable {
        public int tag_id;
        public String tag_name;
        public float tag_x;
        public float tag_y;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.tag_id);
            dest.writeString(this.tag_name);
            dest.writeFloat(this.tag_x);
            dest.writeFloat(this.tag_y);
        }

        /**
         * This is the only constructor, so a tag can be built only from a Parcel, through CREATOR
         * or from code in this package or a subclass.
         */
        protected PictureLable(Parcel in) {
            this.tag_id = in.readInt();
            this.tag_name = in.readString();
            this.tag_x = in.readFloat();
            this.tag_y = in.readFloat();
        }

        public static final Creator<PictureLable> CREATOR = new Creator<PictureLable>() {
            @Override
            public PictureLable createFromParcel(Parcel source) {
                return new PictureLable(source);
            }

            @Override
            public PictureLable[] newArray(int size) {
                return new PictureLable[size];
            }
        };
    }
}
