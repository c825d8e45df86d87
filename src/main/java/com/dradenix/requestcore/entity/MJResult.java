/*
 * Status object parsed from "code", "msg" and "desc", where code 0 means success.
 */
package com.dradenix.requestcore.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MJResult extends IResult {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg = "";
    @SerializedName("desc")
    private String desc = "";

    MJResult(int code, String desc) {
        // The constructor stores its text in msg, so new MJResult(601, "no result") reports "no
        // result" through getDesc.
        this.code = code;
        this.msg = desc;
    }

    @Override
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDesc() {
        // A non-empty "desc" wins over "msg"; TextUtils.isEmpty treats null the same as "".
        return TextUtils.isEmpty(desc) ? msg : desc;
    }

}
