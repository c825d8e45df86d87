/*
 * Requests weather-background ads. load hands the callback to the inherited request method. The
 * performRequest override sets the avatar-background type and the weather-background position on
 * the inherited builder. It then sends the builder and callback through the socket manager's
 * default request.
 */
package com.dradenix.mjad.background.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

/**
 * 背景图请求调用
 */
public class AdBackgroundRequest extends AdRequest<AdBgRequestCallback> {
    public AdBackgroundRequest(Context context) {
        super(context);
    }

    public void load(AdBgRequestCallback callback) {
        super.request(callback);
    }

    @Override
    protected void performRequest(AdBgRequestCallback callback) {
        // Type and position must be set on the builder before the send call below reads it.
        builder.setType(AdCommonInterface.AdType.BGAVATAR);
        builder.addPosition(AdCommonInterface.AdPosition.POS_WEATHER_BACKGROUND);
        AdSocketManager.getInstance().requestAdDefault(builder, callback);
    }
}
