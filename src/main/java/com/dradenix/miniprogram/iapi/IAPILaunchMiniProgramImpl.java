/*
 * Relays a mini program launch result from APIManager to a weakly held
 * LaunchWxMiniProgramListener, adding the adId stored at registration.
 */
package com.dradenix.miniprogram.iapi;

import com.dradenix.api.APIManager;
import com.dradenix.miniprogram.LaunchWxMiniProgramListener;

import java.lang.ref.WeakReference;

public class IAPILaunchMiniProgramImpl implements IAPILaunchMiniProgram {

    private WeakReference<LaunchWxMiniProgramListener> launchWxMiniProgramListener;
    private long adId;

    public IAPILaunchMiniProgramImpl(WeakReference<LaunchWxMiniProgramListener> launchWxMiniProgramListener, long adId) {
        this.launchWxMiniProgramListener = launchWxMiniProgramListener;
        this.adId = adId;
    }

    @Override
    public void onSuccess(String appId) {
        // Removes this registration before notifying; each launch registers its own new instance.
        APIManager.unregister(IAPILaunchMiniProgram.class);
        // Nothing is delivered when the listener has already been garbage collected.
        if (launchWxMiniProgramListener != null && launchWxMiniProgramListener.get() != null) {
            launchWxMiniProgramListener.get().onSuccess(appId, adId);
        }
    }

    @Override
    public void onFailed(String appId) {
        APIManager.unregister(IAPILaunchMiniProgram.class);
        if (launchWxMiniProgramListener != null && launchWxMiniProgramListener.get() != null) {
            launchWxMiniProgramListener.get().onFailed(appId, adId);
        }
    }
}
