/*
 * Keeps feedback lists as Gson JSON strings in the private preference file
 * "setting_default_prefer". Sent and failed lists use separate keys. The save methods serialise a
 * list and the get methods parse it back into FeedBackData objects. A null or empty list is never
 * written, so the JSON stored earlier stays in place. Reads return null when nothing is stored or
 * the JSON cannot be parsed.
 */
package com.dradenix.mjweather.setting;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.http.ugc.bean.FeedBackData;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

import java.util.List;

public class SettingDataPrefer extends BasePreferences {
    public SettingDataPrefer(Context context) {
        super(context);
    }

    @Override
    public String getPreferenceName() {
        return "setting_default_prefer";
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public void saveFeedBackDataList(List<FeedBackData> data) {
        // Null or empty input is skipped rather than stored as "[]", so calling this cannot clear
        // a list that was saved before.
        if (data != null && !data.isEmpty()) {
            Gson gson = new Gson();
            String array = gson.toJson(data);
            putString(KeyConstant.FEED_BACK_DATA_LIST, array);
        }
    }

    public void saveFailedFeedBackList(List<FeedBackData> data) {
        if (data != null && !data.isEmpty()) {
            Gson gson = new Gson();
            String array = gson.toJson(data);
            putString(KeyConstant.FEED_BACK_FAILED_LIST, array);
        }
    }

    public List<FeedBackData> getFeedBackDataList() {
        String data = getString(KeyConstant.FEED_BACK_DATA_LIST, "");
        // The empty default means the key was never written, and the caller then gets null rather
        // than an empty list.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Gson gson = new Gson();
        try {
            // The anonymous TypeToken keeps the generic element type, so Gson builds FeedBackData
            // objects instead of untyped maps.
            return gson.fromJson(data, new TypeToken<List<FeedBackData>>() {
            }.getType());
        } catch (Exception e) {
            // A parse failure is logged, and control falls through to return null, the same result
            // as an absent key.
            MJLogger.e("SettingDataPrefer", e);
        }
        return null;
    }

    public List<FeedBackData> getFailedFeedBackList() {
        String data = getString(KeyConstant.FEED_BACK_FAILED_LIST, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(data, new TypeToken<List<FeedBackData>>() {
            }.getType());
        } catch (Exception e) {
            MJLogger.e("SettingDataPrefer", e);
        }
        return null;
    }

    /**
     * Each constant acts as a preference key through its enum name(), so renaming a constant
     * changes the key its stored data lives under.
     */
    public enum KeyConstant implements IPreferKey {
        FEED_BACK_FIRST_SENG_LOG,
        FEED_BACK_DATA_LIST,
        FEED_BACK_AVATAR_TYPE,
        FEED_BACK_FAILED_LIST
    }
}
