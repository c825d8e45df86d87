/*
 * Starts the app's third-party components only when the stored flag says the privacy agreement
 * screen was already shown: the CTA blocker runs its full init, third-party CTA components are
 * enabled, then the event statistics SDK is initialised with the caller's channel. Otherwise
 * nothing happens.
 */
package com.dradenix.mjweather.sdk;

import android.content.Context;

import com.dradenix.mjweather.CTAInitialBlocker;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EventManager;

public class SDKInit {
    /**
     * sdk初始化入口, 用户已同意隐私协议后才开启第三方组件
     */
    public static void initSdkIfConsented(Context context, String channel, boolean enableAli) {
        boolean isShowedAgree = new DefaultPrefer().isTutorialAgreeShown();
        if (isShowedAgree) {
            CTAInitialBlocker.getInstance().startFullInit(true);
            MJApplication.settingCtaComponentThirdEnable();
            // the statistics: Umeng's page stats and the writer of the event log
            EventManager.getInstance().initSdk(context, channel, true, true, true);
        }
    }
}
