/*
 * Splash response: own splashes, one third-party splash, the position stat and a cached flag.
 */
package com.dradenix.mjad.splash.data;

import com.dradenix.mjad.enumdata.MojiAdPositionStat;

import java.util.List;

/**
 * 返回的广告相应
 */
public class AdSplashs {
    public List<AdSplash> splashList;
    public boolean cached;
    public AdSplashThird thirdSplash;
    public MojiAdPositionStat adPositionStat;
}
