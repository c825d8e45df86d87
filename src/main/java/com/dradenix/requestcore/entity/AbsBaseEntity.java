/*
 * Gives each response entity one status object, created lazily through createResultInstance, that
 * OK, getCode, getDesc and formatBaseDescInfo all read.
 */
package com.dradenix.requestcore.entity;

import androidx.annotation.NonNull;
import androidx.room.Ignore;

/**
 * code:0   说明是正常请求返回的结果
 * code:601 用户自定义，没有得到返回结果
 *
 */
public abstract class AbsBaseEntity<R extends IResult> {
    @Ignore
    private R mResult;

    public boolean OK() {
        return getResult().isOk();
    }

    //描述
    public String formatBaseDescInfo(boolean format) {
        return getResult().formatDesc(format);
    }

    public int getCode() {
        return getResult().getCode();
    }

    public String getDesc() {
        return getResult().getDesc();
    }

    @NonNull
    public R getResult() {
        // Created on first use and cached; only setResult replaces it afterwards, so later changes
        // to a subclass's parsed fields are not seen.
        if (mResult == null) {
            mResult = createResultInstance();
        }
        return mResult;
    }

    @NonNull
    abstract R createResultInstance();

    public void setResult(R bean) {
        mResult = bean;
    }

    @Override
    public String toString() {
        return "OK:" + OK() + ", code:" + getCode() + ", desc:" + getDesc();
    }
}
