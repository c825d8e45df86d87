/*
 * Background ad record carrying the normal and blurred images, the show type, the network type and
 * click flags. It also holds the dynamic-animation elements and their zip sources.
 */
package com.dradenix.mjad.background.data;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.enumdata.MojiAdNetType;
import com.dradenix.mjad.enumdata.MojiAdShowType;

import java.util.List;

public class AdBg extends MojiClickData {

    public AdImageInfo imageInfo;//普通背景图片信息
    public AdImageInfo blurImageInfo;// 模糊背景图片信息
    public String mFileMD5Value;
    public String mWeatherMD5;
    public MojiAdNetType mojiAdNetType;
    public String tagContent;
    public boolean isClickable;
    public MojiAdShowType mojiAdShowType;
    public int avatarStatus;
    /**
     * Read only when dynamicType is 1; each element becomes one animation layer, in list order.
     */
    public List<DynamicBgAdElement> mDynamicBgAdElements;
    public float coordinateX;
    public float coordinateY;
    public int dynamicType = 0; // 1: dynamic animation layers
    public long dynamicEndTime;
    public String dynamicZipUrl;
    public String dynamicWeatherZipUrl;
}
