/*
 * Process-safe preferences stored in private mode under the name logConfig and keyed by the Key
 * enum. They hold the dot id and its update data, and the time of the last event log upload, which
 * UploadRunnable writes after a successful upload.
 */
package com.dradenix.statistics.fliter;

import android.content.Context;

import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class LogConfigPreferences extends BaseProcessSafePreference {

    public LogConfigPreferences(Context context) {
        super(context, false);
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    @Override
    public String getPreferenceName() {
        return "logConfig";
    }


    /**
     * Returns 0 when no upload time has been stored yet.
     */
    public long getLastEventUploadTime() {
        return getLong(Key.DOT_LAST_EVENT_UPLOAD_TIME, 0L);
    }

    /**
     * Stores a wall-clock epoch time in milliseconds, as passed from System.currentTimeMillis by
     * the uploader.
     */
    public void setLastEventUploadTime(long currentTimeMillis) {
        putLong(Key.DOT_LAST_EVENT_UPLOAD_TIME, currentTimeMillis);
    }


    public enum Key implements IPreferKey {
        /**
         * dot id
         */
        DOT_ID,
        /**
         * dot id 更新时间
         */
        DOT_UPDATE_TIME,
        /**
         * dot id 白名单为空
         */
        DOT_WHITE_LIST_EMPTY,
        /**
         * dot 日志文件上传时间
         */
        DOT_LAST_EVENT_UPLOAD_TIME,
    }
}
