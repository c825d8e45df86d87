/*
 * Base IPicture that returns zero, null or false from every method, so subclasses such as Picture
 * and Category override only what they use.
 */
package com.dradenix.http.snsforum.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * Suppresses the Android lint warning that a Parcelable lacks a CREATOR; subclasses such as
 * Picture declare their own.
 */
@SuppressLint("ParcelCreator")
public class IPictureImpl implements IPicture {
    @Override
    public long id() {
        return 0;
    }

    @Override
    public String url() {
        return null;
    }

    @Override
    public int width() {
        return 0;
    }

    @Override
    public int height() {
        return 0;
    }

    @Override
    public String getNick() {
        return null;
    }

    @Override
    public boolean showWatermark() {
        return false;
    }

    @Override
    public boolean isDelete() {
        return false;
    }

    @Override
    public boolean showHotIcon() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
