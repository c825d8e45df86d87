/*
 * Maps a style id and partner to the creator for ads in the time-scene area, drawing mostly on
 * live-style creators. Unknown ids fall back to AdStyleLiveOneCreater, as does style 8 on x86 or
 * while the dynamic loads are missing. The partner is read only for style 5.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;

import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleLiveFiveCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleLiveFourCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleLiveGdtFiveCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleLiveOneCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleLiveTopTxtBottomThreePicCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleNineCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleTenCreater;
import com.dradenix.mjad.enumdata.ThirdAdPartener;

/**
 * @Description isX86Cpu 判断是否是x86, 如果是的话使用样式1来展示广告
 */
public class AdTimeSceneCreaterMachine extends AbsAdCreaterMachine {

    public AdTimeSceneCreaterMachine(Context context) {
        super(context);
    }

    /**
     * Every case returns, so the order of cases (8 after 10, 6 last) has no effect on the result.
     */
    public AbsAdStyleViewCreater createCreater(ThirdAdPartener thirdAdPartener, int styleId) {
        switch (styleId) {

            case 1:
                return new AdStyleLiveOneCreater(context);

            case 2:
                // AdStyleLiveTwoCreater and AdStyleLiveThreeCreater are not imported, so ids 2 and
                // 3 resolve to the classes in this package.
                return new AdStyleLiveTwoCreater(context);

            case 3:
                return new AdStyleLiveThreeCreater(context);

            case 4:
                return new AdStyleLiveFourCreater(context);

            case 5:
                // GDT ads get the GDT-specific style-5 creator; any other partner, null included,
                // gets the regular one.
                if (thirdAdPartener == ThirdAdPartener.PARTENER_GDT) {
                    return new AdStyleLiveGdtFiveCreater(context);
                } else {
                    return new AdStyleLiveFiveCreater(context);
                }

            case 9:
                return new AdStyleNineCreater(context);

            case 10:
                return new AdStyleTenCreater(context);

            // Style 8 has no GDT branch here, unlike the article and weather machines, so GDT ads
            // also go through the x86 and download checks.
            case 8:
                boolean x86Cpu = isX86Cpu();
                if (x86Cpu) {
                    return new AdStyleLiveOneCreater(context);
                } else {

                    if (DynamicLoadManager.areAllReady(DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL)) {
                        return new AdStyleEightCreater(context);
                    } else {
                        // The downloads are started without waiting, and this call shows style
                        // one. A later call can pick AdStyleEightCreater once areAllReady is true.
                        DynamicLoadManager.startDownloads(context, DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL);
                        return new AdStyleLiveOneCreater(context);
                    }
                }

            case 6:
                return new AdStyleLiveTopTxtBottomThreePicCreater(context);
            default:
                return new AdStyleLiveOneCreater(context);
        }
    }
}
