/*
 * Sends an AVATAR_MERGE request for the avatar star resource position through the shared
 * AdSocketManager, and the reply reaches an AvatarStarResourceRequestCallback.
 */
package com.dradenix.mjad.avatar.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

/**
 * 获取星相关资源信息请求
 */

public class AvatarStarResourceRequest extends AdRequest<AvatarStarResourceRequestCallback> {

    public AvatarStarResourceRequest(Context context) {
        super(context);
    }

    public void sendRequest(AvatarStarResourceRequestCallback callback) {
        super.request(callback);
    }


    @Override
    protected void performRequest(AvatarStarResourceRequestCallback callback) {
        // The request type and position are set on the inherited builder each time performRequest
        // runs, just before it is handed to the socket manager.
        builder.setType(AdCommonInterface.AdType.AVATAR_MERGE);
        builder.addPosition(AdCommonInterface.AdPosition.POS_AVATAR_STAR_RESOURCE);
        AdSocketManager.getInstance().requestAdDefault(builder, callback);
    }
}
