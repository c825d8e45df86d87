/*
 * Both pairs default to doing nothing, so an outcome the caller doesn't override is silently
 * dropped. Overriding onResult or onFailure without calling super bypasses onSuccess or onFailed.
 */
package com.dradenix.mjad.common.network;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.ERROR_CODE;

import java.util.List;

/**
 * Callback of a common ad request: a caller overrides either onResult and onFailure, or onSuccess
 * and onFailed, which these hand on to.
 */
public abstract class AdCommonRequestCallBack extends MjAdCommonRequestCallback {

    @Override
    public void onResult(List<AdCommon> adCommons, String sessionId) {
        onSuccess(adCommons, sessionId);
    }

    @Override
    public void onFailure(ERROR_CODE errorCode, String sessionId) {
        onFailed(errorCode, sessionId);
    }

    public void onSuccess(List<AdCommon> adCommons, String sessionId) {
    }

    public void onFailed(ERROR_CODE errorCode, String sessionId) {
    }
}
