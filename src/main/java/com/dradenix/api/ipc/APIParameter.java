/*
 * Parcelable argument list for a remote call, with each argument held in an ObjectWrapper. The
 * public constructor wraps a proxy's argument array. writeToParcel and the private parcel
 * constructor carry a null flag, then a count, then the wrapper array, in that order.
 * getParameters unwraps the wrappers back into plain objects.
 */
package com.dradenix.api.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API方法参数.
 */
public class APIParameter implements Parcelable {

    private int mParameterNumber = 0;
    private ObjectWrapper[] mWrappers = null;
    /**
     * Set when the argument array was null or empty, so both cases travel as the same flag and
     * come back from getParameters as null.
     */
    private boolean isNull = false;

    public static final Parcelable.Creator<APIParameter> CREATOR = new Creator<APIParameter>() {
        public APIParameter createFromParcel(Parcel source) {
            return new APIParameter(source);
        }

        public APIParameter[] newArray(int size) {
            return new APIParameter[size];
        }
    };

    /**
     * Unwraps element by element, turning a null wrapper into a null argument; a null or empty
     * wrapper array yields null rather than an empty array.
     */
    private Object[] processNullObject(ObjectWrapper[] wrappers) {
        if (wrappers == null || wrappers.length == 0) {
            return null;
        }
        Object[] objs = new Object[wrappers.length];
        for (int i = 0; i < wrappers.length; i++) {
            if (wrappers[i] == null) {
                objs[i] = null;
            } else {
                objs[i] = wrappers[i].getObject();
            }
        }
        return objs;
    }

    /**
     * 获取函数传参的实际参数列表. 返回null或者数组.
     */
    public Object[] getParameters() {
        if (isNull) {
            return null;
        } else {
            return processNullObject(mWrappers);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isNull ? 1 : 0);
        if (!isNull) {
            dest.writeInt(mParameterNumber);
            // The array is written only when the count is positive, which matches the reader: it
            // stops after reading a count of zero or less.
            if (mParameterNumber > 0)
                dest.writeParcelableArray(mWrappers, flags);
        }
    }

    private APIParameter(Parcel source) {
        boolean isNull = source.readInt() == 1 ? true : false;
        this.isNull = isNull;
        if (isNull) {
            return;
        }
        mParameterNumber = source.readInt();
        if (mParameterNumber <= 0) {
            return;
        }

        // Passes this class's own loader so readParcelableArray can find ObjectWrapper's CREATOR
        // for each element.
        ClassLoader classLoader = getClass().getClassLoader();
        Parcelable[] array = source.readParcelableArray(classLoader);
        if (array == null || array.length <= 0) {
            return;
        } else {
            mWrappers = new ObjectWrapper[array.length];
            for (int i = 0; i < array.length; i++) {
                Parcelable p = array[i];
                // Entries that are not ObjectWrapper stay null and later unwrap to null arguments.
                if (p instanceof ObjectWrapper) {
                    mWrappers[i] = (ObjectWrapper) p;
                }
            }
        }
    }

    public APIParameter(Object[] vParameters) {
        // A proxied method with no arguments passes null here, so both null and new Object[0] end
        // up with isNull true.
        if (vParameters == null || vParameters.length <= 0) {
            this.isNull = true;
            return;
        }
        mParameterNumber = vParameters.length;
        this.mWrappers = new ObjectWrapper[mParameterNumber];
        for (int i = 0; i < mParameterNumber; i++) {
            this.mWrappers[i] = new ObjectWrapper(vParameters[i]);
        }
    }

}
