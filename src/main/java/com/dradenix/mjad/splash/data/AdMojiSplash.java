/*
 * Holds the cached splash choice: a session id, a third-party splash, an own splash, and the
 * position stat that picks which applies. The predicates combine that stat with the partner and
 * splashShowType to classify GDT ads.
 */
package com.dradenix.mjad.splash.data;

import android.text.TextUtils;

import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;

import java.io.File;
import java.io.Serializable;

/**
 * 本地缓存的信息
 */
public class AdMojiSplash implements Serializable {
    public String sessionId;
    public AdSplashThird thirdSpalsh;
    public AdSplash mojiSpalsh;
    public MojiAdPositionStat adPositionStat;
    public static final long serialVersionUID = 1L;

    /**
     * 是否有文件
     */
    public boolean isHasFile() {
        // A null own splash or an empty path counts as no file, so no File is built.
        if (mojiSpalsh == null || TextUtils.isEmpty(mojiSpalsh.filePath)) {
            return false;
        }
        File file = new File(mojiSpalsh.filePath);
        return file.exists();
    }

    /**
     * 小图广点通广告
     */
    public boolean isSmallThirdGdtAd() {
        // Same test as isThirdGdtAd plus show type 4; the full-screen form uses 3.
        return adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY && thirdSpalsh != null
                && thirdSpalsh.partener == ThirdAdPartener.PARTENER_GDT && thirdSpalsh.splashShowType == 4;
    }

    /**
     * 第三方广点通
     */
    public boolean isThirdGdtAd() {
        return adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY && thirdSpalsh != null && thirdSpalsh.partener == ThirdAdPartener.PARTENER_GDT;
    }

    /**
     * 第三方广点通全屏开屏
     */
    public boolean isThirdGdtFullScreenAd() {
        return adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY && thirdSpalsh != null
                    && thirdSpalsh.partener == ThirdAdPartener.PARTENER_GDT
                    && thirdSpalsh.splashShowType == 3;
    }

    /**
     * 有效
     */
    public boolean isValid() {
        //自己或者moji
        if (adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY && thirdSpalsh != null ||
                (adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY || adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) && mojiSpalsh != null) {
            // Reached for SDK priority with a third-party splash, or API or self priority with an
            // own splash; && binds tighter than ||.
            return true;
        }
        return false;
    }
}
