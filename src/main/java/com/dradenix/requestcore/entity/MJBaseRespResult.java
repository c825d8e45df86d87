/*
 * Response whose status sits in a nested "result" object; when it is missing, the fallback is code
 * 601 with "no result", so OK() is false.
 */
package com.dradenix.requestcore.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class MJBaseRespResult extends AbsBaseEntity<MJResult> {
    @SerializedName("result")
    private MJResult result;

    @NonNull
    @Override
    MJResult createResultInstance() {
        return result != null ? result : new MJResult(601, "no result");
    }
}
