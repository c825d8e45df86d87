/*
 * Response whose status is the top-level "code" and "msg" fields; if "code" is absent it stays 0,
 * so OK() reports true.
 */
package com.dradenix.requestcore.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class MJBaseRespBare extends AbsBaseEntity<MJResult> {
    @SerializedName("msg")
    private String msg = "";
    @SerializedName("code")
    private int code;


    @NonNull
    @Override
    MJResult createResultInstance() {
        return new MJResult(code, msg);
    }

}
