/*
 * Prefetches ad content for a list of ads before they are shown. Only ads whose position stat is
 * self-priority or third-API-priority are handled. Their publish entries are split into cards
 * (type 0) and eggs (type 2) and passed to the card and egg handlers, and style-8 ads fetch their
 * own video through the inherited video logic. Style-8 ads with a valid md5 and video type 0 are
 * removed from the caller's list, so that list must allow removal. Expired videos are cleared at
 * the end of every call.
 */
package com.dradenix.mjad.common.preload;

import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 预先下载广告内容
 */
public class HandlePreloadAd extends AbsHandleAdVideo implements IAbsDownloadAd<AdCommon> {

    /**
     * 广告的预先下载
     * 1. 如果不是第三方api广告和非自有广告 不预先下载
     * 2. adpublish 中的卡片和蛋分别下载
     * 3. 视频类广告 采用独立广告方式中的下载视频逻辑
     */
    @Override
    public void preloadAds(List<AdCommon> adCommon) {
        // With nothing to preload the call only cleans up, and this is the only path that also
        // clears expired egg zip files.
        if (adCommon == null || adCommon.size() == 0) {
            clearExpiredVideos();
            // 实时蛋 过期策略
            new HandleAdEgg().clearExpiredZips();
            return;
        }
        // An explicit iterator is used so that ads can be removed from the list while it is being
        // walked.
        Iterator<AdCommon> adIterator = adCommon.iterator();
        while (adIterator.hasNext()) {
            AdCommon ad = adIterator.next();
            if (ad != null && (ad.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY || ad.adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY)) {
                MJLogger.logVerbose("zdxpreloadvideo", "  -----  HandlePreloadAd--- " + ad.position);
                if (ad.adPublishList != null && ad.adPublishList.size() > 0) {
                    MJLogger.logVerbose("zdxpreloadvideo", "  -----  通过adpublish 方式预先下载 ");
                    List<AdPublish> adPublishCards = new ArrayList<>();
                    List<AdPublish> adPublishEggList = new ArrayList<>();
                    // Entries of any type other than 0 or 2 are skipped.
                    for (int i = 0; i < ad.adPublishList.size(); i++) {
                        if (ad.adPublishList.get(i).type == 0) {
                            adPublishCards.add(ad.adPublishList.get(i));
                        } else if (ad.adPublishList.get(i).type == 2) {
                            MJLogger.logDebug("ygpEgg", "adCommon.adPublishList.get(i).type == 2");
                            adPublishEggList.add(ad.adPublishList.get(i));
                        }
                    }
                    if (adPublishCards.size() > 0) {
                        HandleAdVideoCard handleAdCard = new HandleAdVideoCard();
                        handleAdCard.downloadPublishes(adPublishCards);
                    }
                    if (adPublishEggList.size() > 0) {
                        HandleAdEgg handleAdEgg = new HandleAdEgg();
                        handleAdEgg.downloadPublishes(adPublishEggList);
                    }
                }
                // One ad can take both paths: its publishes are downloaded above and its own video
                // below.
                if (ad.adStyle == 8) {
                    if (ad.videoInfo != null && !TextUtils.isEmpty(ad.videoInfo.imageUrl)) {
                        MJLogger.logVerbose("zdxpreloadvideo", "  -----  通过独立adcommon 方式预先下载 ");
                        // The base class reads md5 and filename from the video url. A missing key
                        // becomes an empty string, so an entry without a 32-character md5 is
                        // skipped entirely.
                        Map<String, String> info = super.parseFileInfo(ad.videoInfo.imageUrl);
                        String md5 = info.containsKey("md5") ? info.get("md5") : "";
                        String fileName = info.containsKey("filename") ? info.get("filename") : "";
                        if (!TextUtils.isEmpty(md5) && md5.length() == 32) {
                            ad.videoMd5 = md5;
                            File videoFile = new File(AdUtil.adImageDir + fileName);//文件不存在的时候
                            // Only video type 0 is downloaded. For other types an existing local
                            // file is still attached, and a missing file leaves the ad untouched.
                            if (ad.videoType == 0 && !videoFile.exists()) {
                                super.preloadVideo(ad, md5);
                            } else if (videoFile.exists()) {
                                ad.videoFilePath = videoFile.getPath();
                            }
                            // A type-0 ad leaves the list whether its file was already cached or a
                            // download was just started.
                            if (ad.videoType == 0) {
                                adIterator.remove();
                            }
                        }
                    }
                }
            }
        }
        clearExpiredVideos();
    }

    @Override
    public String resolvePath(String md5, String fileName) {
        // The file name is ignored; the path is looked up by md5 alone.
        return super.getLocalFilePath(md5);
    }

}
