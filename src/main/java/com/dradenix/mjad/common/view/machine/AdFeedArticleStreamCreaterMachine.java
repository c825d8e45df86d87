/*
 * Chooses the creator for an ad shown in the article feed stream from its style id. Style 8 picks
 * AdStyleEightCreater only on a non-x86 device whose three dynamic loads are ready. Every other
 * unlisted id uses AdStyleFeedArticleTwoCreater.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;

import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedArticleThreeCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedArticleTwoCreater;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedChannelOneCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.enumdata.ThirdAdPartener;

/**
 * @Description isX86Cpu 判断是否是x86, 如果是的话使用样式2来展示广告
 */
public class AdFeedArticleStreamCreaterMachine extends AbsAdCreaterMachine {

    public AdFeedArticleStreamCreaterMachine(Context context) {
        super(context);
    }

    /**
     * The partner argument is not read here, so GDT and other ads get the same creator for every
     * id.
     */
    public AbsAdStyleViewCreater createCreater(ThirdAdPartener thirdAdPartener, int styleId) {
        switch (styleId) {
            case 5:
                // Style 5 reuses the channel creator, with its second constructor argument set to
                // true.
                return new AdStyleFeedChannelOneCreater(context, true);
            case 3:
                return new AdStyleFeedArticleTwoCreater(context);
            case 8:
                boolean x86Cpu = isX86Cpu();
                if (x86Cpu) {
                    return new AdStyleFeedArticleTwoCreater(context);
                } else {

                    if (DynamicLoadManager.areAllReady(DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL)) {
                        return new AdStyleEightCreater(context);
                    } else {
                        // Missing loads trigger a download and a fallback to
                        // AdStyleFeedArticleTwoCreater for this call; the download is not waited
                        // for.
                        DynamicLoadManager.startDownloads(context, DynamicLoadType.FFMPEG, DynamicLoadType.IJKPLAYER, DynamicLoadType.IJKSDL);
                        return new AdStyleFeedArticleTwoCreater(context);
                    }
                }
            case 6:
                return new AdStyleFeedArticleThreeCreater(context);
            default:
                return new AdStyleFeedArticleTwoCreater(context);
        }
    }
}
