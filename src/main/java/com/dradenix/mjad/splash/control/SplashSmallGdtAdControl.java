/*
 * Records shows and clicks for third-party splash ads. A show is handled at most once per control,
 * and only when ad info exists and its position stat is not AD_UNAVAILABLE. SDK-priority ads
 * always send a show stat, but reach the base recordShow only as a GDT ad with a Tencent object
 * and a non-null view; API- and self-priority ads go straight to the base. A click sends a stat
 * only for a GDT ad with a Tencent object.
 */
package com.dradenix.mjad.splash.control;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.base.AdClickDataControl;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.splash.data.AdSplashThird;
import com.dradenix.mjad.statistics.AdMaterialStat;

public class SplashSmallGdtAdControl extends AdClickDataControl<AdSplashThird> {
    public SplashSmallGdtAdControl(Context context) {
        super(context);
    }

    public void recordShow(View adView) {
        if (isNeedRecordShow) {
            // Cleared even when the ad info below turns out unusable, so no later call retries.
            isNeedRecordShow = false;
            if (getAdInfo() != null && getAdInfo().adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE) {
                //如果是广点通的sdk广告位 走内部的曝光回调
                if (getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    new AdMaterialStat().sendSplashAdStat(true, getAdInfo());
                    if (getAdInfo().partener == ThirdAdPartener.PARTENER_GDT && getAdInfo().tencentAd != null
                            && adView != null) {
                        super.recordShow();
                    }
                } else if (getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY ||
                        getAdInfo().adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                    super.recordShow();
                }
            }
        }
    }

    @Override
    protected void setThirdClick(AdSplashThird adBase, View v) {
        super.setThirdClick(adBase, v);
        //点击上报
        if (adBase != null && adBase.partener == ThirdAdPartener.PARTENER_GDT && adBase.tencentAd != null) {
            new AdMaterialStat().sendSplashAdStat(false, adBase);
        }
    }

}
