/*
 * Describes one picked or captured image and the uris of its original, selected or cropped,
 * cropped and compressed forms, plus a camera flag and an exifFrom string. It is Parcelable,
 * writing and reading name, exifFrom, the four uris and isCamera in one fixed order.
 */
package com.dradenix.camera.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String name;
    public Uri originalUri;     // 原图的uri
    public Uri contentUri;      // 裁剪或选取的uri
    public Uri cropUri;         // 裁剪的uri
    public Uri compressUri;     // 压缩的uri
    /**
     * Defaults to 0; within this class only the Parcel constructor assigns it.
     */
    public int isCamera = 0;
    public String exifFrom;


    public Image(String name, Uri originalUri, Uri contentUri) {
        this.name = name;
        this.originalUri = originalUri;
        this.contentUri = contentUri;
    }

    public Image(String name, Uri original, Uri contentUri, Uri cropUri, Uri compressUri) {
        this.name = name;
        this.originalUri = original;
        this.contentUri = contentUri;
        this.cropUri = cropUri;
        this.compressUri = compressUri;
    }

    private Image(
            Parcel in
    ) {
        name = in.readString();
        exifFrom = in.readString();
        // Each uri was written as a string, with null stored as an empty one, so a null Uri comes
        // back as Uri.parse of an empty string rather than null.
        originalUri = Uri.parse(in.readString());
        contentUri = Uri.parse(in.readString());
        cropUri = Uri.parse(in.readString());
        compressUri = Uri.parse(in.readString());
        isCamera = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(exifFrom);
        dest.writeString(originalUri == null ? "" : originalUri.toString());
        dest.writeString(contentUri == null ? "" : contentUri.toString());
        dest.writeString(cropUri == null ? "" : cropUri.toString());
        dest.writeString(compressUri == null ? "" : compressUri.toString());
        dest.writeInt(isCamera);
    }
}
