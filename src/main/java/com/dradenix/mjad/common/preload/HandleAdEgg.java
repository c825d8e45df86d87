/*
 * Preloads and locates weather-egg zip packages under AdUtil.adVideoDir. For each publish with a
 * 32-character key whose flat file and per-ad folder are both absent, downloadPublishes enqueues
 * an AdDynamicEggDownLoadTask on AdMultiDownloadManager, then runs the shared sweep.
 * getLocalFilePath returns the unpacked folder adVideoDir/adId/key. Cleanup state lives in
 * AdEggDBManager and the weather-egg clear time.
 */
package com.dradenix.mjad.common.preload;

import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.common.db.AdEggDBManager;
import com.dradenix.mjad.download.AdMultiDownloadManager;
import com.dradenix.mjad.download.task.AdDynamicEggDownLoadTask;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 描述:处理彩蛋的类
 */
public class HandleAdEgg extends AbsHandleZipAd implements IAbsDownloadAd<AdPublish> {

    @Override
    public void downloadPublishes(List<AdPublish> adPublishList) {
        // Even with no publishes the method still sweeps before returning.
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
            // Only a key of exactly 32 characters leads to a download; a key such as "clip" taken
            // from the file name is ignored.
            if (!TextUtils.isEmpty(md5) && md5.length() == 32) {
                final File file = new File(AdUtil.adVideoDir + filename);
                final File folderFile = new File(AdUtil.adVideoDir + item.adId + File.separator + md5);
                // Both the flat zip and the per-ad unpacked folder are checked before queueing a
                // download.
                if (!file.exists() && !folderFile.exists()) {
                    // The task gets the ad id as a string, the key, the URL and the end time.
                    AdMultiDownloadManager.getInstance().enqueue(new AdDynamicEggDownLoadTask(String.valueOf(item.adId), md5, item.url, item.endTime));
                }
            }
        }
        clearExpiredVideos();
    }

    @Override
    public String getLocalFilePath(String url, String adId) {
        if (TextUtils.isEmpty(url))
            return null;
        final Map map = parseFileInfo(url);
        String md5 = "";
        String filename = "";
        if (map.containsKey("md5")) {
            md5 = (String) map.get("md5");
        }
        if (map.containsKey("filename")) {
            filename = (String) map.get("filename");
        }
        if (!TextUtils.isEmpty(md5) && md5.length() == 32) {
            // adId comes from the caller, not the URL, so the same URL asked for under another ad
            // id is not found.
            final File folderFile = new File(AdUtil.adVideoDir + "/" + adId + "/" + md5);
            if (folderFile.exists()) {
                return folderFile.getPath();
            } else {
                MJLogger.info("admona", " ----- HandleAdMona -- getLocalFileName -- file not exist  ");
            }
        }
        return null;
    }

    @Override
    protected void updateLastCleanTime() {
        if (adPreference == null) {
            adPreference = new MojiAdPreference();
        }
        // Records the sweep time in milliseconds under the weather-egg entry, apart from the other
        // handlers' entries.
        adPreference.setClearWeatherEggTime(System.currentTimeMillis());
    }

    @Override
    protected AbsZipDBManager createDbManager() {
        return new AdEggDBManager();
    }

    @Override
    protected long getLastCleanTime() {
        if (adPreference == null) {
            adPreference = new MojiAdPreference();
        }
        // Read before the day gate; the preference object is created here if the sweep has not yet
        // built it.
        return adPreference.getClearWeatherEggTime();
    }

    @Override
    public void clearExpiredVideos() {
        // Delegates to the zip sweep, which is gated by the weather-egg clear time.
        clearExpiredZips();
    }
}
