/*
 * Status object parsed from the compact keys "c" (code) and "p" (description), where code 0 means
 * success; the constructor builds the 601 fallback used by MJBaseRespRc.
 */
package com.dradenix.requestcore.entity;

import com.google.gson.annotations.SerializedName;

class MJRc extends IResult {
    @SerializedName("c")
    private int code;
    @SerializedName("p")
    private String desc = "";

    MJRc(int code, String desc) {
        this.code = code;
        this.desc = desc;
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
        return desc;
    }

    @Override
    public String toString() {
        return "MJRc c:" + code + ", p:" + desc;
    }

}
