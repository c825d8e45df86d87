/*
 * Maps a style id and an ad partner to the creator that will build an article-page ad view.
 * Unknown ids fall back to AdStyleArtOneCreater. Style 8 is the only case that depends on the
 * device and on downloaded libraries.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;

import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedMiddleGdtFiveCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFiveFeedMiddleCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFourFeedMiddleCreater;
import com.dradenix.mjad.common.view.creater.style.AdFeedArticleMiddleGDTVideoCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleArtOneCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleArtThreeCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleArtTwoCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleNineCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleTenCreater;
import com.dradenix.mjad.enumdata.ThirdAdPartener;

/**
 * @Description isX86Cpu 判断是否是x86, 如果是的话使用样式1来展示广告
 */
public class AdArtCreaterMachine extends AbsAdCreaterMachine {
    public AdArtCreaterMachine(Context context) {
        super(context);
    }

    /**
     * Every branch returns a new creator, so no case falls through. Ids 5 and 8 also look at the
     * partner, and for non-GDT partners style 8 needs a non-x86 CPU plus ready FFMPEG, IJKPLAYER
     * and IJKSDL loads.
     */
    public AbsAdStyleViewCreater createCreater(ThirdAdPartener thirdAdPartener, int styleId) {
        switch (styleId) {
            case 1:
                return new AdStyleArtOneCreater(context);

            case 2:
                return new AdStyleArtTwoCreater(context);

            case 3:
                return new AdStyleArtThreeCreater(context);

            case 4:
                return new AdStyleFourFeedMiddleCreater(context);

            case 5:
                // GDT ads get their own style-5 creator; every other partner, null included, takes
                // the regular one.
                if (thirdAdPartener == ThirdAdPartener.PARTENER_GDT) {
                    return new AdStyleFeedMiddleGdtFiveCreater(context);
                } else {
                    return new AdStyleFiveFeedMiddleCreater(context);
                }

            case 9:
                return new AdStyleNineCreater(context);

            case 10:
                return new AdStyleTenCreater(context);

            case 8:
                if (thirdAdPartener == ThirdAdPartener.PARTENER_GDT) {
                    return new AdFeedArticleMiddleGDTVideoCreater(context);
                } else {
                    // For non-GDT style 8 on x86 the video creator is never used, and style one is
                    // returned instead without starting any download.
                    boolean x86Cpu = isX86Cpu();
                    if (x86Cpu) {
                        return new AdStyleArtOneCreater(context);
                    } else {

                        if (DynamicLoadManager.areAllReady(DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL)) {
                            return new AdStyleEightCreater(context);
                        } else {
                            // When any of the three loads is not ready, the downloads are started
                            // and style one is shown for this call. A later non-x86 call picks
                            // AdStyleEightCreater once areAllReady reports all three.
                            DynamicLoadManager.startDownloads(context, DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL);
                            return new AdStyleArtOneCreater(context);
                        }
                    }
                }

            default:
                return new AdStyleArtOneCreater(context);
        }
    }

}
