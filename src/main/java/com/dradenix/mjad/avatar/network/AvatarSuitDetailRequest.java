/*
 * Builds an AVATAR_MERGE request for the long-press list position and sends it through
 * AdSocketManager with an AvatarSuitDetailRequestCallback. It has no sendRequest wrapper, so
 * callers start it through the inherited request method.
 */
package com.dradenix.mjad.avatar.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

public class AvatarSuitDetailRequest extends AdRequest<AvatarSuitDetailRequestCallback> {

    public AvatarSuitDetailRequest(Context context) {
        super(context);
    }

    @Override
    protected void performRequest(AvatarSuitDetailRequestCallback callback) {
        builder.setType(AdCommonInterface.AdType.AVATAR_MERGE);
        builder.addPosition(AdCommonInterface.AdPosition.POS_AVATAR_LONG_PRESS_LIST);
        AdSocketManager.getInstance().requestAdDefault(builder, callback);
    }
}
