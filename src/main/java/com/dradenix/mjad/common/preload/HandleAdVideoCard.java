/*
 * Preloads video card ads into AdUtil.adImageDir through the base video handler. For each publish
 * with a 32-character key, a missing file leads to an AdCommon being built from the publish and
 * passed to preloadVideo. A file already on disk instead rewrites the publish URL to the local
 * path. The expiry sweep runs after every call.
 */
package com.dradenix.mjad.common.preload;

import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.util.AdUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 描述:处理视频卡片广告的预加载
 */

public class HandleAdVideoCard extends AbsHandleAdVideo implements IAbsDownloadAd<AdPublish> {

    @Override
    public void downloadPublishes(List<AdPublish> adPublishList) {
        if (adPublishList == null || adPublishList.size() == 0) {
            clearExpiredVideos();
            return;
        }
        for (AdPublish item : adPublishList) {
            if (item == null || TextUtils.isEmpty(item.url)) {
                continue;
            }
            final Map map = parseFileInfo(item.url);
            String md5 = "";
            String filename = "";
            if (map.containsKey("md5")) {
                md5 = (String) map.get("md5");
            }
            if (map.containsKey("filename")) {
                filename = (String) map.get("filename");
            }
            if (!TextUtils.isEmpty(md5) && md5.length() == 32) {//如果md5存在
                final File file = new File(AdUtil.adImageDir + filename);//如果文件不存在
                if (!file.exists()) {
                    AdCommon adCommon = new AdCommon();
                    adCommon.videoMd5 = md5;
                    adCommon.endtime = item.endTime;
                    adCommon.id = item.adId;
                    adCommon.startTime = item.startTime;
                    AdImageInfo imageInfo = new AdImageInfo();
                    imageInfo.imageUrl = item.url;
                    adCommon.videoInfo = imageInfo;

                    // The key is passed as both videoMd5 and mdPsw, so the lookup and the
                    // replacement in preloadVideo use one key.
                    preloadVideo(adCommon, md5);
                } else {
                    // Mutates the caller's AdPublish in place, so later readers of this list get
                    // the local path instead of the remote URL.
                    item.url = AdUtil.adImageDir + filename;
                }
            }

        }
        clearExpiredVideos();
    }

    @Override
    public String getLocalFilePath(String url, String adId) {
        // adId is ignored, and the result depends only on the URL.
        return super.getLocalFilePath(url);
    }
}
