/*
 * Builds and sends a display-window ad request for the three dress-assistant card positions. load
 * passes the callback to the base request, which later calls performRequest; that method fills the
 * inherited builder and hands it, with the same callback, to the socket manager.
 */
package com.dradenix.mjad.avatar.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

public class AdAvatarCardRequest extends AdRequest<AdAvatarCardRequestCallback> {

    public AdAvatarCardRequest(Context context) {
        super(context);
    }

    public void load(AdAvatarCardRequestCallback callBack) {
        super.request(callBack);
    }

    @Override
    protected void performRequest(AdAvatarCardRequestCallback callBack) {
        // All three card positions go in one request, so a single response can carry cards for any
        // of them.
        builder.setType(AdCommonInterface.AdType.DISPLAY_WINDOW);
        builder.addPosition(AdCommonInterface.AdPosition.POS_DRESS_ASSISTANT_CARD_ONE);
        builder.addPosition(AdCommonInterface.AdPosition.POS_DRESS_ASSISTANT_CARD_TWO);
        builder.addPosition(AdCommonInterface.AdPosition.POS_DRESS_ASSISTANT_CARD_THREE);
        AdSocketManager.getInstance().requestAdDefault(builder, callBack);
    }
}
