/*
 * Result callback looked up through APIManager for a pending mini program launch.
 */
package com.dradenix.miniprogram.iapi;

import com.dradenix.api.IAPI;

public interface IAPILaunchMiniProgram extends IAPI {

    void onSuccess(String appId);

    void onFailed(String appId);
}
