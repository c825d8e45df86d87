/*
 * Chooses the creator for an ad in the feed channel list from its style id and partner. Only style
 * 8 reads the partner. GDT gets AdFeedGDTVideoCreater at once, while other partners go through the
 * x86 check and the dynamic-load checks.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;

import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedChannelOneCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedChannelThreeCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedChannelTwoCreater;
import com.dradenix.mjad.common.view.creater.style.AdFeedGDTVideoCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.enumdata.ThirdAdPartener;

/**
 * @Description isX86Cpu 判断是否是x86, 如果是的话使用样式2来展示广告
 */
public class AdFeedChannelCreaterMachine extends AbsAdCreaterMachine {

    public AdFeedChannelCreaterMachine(Context context) {
        super(context);
    }

    /**
     * Ids 5, 3, 8 and 6 are mapped; any other id, and every style-8 fallback, returns
     * AdStyleFeedChannelTwoCreater.
     */
    public AbsAdStyleViewCreater createCreater(ThirdAdPartener thirdAdPartener, int styleId) {
        switch (styleId) {
            case 5:
                // Uses the one-argument constructor, whereas the article stream machine passes
                // true for the same creator.
                return new AdStyleFeedChannelOneCreater(context);
            case 3:
                return new AdStyleFeedChannelTwoCreater(context);
            case 8:
                if (thirdAdPartener == ThirdAdPartener.PARTENER_GDT) {
                    return new AdFeedGDTVideoCreater(context);
                } else {
                    boolean x86Cpu = isX86Cpu();
                    if (x86Cpu) {
                        return new AdStyleFeedChannelTwoCreater(context);
                    } else {

                        if (DynamicLoadManager.areAllReady(DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL)) {
                            return new AdStyleEightCreater(context);
                        } else {
                            // Downloads start only when a load is missing, and this call still
                            // returns style two. A later call can return AdStyleEightCreater once
                            // all three loads are ready.
                            DynamicLoadManager.startDownloads(context, DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL);
                            return new AdStyleFeedChannelTwoCreater(context);
                        }
                    }
                }
            case 6:
                return new AdStyleFeedChannelThreeCreater(context);
            default:
                return new AdStyleFeedChannelTwoCreater(context);
        }
    }
}
