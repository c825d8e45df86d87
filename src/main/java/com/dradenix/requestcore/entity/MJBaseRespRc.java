/*
 * Response whose status sits in a nested "rc" object; without one, the result falls back to code
 * 601 with "no rc", so OK() is false.
 */
package com.dradenix.requestcore.entity;

import androidx.annotation.NonNull;
import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;

public class MJBaseRespRc extends AbsBaseEntity<MJRc> {
    @Ignore
    @SerializedName("rc")
    private MJRc rc;


    @NonNull
    @Override
    MJRc createResultInstance() {
        return rc != null ? rc : new MJRc(601, "no rc");
    }
}
