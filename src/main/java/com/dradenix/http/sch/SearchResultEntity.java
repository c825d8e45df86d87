/*
 * Holds search keyword results as a list of ListBean entries. Each ListBean implements Android's
 * Parcelable so it can travel in Bundles and Intents. writeToParcel and the Parcel constructor
 * move the same seven fields in one shared order. CREATOR lets the framework rebuild single
 * instances and arrays.
 */
package com.dradenix.http.sch;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class SearchResultEntity extends MJBaseRespRc {

    public List<ListBean> list;

    public static class ListBean implements Parcelable {

        public int id;
        public int key_word_type;
        public String key_word_name;
        public String h5_url;
        public String native_param;
        public int city_id;
        public int goto_type;

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is id, key_word_type, goto_type, the three strings, then city_id, which
            // differs from declaration order. The reading constructor must follow it exactly, or
            // values land in the wrong fields.
            dest.writeInt(this.id);
            dest.writeInt(this.key_word_type);
            dest.writeInt(this.goto_type);
            dest.writeString(this.key_word_name);
            dest.writeString(this.h5_url);
            dest.writeString(this.native_param);
            dest.writeInt(this.city_id);
        }

        /**
         * The no-argument constructor gives an empty bean to be filled field by field.
         */
        public ListBean() {
        }

        protected ListBean(Parcel in) {
            this.id = in.readInt();
            this.key_word_type = in.readInt();
            this.goto_type = in.readInt();
            this.key_word_name = in.readString();
            this.h5_url = in.readString();
            this.native_param = in.readString();
            this.city_id = in.readInt();
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
