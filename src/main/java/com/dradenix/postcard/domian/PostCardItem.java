/*
 * Describes one postcard: its original, cropped and back image Uris, location, picture size and
 * type, sender and receiver names, postmark, message, template and a display url. The overridden
 * picture accessors expose these fields. The item is flattened to a Parcel so it can travel in
 * Intents and Bundles. The Parcel constructor reads this class's fields in the order writeToParcel
 * writes them, and CREATOR is what the platform uses to rebuild instances.
 */
package com.dradenix.postcard.domian;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.snsforum.entity.IPictureImpl;

public class PostCardItem extends IPictureImpl {
    public Uri originalUri;
    public Uri cropUri;
    public Uri backPictureUri;
    public double longitude;
    public double latitude;
    public String location;
    public String city_name;
    public String postcard_front_url;
    public int picture_type;
    public int picture_width;
    public int picture_height;
    public String receive_name;
    public String send_name;
    public String post_mark;
    public String content;
    public int postcard_template_type;
    public String postcard_template_name;
    /**
     * Display url returned by url(); OrderConfirmProductPresenter sets it to the chosen side's Uri
     * string before opening a preview.
     */
    public String url;

    public PostCardItem() {
    }

    /**
     * The picture accessors return the stored picture_height, url and picture_width fields without
     * any computation.
     */
    @Override
    public int height() {
        return picture_height;
    }

    @Override
    public String url() {
        return this.url;
    }

    @Override
    public int width() {
        return picture_width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class state is written first, then the fields below; city_name is written before
        // location, the reverse of their declaration order, and the reading constructor keeps that
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.originalUri, flags);
        dest.writeParcelable(this.cropUri, flags);
        dest.writeParcelable(this.backPictureUri, flags);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.city_name);
        dest.writeString(this.location);
        dest.writeString(this.postcard_front_url);
        dest.writeInt(this.picture_type);
        dest.writeInt(this.picture_width);
        dest.writeInt(this.picture_height);
        dest.writeString(this.receive_name);
        dest.writeString(this.send_name);
        dest.writeString(this.post_mark);
        dest.writeString(this.content);
        dest.writeInt(this.postcard_template_type);
        dest.writeString(this.postcard_template_name);
        dest.writeString(this.url);
    }

    /**
     * Reads values in writeToParcel's sequence; changing the order on one side only misassigns
     * every later value, e.g. swapping the two doubles would exchange longitude and latitude.
     */
    protected PostCardItem(Parcel in) {
        this.originalUri = in.readParcelable(Uri.class.getClassLoader());
        this.cropUri = in.readParcelable(Uri.class.getClassLoader());
        this.backPictureUri = in.readParcelable(Uri.class.getClassLoader());
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.city_name = in.readString();
        this.location = in.readString();
        this.postcard_front_url = in.readString();
        this.picture_type = in.readInt();
        this.picture_width = in.readInt();
        this.picture_height = in.readInt();
        this.receive_name = in.readString();
        this.send_name = in.readString();
        this.post_mark = in.readString();
        this.content = in.readString();
        this.postcard_template_type = in.readInt();
        this.postcard_template_name = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are flattened, so the content flags are zero.
        return 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor
     * and newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<PostCardItem> CREATOR = new Parcelable.Creator<PostCardItem>() {
        @Override
        public PostCardItem createFromParcel(Parcel source) {
            return new PostCardItem(source);
        }

        @Override
        public PostCardItem[] newArray(int size) {
            return new PostCardItem[size];
        }
    };
}
