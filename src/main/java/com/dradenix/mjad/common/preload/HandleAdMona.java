/*
 * Preloads and locates the dynamic mona zip packages under AdUtil.adIconDir. downloadPublishes
 * enqueues an AdDynamicMonaDownLoadTask on AdMultiDownloadManager for each publish with a
 * 32-character key that has neither a flat file nor a per-ad folder, then runs the shared sweep.
 * getLocalFilePath returns adIconDir/adId/key when that folder exists. Cleanup uses
 * AdMonaDBManager and the dynamic mona clear time.
 */
package com.dradenix.mjad.common.preload;

import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdPublish;
import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.common.db.AdMonaDBManager;
import com.dradenix.mjad.download.AdMultiDownloadManager;
import com.dradenix.mjad.download.task.AdDynamicMonaDownLoadTask;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 描述:莫纳来啦相关的
 */

public class HandleAdMona extends AbsHandleZipAd implements IAbsDownloadAd<AdPublish>{
    @Override
    public void downloadPublishes(List<AdPublish> adPublishList) {
        // The sweep still runs when there is nothing to download.
        if (adPublishList==null||adPublishList.size()==0){
            clearExpiredVideos();
            return;
        }
        for (AdPublish item:adPublishList){
            if (item==null||TextUtils.isEmpty(item.url)){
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
                final File file = new File(AdUtil.adIconDir + filename);//如果文件不存在
                // The unpacked folder is adIconDir/adId/key, so an ad already unpacked is not
                // downloaded again even after its flat file is gone.
                final File folderFile = new File(AdUtil.adIconDir + item.adId + File.separator + md5);
                if (!file.exists() && !folderFile.exists()) {//注意还有文件夹判断
                    // Queued tasks receive the ad id as a string, the key, the URL and the end
                    // time.
                    AdMultiDownloadManager.getInstance().enqueue(new AdDynamicMonaDownLoadTask(String.valueOf(item.adId), md5, item.url, item.endTime));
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
            // The lookup uses the caller's adId, so it must match the ad id the package was
            // downloaded under.
            final File folderFile = new File(AdUtil.adIconDir + "/" + adId + "/" + md5);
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
        // Records the sweep time in milliseconds under the dynamic mona entry only.
        adPreference.setClearDynamicMonaTime(System.currentTimeMillis());
    }

    @Override
    protected AbsZipDBManager createDbManager() {
        return new AdMonaDBManager();
    }

    @Override
    protected long getLastCleanTime() {
        if (adPreference == null) {
            adPreference = new MojiAdPreference();
        }
        // The preference object is created on demand because this runs before initDependencies.
        return adPreference.getClearDynamicMonaTime();
    }


    @Override
    public void clearExpiredVideos() {
        // Delegates to the zip sweep, gated by the dynamic mona clear time.
        clearExpiredZips();
    }
}
