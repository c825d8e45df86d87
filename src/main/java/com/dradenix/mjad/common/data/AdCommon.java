/*
 * Third-party ad entry on top of MojiAdData, holding whichever SDK ad object was obtained: a Baidu
 * NativeResponse, a ByteDance TTFeedAd or a GDT NativeUnifiedADData, along with request, app and
 * feed-interval details.
 */
package com.dradenix.mjad.common.data;

import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

/**
 * @description:  运营配置（第三方广告）
 */

public class AdCommon extends MojiAdData {

    public String adRequeestId = "";
    public String appId = "";
    public NativeResponse baiduAd;
    public boolean isRecord;
    public List<FeedInterval> feedIntervals;
    public long advertId;
    /**
     * A value of -1 stays until a real star rating is assigned.
     */
    public int appStar = -1;
    /**
     * A value of -1 stays until a real price is assigned.
     */
    public double appPrice = -1;
    // 第三方广告平台
    public List<AdCommon> adThirds;
    public int bitmapCount;
    // 穿山甲的
    public TTFeedAd ttFeedAd;

    public NativeUnifiedADData gdtDataAd;

    /**
     * The TTFeedAd and GDT ad objects are left out of the text; baiduAd is included.
     */
    @Override
    public String toString() {
        return "AdCommon{" +
                "adRequeestId='" + adRequeestId + '\'' +
                ", appId='" + appId + '\'' +
                ", baiduAd=" + baiduAd +
                ", isRecord=" + isRecord +
                ", feedIntervals=" + feedIntervals +
                ", advertId=" + advertId +
                ", appStar=" + appStar +
                ", appPrice=" + appPrice +
                ", adThirds=" + adThirds +
                ", bitmapCount=" + bitmapCount +
                '}';
    }
}
