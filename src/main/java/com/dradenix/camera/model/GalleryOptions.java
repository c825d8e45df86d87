/*
 * Carries gallery picking settings as a Parcelable: a selection limit, a single-pick flag and
 * whether the gallery is used. Objects are made through the Builder, whose build forces the limit
 * to 1 when single is set, or restored from a Parcel in the order single, useGallery, limit.
 */
package com.dradenix.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryOptions implements Parcelable {
    public static final Creator<GalleryOptions> CREATOR = new Creator<GalleryOptions>() {
        public GalleryOptions createFromParcel(Parcel source) {
            return new GalleryOptions(source);
        }

        public GalleryOptions[] newArray(int size) {
            return new GalleryOptions[size];
        }
    };

    private int limit;
    private boolean single;
    private boolean useGallery;

    public int getLimit() {
        return limit;
    }

    public boolean getSingle() {
        return single;
    }

    public boolean isGallery() {
        return useGallery;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void useGallery(boolean gallery) {
        useGallery = gallery;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Field order here differs from declaration order; the Parcel constructor reads single,
        // useGallery, limit in exactly this sequence.
        out.writeInt(single ? 1 : 0);
        out.writeInt(useGallery ? 1 : 0);
        out.writeInt(limit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private GalleryOptions() {

    }

    private GalleryOptions(Parcel in) {
        single = in.readInt() == 1;
        useGallery = in.readInt() == 1;
        limit = in.readInt();
    }

    public static class Builder {
        /**
         * build returns this same instance each time rather than a copy.
         */
        private GalleryOptions options = new GalleryOptions();

        public GalleryOptions build() {
            // Applied at build time, so single(true) wins regardless of call order:
            // limit(9).single(true) builds with limit 1.
            if (options.getSingle()) {
                options.setLimit(1);
            }

            return options;
        }

        public Builder limit(int limit) {
            options.setLimit(limit);

            return this;
        }

        public Builder single(boolean single) {
            options.setSingle(single);

            return this;
        }

        public Builder useGallery(boolean useGallery) {
            options.useGallery(useGallery);
            return this;
        }
    }
}
