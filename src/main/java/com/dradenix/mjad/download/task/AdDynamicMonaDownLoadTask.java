package com.dradenix.mjad.download.task;

import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.common.db.AdMonaDBManager;
import com.dradenix.mjad.util.AdUtil;

/**
 * 下载动态图标的zip
 */
public class AdDynamicMonaDownLoadTask extends AbsDownLoadZipTask {
    /**
     * Forwards id, file name, URL and end time unchanged to AbsDownLoadZipTask.
     */
    public AdDynamicMonaDownLoadTask(String id, String fileName, String downLoadUrl, long endTime) {
        super(id, fileName, downLoadUrl, endTime);
    }

    /**
     * Dynamic icon zips go under AdUtil.adIconDir.
     */
    @Override
    protected String getDirectory() {
        return AdUtil.adIconDir;
    }

    @Override
    protected AbsZipDBManager createDbManager() {
        // Uses the same AdMonaDBManager type as the dynamic egg task.
        return new AdMonaDBManager();
    }
}
