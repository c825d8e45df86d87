/*
 * Maps a style id and partner to the creator for weather-page ads. AdStyleOneCreater is the
 * fallback for unknown ids and for style 8 when video cannot be used. Style 2 goes to
 * AdStyleTwoCreater, which sizes its mask from viewHeight and shows a white title.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;

import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.style.AdCommonGDTVideoCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleFiveCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleFourCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleGdtFiveCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleOneCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleThreeCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleTwoCreater;
import com.dradenix.mjad.enumdata.ThirdAdPartener;

/**
 * @Description isX86Cpu 判断是否是x86, 如果是的话使用样式1来展示广告
 */
public class AdWeatherCreaterMachine extends AbsAdCreaterMachine {
    public AdWeatherCreaterMachine(Context context) {
        super(context);
    }

    /**
     * Ids 1 to 5 and 8 are mapped; ids 6, 7, 9 and 10 have no case here and reach the default.
     */
    public AbsAdStyleViewCreater createCreater(ThirdAdPartener thirdAdPartener, int styleId) {
        switch (styleId) {
            case 1:
                return new AdStyleOneCreater(context);

            case 2:
                return new AdStyleTwoCreater(context);

            case 3:
                return new AdStyleThreeCreater(context);

            case 4:
                return new AdStyleFourCreater(context);

            case 5:
                if (thirdAdPartener == ThirdAdPartener.PARTENER_GDT) {
                    return new AdStyleGdtFiveCreater(context);
                } else {
                    return new AdStyleFiveCreater(context);
                }

            case 8:
                // GDT style-8 ads get the GDT video creator without any CPU or download check.
                if (thirdAdPartener == ThirdAdPartener.PARTENER_GDT) {
                    return new AdCommonGDTVideoCreater(context);
                } else {
                    // Other partners on x86 always fall back to style one, and no download is
                    // started.
                    boolean x86Cpu = isX86Cpu();
                    if (x86Cpu) {
                        return new AdStyleOneCreater(context);
                    } else {

                        if (DynamicLoadManager.areAllReady(DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL)) {
                            return new AdStyleEightCreater(context);
                        } else {
                            // Downloads are started only when a load is missing, and this call
                            // still returns style one. Once all three loads are ready, a non-x86
                            // call returns AdStyleEightCreater.
                            DynamicLoadManager.startDownloads(context, DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL);
                            return new AdStyleOneCreater(context);
                        }
                    }
                }

            default:
                return new AdStyleOneCreater(context);
        }
    }

}
