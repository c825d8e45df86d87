/*
 * Sets up AbsDownLoadZipTask for dynamic egg zips: the constructor forwards id, file name, URL and
 * end time unchanged, files go under AdUtil.adVideoDir, and records use AdMonaDBManager.
 */
package com.dradenix.mjad.download.task;

import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.common.db.AdMonaDBManager;
import com.dradenix.mjad.util.AdUtil;

/**
 * 下载动态彩蛋的zip
 */
public class AdDynamicEggDownLoadTask extends AbsDownLoadZipTask {
    public AdDynamicEggDownLoadTask(String id, String fileName, String downLoadUrl, long endTime) {
        super(id, fileName, downLoadUrl, endTime);
    }

    @Override
    protected String getDirectory() {
        return AdUtil.adVideoDir;
    }

    @Override
    protected AbsZipDBManager createDbManager() {
        return new AdMonaDBManager();
    }
}
