/*
 * Preloads and locates background wallpaper zips under AdUtil.downloadDir. downloadPublishes
 * starts a download task for each publish whose 32-character key has neither a flat file nor a
 * per-ad zip on disk, then triggers the shared zip sweep. getLocalFilePath returns the unpacked
 * folder named by ad id and key. The sweep uses AdBackgroundDBManager and the background clear
 * time kept in MojiAdPreference.
 */
package com.dradenix.mjad.common.preload;

import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.common.db.AdBackgroundDBManager;
import com.dradenix.mjad.download.interfaces.IAdPreloadCallback;
import com.dradenix.mjad.download.task.AdBgDownLoadTask;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 描述:处理背景壁纸zip
 */

public class HandleAdBackground extends AbsHandleZipAd implements IAbsDownloadAd<AdPublish> {
    /**
     * Handed to every download task started here, carrying whatever value it holds at that moment.
     */
    private IAdPreloadCallback preloadCallback;

    @Override
    public void downloadPublishes(List<AdPublish> adPublishList) {
        // A null or empty list still runs the sweep, so stale wallpapers are removed even when
        // nothing is published.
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
            // Keys of any other length, such as a name-derived key like "clip", skip the download
            // entirely.
            if (!TextUtils.isEmpty(md5) && md5.length() == 32) {
                final File file = new File(AdUtil.downloadDir + filename);
                // The per-ad check looks for downloadDir/adId/key.zip, while getLocalFilePath
                // looks for the folder downloadDir/adId/key.
                final File folderFile = new File(AdUtil.downloadDir + item.adId + File.separator + md5 + ".zip");
                if (!file.exists() && !folderFile.exists()) {
                    // Runs directly on an IO thread instead of going through
                    // AdMultiDownloadManager, and receives the ad id, key, URL and end time.
                    AdBgDownLoadTask task = new AdBgDownLoadTask(String.valueOf(item.adId), md5, item.url, item.endTime);
                    task.setCallback(preloadCallback);
                    task.execute(ThreadType.IO_THREAD);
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
            //背景壁纸文件夹名称，是在zip解压后，这种文件夹命名规则：adid+“文件的md5”
            final File folderFile = new File(AdUtil.downloadDir + "/" + adId + "/" + md5);
            // Only the folder's existence is checked, not its contents.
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
        // Stores the current time in milliseconds, which getLastCleanTime later returns for the
        // day gate.
        adPreference.setClearBgAdLocalTime(System.currentTimeMillis());
    }

    @Override
    protected AbsZipDBManager createDbManager() {
        return new AdBackgroundDBManager();
    }

    @Override
    protected long getLastCleanTime() {
        if (adPreference == null) {
            adPreference = new MojiAdPreference();
        }
        return adPreference.getClearBgAdLocalTime();
    }

    @Override
    public void clearExpiredVideos() {
        // Delegates to the zip sweep, which does nothing unless a day has passed since the last
        // background sweep.
        clearExpiredZips();
    }
}
