/*
 * Sends an AVATAR_MERGE request for the avatar download statistics position through the shared
 * AdSocketManager, and the reply goes to an AvatarDownloadStatisticsRequestCallback.
 */
package com.dradenix.mjad.avatar.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

/**
 * 下载avatar 的统计请求
 */

public class AvatarDownloadStatisticsRequest extends AdRequest<AvatarDownloadStatisticsRequestCallback> {
    public AvatarDownloadStatisticsRequest(Context context) {
        super(context);
    }

    public void sendRequest(AvatarDownloadStatisticsRequestCallback callback) {
        super.request(callback);
    }

    @Override
    protected void performRequest(AvatarDownloadStatisticsRequestCallback callback) {
        builder.setType(AdCommonInterface.AdType.AVATAR_MERGE);
        // The position is the only difference from the other AVATAR_MERGE requests in this
        // package, so it alone decides which server data comes back.
        builder.addPosition(AdCommonInterface.AdPosition.POS_AVATAR_DOWNLOAD_STATISTICS);
        AdSocketManager.getInstance().requestAdDefault(builder, callback);
    }

}
