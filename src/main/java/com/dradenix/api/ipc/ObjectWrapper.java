/*
 * Wraps one value so it can cross a Parcel, using one of two encodings. A Parcelable value is
 * written as it is; anything else is turned into bytes by DataUtil.serialize and rebuilt with
 * DataUtil.deserialize. A leading null flag and then a parcelable flag decide which fields follow,
 * so writeToParcel and the parcel constructor must write and read in exactly the same order.
 */
package com.dradenix.api.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.api.util.DataUtil;

/**
 * 参数列表当中的已知的对象封装.对参数进行封装.
 * */
public class ObjectWrapper implements Parcelable {

    private boolean isNull = false;
    private String mObjType;
    private int mDataLength = 0;
    private byte[] mData = null;
    private boolean isObjParcelable = false;
    private Parcelable mParcelData = null;

    public static final Parcelable.Creator<ObjectWrapper> CREATOR = new Creator<ObjectWrapper>() {
        public ObjectWrapper createFromParcel(Parcel source) {
            return new ObjectWrapper(source);
        }

        public ObjectWrapper[] newArray(int size) {
            return new ObjectWrapper[size];
        }
    };

    public Object getObject() {
        if (isNull) {
            return null;
        }
        // Parcelable data is returned as it was read; anything else is deserialized from the
        // stored bytes on each call.
        if (isObjParcelable) {
            return mParcelData;
        } else {
            return DataUtil.deserialize(mData);
        }
    }

    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isNull ? 1 : 0);
        if (!isNull) {
            dest.writeString(mObjType);
            dest.writeInt(isObjParcelable ? 1 : 0);
            if (isObjParcelable) {
                dest.writeParcelable(mParcelData, flags);
            } else {
                // The length is written first so the reader can size its array; a length of 0
                // writes no bytes and leaves mData null on the reading side.
                dest.writeInt(mDataLength);
                if (mDataLength > 0)
                    dest.writeByteArray(mData);
            }
        }
    }

    private ObjectWrapper(Parcel source) {
        this.isNull = source.readInt() == 1 ? true : false;
        if (this.isNull)
            return;
        this.mObjType = source.readString();
        this.isObjParcelable = source.readInt() == 1 ? true : false;
        if (isObjParcelable) {
            ClassLoader classLoader = getClass().getClassLoader();
            mParcelData = source.readParcelable(classLoader);
        } else {
            this.mDataLength = source.readInt();
            if (mDataLength > 0) {
                this.mData = new byte[this.mDataLength];
                source.readByteArray(mData);
            }
        }
    }

    /**
     * mObjType records the runtime class name but is only carried through the parcel; getObject
     * does not read it.
     */
    ObjectWrapper(Object VObject) {
        if (VObject == null) {
            this.isNull = true;
            return;
        } else {
            this.mObjType = VObject.getClass().getName();
        }
        if (VObject instanceof Parcelable) {
            this.isObjParcelable = true;
            this.mParcelData = (Parcelable) VObject;
        } else {
            // If serialize returns null the length is set to 0, so the receiver ends with null
            // mData and getObject passes null to DataUtil.deserialize.
            this.mData = DataUtil.serialize(VObject);
            if (this.mData != null)
                this.mDataLength = this.mData.length;
            else
                this.mDataLength = 0;
        }
    }

}
