/*
 * Parcelable carrier for an API interface's identity that sends only its fully qualified class
 * name across the process boundary. The receiver rebuilds it through CREATOR and turns the name
 * back into a Class with getAPIClass.
 */
package com.dradenix.api.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API方法的类查找.
 */
public class APIClass implements Parcelable {

    private String mClassName;

    public static final Parcelable.Creator<APIClass> CREATOR = new Creator<APIClass>() {
        public APIClass createFromParcel(Parcel source) {
            return new APIClass(source);
        }

        public APIClass[] newArray(int size) {
            return new APIClass[size];
        }
    };

    /**
     * The name is resolved through Class.forName, which throws ClassNotFoundException if the
     * receiving process cannot load that class.
     */
    public Class getAPIClass() throws ClassNotFoundException {
        return Class.forName(mClassName);
    }

    @Override
    public String toString() {
        return "APIClass:" + mClassName;
    }

    public APIClass(Class vClass) {
        this.mClassName = vClass.getName();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClassName);
    }

    private APIClass(Parcel source) {
        this.mClassName = source.readString();
    }

}
