/*
 * Sends an AVATAR_MERGE request for the avatar assist list position through the shared
 * AdSocketManager, and the reply reaches an AvatarAssistDetailRequestCallback.
 */
package com.dradenix.mjad.avatar.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

/**
 * 获取avatar形象详情请求
 */

public class AvatarAssistDetailRequest extends AdRequest<AvatarAssistDetailRequestCallback> {

    public AvatarAssistDetailRequest(Context context) {
        super(context);
    }

    public void sendRequest(AvatarAssistDetailRequestCallback callback) {
        super.request(callback);
    }


    @Override
    protected void performRequest(AvatarAssistDetailRequestCallback callback) {
        // Sets the type and position on the inherited builder before passing it and the callback
        // to the socket manager.
        builder.setType(AdCommonInterface.AdType.AVATAR_MERGE);
        builder.addPosition(AdCommonInterface.AdPosition.POS_AVATAR_ASSIST_LIST);
        AdSocketManager.getInstance().requestAdDefault(builder, callback);
    }
}
