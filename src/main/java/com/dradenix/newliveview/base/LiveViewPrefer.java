/*
 * Reads and writes the live-view values in one private preferences store named by
 * PreferenceNameEnum.LIVEVIEW_PREFERENCE, each under the name of a KeyConstant. One instance
 * serves the whole process and is built on first use from the app context.
 */
package com.dradenix.newliveview.base;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Live-view settings: the cached photo home, the publish-rule page, the photo limits and the ids of
 * the dynamics seen at the last refresh.
 */
public class LiveViewPrefer extends BasePreferences {

    private static LiveViewPrefer instance;

    private LiveViewPrefer(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads calling it first still share one instance.
     */
    public static synchronized LiveViewPrefer getInstance() {
        if (instance == null) {
            instance = new LiveViewPrefer(AppDelegate.getAppContext());
        }
        return instance;
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.LIVEVIEW_PREFERENCE.name();
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public String getHomeCacheJson() {
        return getString(KeyConstant.HOME_CACHE_JSON, "");
    }

    public void setHomeCacheJson(String json) {
        setString(KeyConstant.HOME_CACHE_JSON, json);
    }

    /**
     * 0 when no cache time has been stored.
     */
    public long getHomeCacheTime() {
        return getLong(KeyConstant.HOME_CACHE_TIME, 0L);
    }

    public void setHomeCacheTime(long time) {
        setLong(KeyConstant.HOME_CACHE_TIME, time);
    }

    public void setHomeDataVersion(int version) {
        setInt(KeyConstant.HOME_DATA_VERSION, version);
    }

    /** The page of the publishing rules, as the photo home gave it. */
    public void setRuleH5(String url) {
        // Stored under RULE_H5 and read back by getPublishRuleUrl.
        setString(KeyConstant.RULE_H5, url);
    }

    public String getPublishRuleUrl() {
        return getString(KeyConstant.RULE_H5, "");
    }

    /** How many photos one upload takes. */
    public int getMaxPhotoCount() {
        // 9 when nothing has been stored; getMaxUploadCount and getPhotoSelectLimit read this same
        // value, so changing the key or the default changes all three.
        return getInt(KeyConstant.MAX_PHOTO_COUNT, 9);
    }

    public int getMaxUploadCount() {
        return getMaxPhotoCount();
    }

    public int getPhotoSelectLimit() {
        return getMaxPhotoCount();
    }

    /** The photo limit of a promotion; 0 when none is set. */
    public int getPhotoLimit() {
        return getInt(KeyConstant.PHOTO_LIMIT, 0);
    }

    public List<Long> getDynamicIds() {
        List<Long> ids = new ArrayList<>();
        // Each stored number is widened to long, so ids come back as Long whatever numeric type
        // the list held.
        for (Number number : getList(KeyConstant.DYNAMIC_IDS, "")) {
            ids.add(number.longValue());
        }
        return ids;
    }

    public void setDynamicIds(List<Long> ids) {
        putList(KeyConstant.DYNAMIC_IDS, ids);
    }

    /**
     * Private, so only this class can name these keys.
     */
    private enum KeyConstant implements IPreferKey {
        HOME_CACHE_JSON, HOME_CACHE_TIME, HOME_DATA_VERSION, RULE_H5, MAX_PHOTO_COUNT, PHOTO_LIMIT, DYNAMIC_IDS
    }
}
