/*
 * Shared base for ad types delivered as zip downloads. Each subclass supplies its own database
 * manager and the preference entry that stores its last cleanup time, and zipDbManager and
 * adPreference are filled lazily. clearExpiredZips runs at most about once a day per subclass: it
 * deletes expired files and folders named by each row's expireKey and drops rows whose file is
 * gone. One lock on the base class serialises these sweeps across all subclasses. parseFileInfo
 * maps a URL to a key and file name, which the subclasses use to find or fetch content.
 */
package com.dradenix.mjad.common.preload;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dradenix.mjad.common.data.AdDynamicExpiration;
import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class AbsHandleZipAd {
    /**
     * Built by createDbManager through initDependencies, so it stays null until the first sweep
     * passes the day gate.
     */
    protected AbsZipDBManager zipDbManager;//用来管理动态文件zip的database
    /**
     * Also created on demand by the subclass getters and setters, because getLastCleanTime runs
     * before initDependencies.
     */
    protected MojiAdPreference adPreference;

    /**
     * Returns the stored time of the last sweep in milliseconds, which is compared against
     * System.currentTimeMillis.
     */
    abstract protected long getLastCleanTime();

    /**
     * Called before the rows are read, so the day gate advances even if the sweep stops partway.
     */
    abstract protected void updateLastCleanTime();

    /**
     * Called only while zipDbManager is null, so each instance builds one manager.
     */
    abstract protected AbsZipDBManager createDbManager();

    protected void initDependencies() {
        if (zipDbManager == null) {
            zipDbManager = createDbManager();
        }

        if (adPreference == null) {
            adPreference = new MojiAdPreference();
        }
    }

    public void clearExpiredZips() {
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                // Locks on the base class, not the subclass, so the background, egg and mona
                // sweeps run one at a time.
                synchronized (AbsHandleZipAd.class) {

                    if (adPreference == null) {
                        adPreference = new MojiAdPreference();
                    }
                    final long lastCleanTime = getLastCleanTime();
                    long currentTimeMillis = System.currentTimeMillis();

                    // Nothing happens until DAY_IN_MILLIS has passed since the time
                    // getLastCleanTime returns.
                    if (currentTimeMillis - lastCleanTime > DateUtils.DAY_IN_MILLIS) {
                        initDependencies();
                        updateLastCleanTime();
                        /**
                         * 清除数据分为两种情况
                         * ①数据库里面存在并且没有过期，且实际文件不存在
                         * ②数据库里面存在但已经过期
                         */
                        //获取数据库里面所有的地址
                        if (zipDbManager != null) {
                            final List<AdDynamicExpiration> allAdDynamicExpiration = zipDbManager.queryAll();
                            if (allAdDynamicExpiration != null && allAdDynamicExpiration.size() > 0) {
                                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                                for (AdDynamicExpiration configList : allAdDynamicExpiration) {
                                    // expireKey is used directly as a file path, so each row names
                                    // the file or folder it owns.
                                    final File file = new File(configList.expireKey);
                                    // End times are in seconds; a row ending at 500 is removed
                                    // once the clock reaches 501 seconds. The row is dropped
                                    // first, then the file or folder is deleted recursively.
                                    if (currentTimeSeconds > configList.lastEndTime) {
                                        zipDbManager.deleteByMdPsw(configList.expireKey);
                                        if (file.exists()) {
                                            AdFileUtil.deleteRecursively(file);
                                        }
                                    } else {
                                        //未过期但文件已不存在，数据库中仍有数据的情况
                                        if (!file.exists()) {
                                            zipDbManager.deleteByMdPsw(configList.expireKey);
                                        }
                                    }
                                }
                            }

                            // The second pass walks the first snapshot again, not this fresh
                            // query, and drops any row whose path no longer exists; rows with an
                            // empty key are skipped.
                            final List<AdDynamicExpiration> diffAdDynamicExpiration = zipDbManager.queryAll();
                            if (allAdDynamicExpiration != null && diffAdDynamicExpiration.size() >= 0) {
                                for (AdDynamicExpiration dynamicExpiration : allAdDynamicExpiration) {
                                    if (!TextUtils.isEmpty(dynamicExpiration.expireKey)) {
                                        final File file = new File(dynamicExpiration.expireKey);
                                        if (!file.exists()) {
                                            zipDbManager.deleteByMdPsw(dynamicExpiration.expireKey);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }, ThreadType.NORMAL_THREAD);

    }

    /**
     * Parses the same way as the video handler, but a URL with an md5 parameter and no extension
     * before "?" gets ".zip"; for example "pack?md5=x" gives "x.zip". A name without "?" keeps its
     * case in filename, while the key is the lowercased text before the first dot.
     */
    public Map parseFileInfo(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        Map<String, String> map = new HashMap<>();
        String filename = new File(url).getName();
        String md5 = "";
        String mediaType = ".zip";
        if (!TextUtils.isEmpty(filename)) {
            String lowerName = filename.trim().toLowerCase();
            if (!TextUtils.isEmpty(lowerName)) {
                if (lowerName.contains("?")) {
                    final String[] temp = lowerName.split("[?]");
                    if (temp != null) {
                        if (temp.length > 0 && !TextUtils.isEmpty(temp[0])) {
                            if (temp[0].contains(".")) {
                                mediaType = temp[0].substring(temp[0].lastIndexOf("."));
                            }
                        }
                        if (temp.length > 1 && !TextUtils.isEmpty(temp[1])) {
                            final String[] params = temp[1].split("[&]");
                            if (params != null && params.length > 0) {
                                for (String param : params) {
                                    if (!TextUtils.isEmpty(param)) {
                                        final String[] pair = param.split("[=]");
                                        if (pair != null && pair.length > 1) {
                                            if (!TextUtils.isEmpty(pair[0]) && pair[0].equals("md5")) {
                                                md5 = pair[1];
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (TextUtils.isEmpty(md5)) {
                        if (lowerName.contains(".")) {
                            md5 = lowerName.substring(0, lowerName.indexOf("."));
                        }
                        filename = lowerName.substring(0, lowerName.indexOf("?"));
                    } else {
                        filename = md5 + mediaType;
                    }
                } else if (lowerName.contains(".")) {
                    md5 = lowerName.substring(0, lowerName.indexOf("."));
                }
            }
        }
        map.put("md5", md5);
        map.put("filename", filename);
        return map;
    }
}
