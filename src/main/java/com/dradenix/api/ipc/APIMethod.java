/*
 * Parcelable description of a reflected method: its name, parameter count, parameter type names
 * and return type name. The constructor captures these from a java.lang.reflect.Method on the
 * calling side. After the parcel round trip, the receiver uses getMethodName and getParameterType
 * to find the method again, with primitive names resolved through PRIMITIVES. writeToParcel and
 * the parcel constructor must keep the same field order.
 */
package com.dradenix.api.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * API方法声明的类.
 */
public class APIMethod implements Parcelable {

    private String mMethodName;
    private int mParameterNumber;
    private String[] mParameterType;
    private String mReturnType;

    public static final Parcelable.Creator<APIMethod> CREATOR = new Creator<APIMethod>() {
        public APIMethod createFromParcel(Parcel source) {
            return new APIMethod(source);
        }

        public APIMethod[] newArray(int size) {
            return new APIMethod[size];
        }
    };

    /**
     * Maps primitive type names such as "int" to their Class objects, filled once in the static
     * block below; it covers the eight primitives but not void.
     */
    private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();

    static {
        for (Class<?> c : new Class<?>[]{boolean.class, byte.class, char.class, short.class,
                int.class, long.class, float.class, double.class}) {
            PRIMITIVES.put(c.getName(), c);
        }
    }

    /**
     * 反射后的 类型，如：java.lang.Object/float/byte/boolean等等，都是反射后的字符串
     */
    private Class<?>[] convertParamType(String[] vParamTypeNames) throws ClassNotFoundException {
        // Builds one Class per name in the same order; for example ["int", "java.lang.String"]
        // gives [int.class, String.class], and an unknown name throws ClassNotFoundException.
        Class<?>[] result = new Class<?>[vParamTypeNames.length];
        for (int i = 0; i < result.length; i++) {
            // Class.forName knows no primitive names such as "int", so those are looked up here.
            Class<?> primitive = PRIMITIVES.get(vParamTypeNames[i]);
            result[i] = primitive != null ? primitive : Class.forName(vParamTypeNames[i]);
        }
        return result;
    }

    public String getMethodName() {
        return mMethodName;
    }

    /**
     * Names are resolved again on every call, so class loading errors appear here rather than when
     * the parcel is read.
     */
    public Class<?>[] getParameterType() throws ClassNotFoundException {
        return convertParamType(mParameterType);
    }

    @Override
    public String toString() {
        return "APIMethod methodName:" + mMethodName + ", parameterNumber:" + mParameterNumber
                + ", parameterType:" + Arrays.toString(mParameterType) + ", returnType:"
                + mReturnType;
    }

    public APIMethod(Method vMethod) {
        mMethodName = vMethod.getName();
        Class<?>[] parameterTypes = vMethod.getParameterTypes();
        mParameterNumber = parameterTypes.length;
        this.mParameterType = new String[mParameterNumber];
        for (int i = 0; i < parameterTypes.length; i++) {
            // Stores the Class.getName form, for example "[I" for int[], which Class.forName can
            // turn back into the class.
            this.mParameterType[i] = parameterTypes[i].getName();
        }
        this.mReturnType = vMethod.getReturnType().getName();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMethodName);
        dest.writeInt(mParameterNumber);
        dest.writeStringArray(mParameterType);
        dest.writeString(mReturnType);
    }

    private APIMethod(Parcel source) {
        mMethodName = source.readString();
        mParameterNumber = source.readInt();
        // The count is read first so the array can be sized before readStringArray, which expects
        // exactly the written length.
        mParameterType = new String[mParameterNumber];
        source.readStringArray(mParameterType);
        mReturnType = source.readString();
    }
}
