package com.dradenix.mjad.base.network.inter;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.enumdata.ERROR_CODE;

/**
 * RequestCallListener
 *
 */
public interface RequestCallback {
    /**
     * Response In Callback
     *
     * @param response
     */
    void onResponse(AdCommonInterface.AdResponse response);

    /**
     * response error
     */
    void onError(ERROR_CODE errorCode);
}
