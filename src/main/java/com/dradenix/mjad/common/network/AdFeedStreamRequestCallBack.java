/*
 * Successes still arrive through onSuccess; overriding onFailed without calling super keeps
 * onError from being called.
 */
package com.dradenix.mjad.common.network;

import com.dradenix.mjad.enumdata.ERROR_CODE;

/**
 * Callback of a feed-stream ad request; a failure also reaches onError.
 */
public abstract class AdFeedStreamRequestCallBack extends AdCommonRequestCallBack {

    @Override
    public void onFailed(ERROR_CODE errorCode, String sessionId) {
        onError(errorCode, sessionId);
    }

    public void onError(ERROR_CODE errorCode, String sessionId) {
    }
}
