/*
 * Splash video ad fields on top of the click data: display timing, file path and md5, show types,
 * bidding ids, and a location rule with its location entries.
 */
package com.dradenix.mjad.splash.data;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.enumdata.MojiAdNetType;
import com.dradenix.mjad.enumdata.MojiAdShowType;

import java.util.List;

/**
 * 开屏视频
 */
public class AdSplashVideo extends MojiClickData {
    public int appStar;
    public int clickArea;
    public String desc;
    public AdImageInfo imageInfo;
    public int showTime;
    public long startTime;
    public long endTime;
    public int type;
    public MojiAdShowType showType;
    public String filePath;
    public String md5;
    public int splashShowType;
    public int pageType;
    public boolean isShowAdSign;
    /**
     * These ids default to empty strings rather than null.
     */
    public String adRequeestId = "";
    public String appId = "";
    /**
     * Defaults to -1 until a price is set.
     */
    public double appPrice = -1;
    public MojiAdNetType netType;
    public int locationRuleType = 1;
    public List<LocationInfo> locationInfos;
    public static final long serialVersionUID = 1L;
}
