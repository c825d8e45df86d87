/*
 * Gives typed access to one named preference store. Each getter or setter reads or writes a single
 * KeyConstant key through the inherited string and long helpers. The store's name and mode come
 * from the two overridden methods, and the constructor hands the application context to the base
 * class. Getters pass "" or 0 as the default, so callers cannot tell an unset key from one
 * explicitly written with that value.
 */
package com.dradenix.redleaves.data;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class RedLeavesPreference extends BasePreferences {
    /**
     * Each constant names one stored key; the constant's name is what identifies the key in the
     * store.
     */
    public enum KeyConstant implements IPreferKey{
        LATEST_FILE_NAME, VALID_FILE_NAME, RED_LEAVES_LAST_FEEDBACK_TIME,RED_LEAVES_LAST_FEEDBACK_DIALOG_AUTO_SHOW_TIME,RED_LEAVES_SCENE_MAP_TIPS_SHOWED,RED_LEAVES_SUBSCRIBE_IMG_URL
    }

    public RedLeavesPreference() {
        super(AppDelegate.getAppContext());
    }

    public String getSubscribeImgUrl() {
        return getString(KeyConstant.RED_LEAVES_SUBSCRIBE_IMG_URL,"");
    }

    public void setSubscribeImgUrl(String subscribeImgUrl) {
        putString(KeyConstant.RED_LEAVES_SUBSCRIBE_IMG_URL, subscribeImgUrl);
    }

    /**
     * Held as a long rather than a boolean, so any nonzero value is set and 0 also covers never
     * written.
     */
    public long getSceneMapTipsShowed() {
        return getLong(KeyConstant.RED_LEAVES_SCENE_MAP_TIPS_SHOWED,0);
    }

    public void setSceneMapTipsShowed( long sceneMapTipsShowed) {
        putLong(KeyConstant.RED_LEAVES_SCENE_MAP_TIPS_SHOWED, sceneMapTipsShowed);
    }
    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.RED_LEAVES.toString();
    }

    @Override
    public int getPreferenceMode() {
        // 0 is the value of Android's Context.MODE_PRIVATE.
        return 0;
    }

    /**
     * Writes the same LATEST_FILE_NAME key as setLatestFileName, so both calls have an identical
     * effect.
     */
    public void resetLatestFileName(String latestFileName) {
        putString(KeyConstant.LATEST_FILE_NAME, latestFileName);
    }

     public long getLastFeedbackDialogAutoShowTime() {
        return getLong(KeyConstant.RED_LEAVES_LAST_FEEDBACK_DIALOG_AUTO_SHOW_TIME,0);
    }

    public void setLastFeedbackDialogAutoShowTime( long lastFeedbackDialogAutoShowTime) {
        putLong(KeyConstant.RED_LEAVES_LAST_FEEDBACK_DIALOG_AUTO_SHOW_TIME, lastFeedbackDialogAutoShowTime);
    }

    /**
     * Returns 0 until setLastFeedbackTime has stored a value.
     */
    public long getLastFeedbackTime() {
        return getLong(KeyConstant.RED_LEAVES_LAST_FEEDBACK_TIME,0);
    }

    public void setLastFeedbackTime( long lastFeedbackTime) {
        putLong(KeyConstant.RED_LEAVES_LAST_FEEDBACK_TIME, lastFeedbackTime);
    }

    public String getLatestFileName() {
        return getString(KeyConstant.LATEST_FILE_NAME, "");
    }
    public void setLatestFileName(String latestFileName) {
        putString(KeyConstant.LATEST_FILE_NAME, latestFileName);
    }

    /**
     * The file whose images were unpacked and listed; empty when none is.
     */
    public String getValidFileName() {
        return getString(KeyConstant.VALID_FILE_NAME, "");
    }

    public void setValidFileName(String validFileName) {
        putString(KeyConstant.VALID_FILE_NAME, validFileName);
    }
}
