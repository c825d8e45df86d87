/*
 * Receives the result of a mini program launch, tagged with its adId.
 */
package com.dradenix.miniprogram;

public interface LaunchWxMiniProgramListener {

    void onFailed(String appId, long adId);

    void onSuccess(String appId, long adId);
}
