/*
 * Handles replies to the download statistics request: errors go to onRequestError, and a response
 * is only logged, so its content is never read and onSuccess is never called.
 */
package com.dradenix.mjad.avatar.network;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.data.AvatarAssistInfo;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.tool.log.MJLogger;

public abstract class AvatarDownloadStatisticsRequestCallback extends AdRequestCallback<AvatarAssistInfo> {

    @Override
    public void onError(ERROR_CODE errorCode) {
        onRequestError(errorCode);
    }

    @Override
    public void onResponse(AdCommonInterface.AdResponse response) {
        MJLogger.d("avatarstat","onResueSceuus");
    }
}
