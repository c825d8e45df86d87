package com.dradenix.mjad.base;

import com.dradenix.mjad.enumdata.ERROR_CODE;

/**
 * 广告管理回调
 */

public abstract class AdControlCallback<T> {

    /**
     * 返回回调好的广告数据或者出现错误码
     *
     * @param t
     */
    public abstract void onSuccess(T t, String extra);

    /**
     * Reports a failure as an error code plus a readable description. The requests report through
     * onFailed; a callback overrides onFailed, or onError, which onFailed hands on to.
     */
    public void onError(ERROR_CODE error, String errorDesc) {
    }

    public void onFailed(ERROR_CODE error, String errorDesc) {
        onError(error, errorDesc);
    }
}
