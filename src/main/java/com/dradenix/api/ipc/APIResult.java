/*
 * Parcelable reply of a remote call: an integer result code plus the return value wrapped in an
 * ObjectWrapper. The handler side builds it with the public constructor. The caller checks
 * getResultCode before trusting getResult.
 */
package com.dradenix.api.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AIDL远程调用返回结果封装.
 */
public class APIResult implements Parcelable {


    private int mResultCode;
    /**
     * 返回值的ObjectWrapper封装
     */
    private ObjectWrapper mWrapper;

    // 成功
    public static final int RESULT_CODE_SUCCESS = 1;
    // 参数错误
    public static final int RESULT_CODE_FAIL_PARAM_ERROR = 3;
    // 类加载器错误
    public static final int RESULT_CODE_FAIL_CLASS_LOADER_ERROR = 4;
    // 远程实例错误
    public static final int RESULT_CODE_FAIL_REMOTE_INSTANCE_ERROR = 5;
    // 远程反射异常
    public static final int RESULT_CODE_FAIL_REMOTE_REFLECT_ERROR = 6;
    // 远程方法错误
    public static final int RESULT_CODE_FAIL_REMOTE_METHOD_ERROR = 6;

    public static final Parcelable.Creator<APIResult> CREATOR = new Creator<APIResult>() {
        public APIResult createFromParcel(Parcel source) {
            return new APIResult(source);
        }

        public APIResult[] newArray(int size) {
            return new APIResult[size];
        }
    };

    /**
     * 返回函数获取的实际返回值. 返回null或者对象.
     */
    public Object getResult() {
        if (mWrapper == null) {
            return null;
        }
        return mWrapper.getObject();
    }

    public int getResultCode() {
        return mResultCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        // writeParcelable also records the wrapper's class name, which readParcelable uses with
        // this class's loader to find ObjectWrapper.CREATOR; a null wrapper reads back as null.
        dest.writeParcelable(mWrapper, flags);
    }

    private APIResult(Parcel source) {
        mResultCode = source.readInt();
        ClassLoader classLoader = getClass().getClassLoader();
        mWrapper = source.readParcelable(classLoader);
    }

    /**
     * A null result is still wrapped, in a wrapper flagged as null, so getResult returns null in
     * that case too.
     */
    public APIResult(Object vResult, int vResultCode) {
        this.mResultCode = vResultCode;
        this.mWrapper = new ObjectWrapper(vResult);
    }

}
