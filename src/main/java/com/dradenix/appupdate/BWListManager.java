/*
 * Copies the white list and black list of a dot config into two tables of a content provider
 * registered under the app's own package authority, replacing the rows tagged with the previously
 * stored dot id. scheduleSync runs the copy at low priority on an IO thread, holding the class
 * lock. LogConfigPreferences keeps the last dot id and the sync time, so a config is written again
 * only when its id changes or a week has passed.
 */
package com.dradenix.appupdate;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dradenix.http.upt.bean.DotConfigResp;
import com.dradenix.statistics.fliter.LogConfigPreferences;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.util.List;

public class BWListManager {
    private DotConfigResp dotConfig;

    /**
     * Keeps the config so that scheduleSync can pass it to the background sync later.
     */
    public BWListManager(DotConfigResp dotConfig) {
        this.dotConfig = dotConfig;
    }

    /**
     * 将打点配置中的白名单和黑名单同步到日志过滤的Provider中
     */
    private void syncDotConfig(Context context, DotConfigResp dotConfig) {
        BaseProcessSafePreference preferences = new LogConfigPreferences(context);
        // -1 marks that no sync has been saved yet; the deletes below then target rows with dot_id
        // -1.
        long lastDotId = preferences.getLong(LogConfigPreferences.Key.DOT_ID, -1);
        long last_update_time = preferences.getLong(LogConfigPreferences.Key.DOT_UPDATE_TIME, 0);
        //更新间隔时间为 1周
        long update_interval_time = 1000 * 60 * 60 * 24 * 7;
        // Holds the milliseconds since the last saved sync. When no time is stored, the default 0
        // makes this the full current epoch time, which is always more than a week.
        long current_time = System.currentTimeMillis() - last_update_time;


        // A null config, or one with dot_id 0, leaves the provider and the preferences untouched.
        if (dotConfig != null && dotConfig.dot_id != 0) {
            //如果dot_id相同，而且间隔时间小于1周，则不需要更新
            if (dotConfig.dot_id != lastDotId || current_time > update_interval_time) {
                // 1) delete old data
                ContentResolver resolver = context.getContentResolver();
                Uri uri = Uri.parse("content://" + context.getPackageName() + ".mjlog.filter/http_url");
                // When getType returns null, the sync stops before any row is changed and nothing
                // is saved.
                if (resolver.getType(uri) == null) {
                    return;
                }
                // Removes only the rows tagged with the previous dot id; rows under any other id
                // stay.
                resolver.delete(uri, "dot_id = ?", new String[]{String.valueOf(lastDotId)});
                // 2) insert new data
                List<String> whiteList = dotConfig.white_list;
                if (whiteList != null) {
                    for (String url : whiteList) {
                        ContentValues values = new ContentValues(2);
                        values.put("url", url);
                        values.put("dot_id", dotConfig.dot_id);
                        resolver.insert(uri, values);
                    }
                    // An empty list stores true here, just as a null list does in the else branch.
                    preferences.putBoolean(LogConfigPreferences.Key.DOT_WHITE_LIST_EMPTY, dotConfig.white_list.size() <= 0);
                } else {
                    preferences.putBoolean(LogConfigPreferences.Key.DOT_WHITE_LIST_EMPTY, true);
                }

                // 3) delete old data
                uri = Uri.parse("content://" + context.getPackageName() + ".mjlog.filter/log_tag");
                // Returning here leaves the URL rows already written but skips saving the dot id
                // and time below, so the next run performs the sync again.
                if (resolver.getType(uri) == null) {
                    return;
                }
                resolver.delete(uri, "dot_id = ?", new String[]{String.valueOf(lastDotId)});

                // 4) insert new data
                List<String> blacklist = dotConfig.black_list;
                if (blacklist != null) {
                    for (String tag : blacklist) {
                        ContentValues values = new ContentValues(2);
                        // Tags are lower-cased with the default locale before they are stored.
                        values.put("tag", tag.toLowerCase());
                        values.put("dot_id", dotConfig.dot_id);
                        resolver.insert(uri, values);
                    }
                }

                //保存dot_id
                preferences.putLong(LogConfigPreferences.Key.DOT_ID, dotConfig.dot_id);
                // Both values are saved only after every delete and insert above has run without
                // throwing.
                preferences.putLong(LogConfigPreferences.Key.DOT_UPDATE_TIME, System.currentTimeMillis());
            }
        }

    }


    /**
     * Returns at once and runs the sync later on an IO thread. Locking on BWListManager.class
     * makes two instances in one process sync one after the other, so their deletes and inserts
     * never interleave. An exception is logged and reported instead of escaping the runnable.
     */
    void scheduleSync() {
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.LOW) {
            @Override
            public void run() {
                synchronized (BWListManager.class) {
                    try {
                        BWListManager.this.syncDotConfig(AppDelegate.getAppContext(), dotConfig);
                    } catch (Exception e) {
                        MJLogger.logException("BWListManager", e);
                        MJLogger.reportException(e);
                    }
                }
            }
        }, ThreadType.IO_THREAD);
    }
}
