/*
 * Third-party splash; its Tencent SplashAD is transient, skipped by Java serialization.
 */
package com.dradenix.mjad.splash.data;

import com.qq.e.ads.splash.SplashAD;

/**
 * 第三方开屏
 */
public class AdSplashThird extends AdSplash {
    public transient SplashAD tencentAd;
}
