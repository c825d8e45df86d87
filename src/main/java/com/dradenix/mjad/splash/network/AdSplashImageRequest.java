/*
 * Builds and sends a splash-position image resource request whose image name is the new name, or
 * the old one when the new name is empty. The constructor itself issues the request with the
 * callback's timer disabled. performRequest fills the shared builder and hands it to
 * AdSocketManager.
 */
package com.dradenix.mjad.splash.network;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;

/**
 * 启动页广告图请求
 *
 */
public class AdSplashImageRequest extends AdRequest<AdSplashImageRequsetCallback> {
    private String imageName;

    public AdSplashImageRequest(Context context, String oldName, String newName, AdSplashImageRequsetCallback callback) {
        super(context);
        if (!TextUtils.isEmpty(newName)) {
            this.imageName = newName;
        } else {
            this.imageName = oldName;
        }
        // With a null callback nothing is sent, though imageName is still set.
        if (callback == null) {
            return;
        }
        // 不使用计时器
        callback.setTimerEnabled(false);
        request(callback);
    }

    @Override
    protected void performRequest(AdSplashImageRequsetCallback callback) {
        builder.setType(AdCommonInterface.AdType.RESOURCE_IMAGE);
        builder.addPosition(AdCommonInterface.AdPosition.POS_SPLASH);
        builder.setImageName(imageName);
        AdSocketManager.getInstance().requestAdDefault(builder, callback);
    }
}
