/*
 * Provides a lazily created, synchronized single instance of a preferences store named after
 * FEED_PREFERENCE, with mode 0. It saves and reads one string, the cached network response, under
 * CHANNEL_NET_RESPONSE_CACHE.
 */
package com.dradenix.mjweather.feed.data;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class FeedPrefer extends BasePreferences {
    /**
     * Read once when the class loads, so the application context must be available before the
     * class is first used.
     */
    private static Context context = AppDelegate.getAppContext();
    private static FeedPrefer instance;

    protected FeedPrefer() {
        super(context);
    }

    public synchronized static FeedPrefer getInstance() {
        if (instance == null) {
            instance = new FeedPrefer();
        }
        return instance;
    }

    public void setNetResponseCache(String responseCache) {
        setString(KeyConstant.CHANNEL_NET_RESPONSE_CACHE, responseCache);
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.FEED_PREFERENCE.name();
    }

    public String getNetResponseCache() {
        // The empty string is the fallback passed for a value that was never stored.
        return getString(KeyConstant.CHANNEL_NET_RESPONSE_CACHE, "");
    }

    @Override
    public int getPreferenceMode() {
        // 0 is Context.MODE_PRIVATE.
        return 0;
    }


    public enum KeyConstant implements IPreferKey {
        CHANNEL_NET_RESPONSE_CACHE
    }
}
