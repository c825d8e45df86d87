/*
 * Both calls carry the key of the request they answer, so a caller can match replies to requests.
 */
package com.dradenix.mjad.common.network;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.ERROR_CODE;

/**
 * Told whether a third-party SDK filled the ad that a position hands to it.
 */
public interface ISDKRequestCallBack {
    void onSuccess(AdCommon adCommon, String key);

    void onFailed(ERROR_CODE error, String key);
}
