/*
 * Chooses the creator for an ad in the feed stream from its style id, ignoring the partner
 * argument. Style 8 returns AdStyleEightCreater only on non-x86 devices whose FFMPEG, IJKPLAYER
 * and IJKSDL loads are ready. Otherwise it returns AdStyleFeedStreamTwoCreater, the same as the
 * default.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;

import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedStreamOneCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedStreamThreeCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedStreamTwoCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.enumdata.ThirdAdPartener;

/**
 * @Description isX86Cpu 判断是否是x86, 如果是的话使用样式2来展示广告
 */
public class AdFeedStreamCreaterMachine extends AbsAdCreaterMachine {

    public AdFeedStreamCreaterMachine(Context context) {
        super(context);
    }

    public AbsAdStyleViewCreater createCreater(ThirdAdPartener thirdAdPartener, int styleId) {
        switch (styleId) {
            case 5:
                return new AdStyleFeedStreamOneCreater(context);
            case 3:
                return new AdStyleFeedStreamTwoCreater(context);
            case 8:
                // x86 devices skip the readiness check and never start the downloads.
                boolean x86Cpu = isX86Cpu();
                if (x86Cpu) {
                    return new AdStyleFeedStreamTwoCreater(context);
                } else {
                    if (DynamicLoadManager.areAllReady(DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL)) {
                        return new AdStyleEightCreater(context);
                    } else {

                        // Starting the downloads does not wait for them; this call still returns
                        // the fallback creator.
                        DynamicLoadManager.startDownloads(context, DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL);
                        return new AdStyleFeedStreamTwoCreater(context);
                    }
                }

            case 6:
                return new AdStyleFeedStreamThreeCreater(context);

            // Covers ids such as 0, 1 or 2, as well as any id that no case lists.
            default:
                return new AdStyleFeedStreamTwoCreater(context);
        }
    }
}
