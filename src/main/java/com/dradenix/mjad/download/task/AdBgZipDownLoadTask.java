/*
 * Sets up AbsDownLoadZipTask for wallpaper zips: files go under AdUtil.downloadDir and records go
 * through a new AdBackgroundDBManager.
 */
package com.dradenix.mjad.download.task;

import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.common.db.AdBackgroundDBManager;
import com.dradenix.mjad.util.AdUtil;

/**
 * 下载壁纸zip文件
 */
public class AdBgZipDownLoadTask extends AbsDownLoadZipTask {
    @Override
    protected String getDirectory() {
        return AdUtil.downloadDir;
    }

    @Override
    protected AbsZipDBManager createDbManager() {
        return new AdBackgroundDBManager();
    }

    /**
     * Passes null id, file name and URL and an end time of 0 to the parent.
     */
    protected AdBgZipDownLoadTask() {
        super(null, null, null, 0);
    }
}
