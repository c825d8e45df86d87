/*
 * Singleton store, built on BasePreferences, for forum guide flags and each user's unfinished
 * new-topic draft. Draft fields are saved under a Key name with the login name appended, so each
 * user keeps a separate draft. Image and @-mention lists are stored as Gson JSON strings and read
 * back as lists, or null when nothing is saved or ForumUtil.isSnsLogin is false. Long values go
 * through the inherited editor and are read from preferences2. ForumUtil.appContext must be set
 * before the first getInstance.
 */
package com.dradenix.forum.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.ugc.bean.AtInfo;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

import java.util.ArrayList;

public class ForumPrefer extends BasePreferences {

    /**
     * Key names serve as preference keys; the NEW_TOPIC_* keys are prefixes combined with a login
     * name.
     */
    public static enum Key implements IPreferKey {
        ROOT_NEW_TOPIC_USER_GUIDE, TOPIC_SHARE_USER_GUIDE, TOPIC_COLLECT_USER_GUIDE,

        NEW_TOPIC_TITLE, NEW_TOPIC_CONTENT, NEW_TOPIC_ACTIVE_TITLE, NEW_TOPIC_TAG, NEW_TOPIC_TAG_ID, NEW_TOPIC_IMAGE_LIST, NEW_TOPIC_AT_INFO_LIST,
        //圈子引导
        COTERIE_USER_GUIDE,
        // 话题广场引导
        TOPIC_SQUARE_USER_GUIDE, TOPIC_SQUARE_SHARE_USER_GUIDE

    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ForumPrefer instance = null;

    private SharedPreferences preferences2;

    private Gson gson;

    /**
     * Holds DeviceTool.getVersionCode(), the value isShareUserGuideNew compares against.
     */
    private final long startTime = DeviceTool.getVersionCode();

    private ForumPrefer(Context context) {
        super(context);
        // Second handle, opened with this class's getPreferenceName and getPreferenceMode, used
        // only by getLongValue.
        preferences2 = context.getSharedPreferences(getPreferenceName(), getPreferenceMode());
        gson = new Gson();
    }

    public static ForumPrefer getInstance() {

        if (instance == null) {
            synchronized (ForumPrefer.class) {
                if (instance == null) {
                    instance = new ForumPrefer(ForumUtil.appContext);
                }
            }
        }
        return instance;

    }

    @Override
    public String getPreferenceName() {
        return "forum_perfer";
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    /**
     * apply() writes asynchronously, so the call returns before the value reaches disk.
     */
    private void saveLongValue(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    private long getLongValue(String key, long defValue) {
        return preferences2.getLong(key, defValue);

    }

    ////////////////////////////////////////////////////////////////// guide
    private static long cachedShareUserGuide = 0L;

    /**
     * The stored value is read once and cached in a static field; a stored 0 looks the same as
     * "not cached", so it is read again on each call until a nonzero value exists.
     */
    public long getShareUserGuide() {
        if (cachedShareUserGuide == 0L) {
            cachedShareUserGuide = getLong(Key.TOPIC_SHARE_USER_GUIDE, 0L);
        }
        return cachedShareUserGuide;
    }

    /**
     * True when the stored value differs from the current version code; e.g. stored 0 (never
     * saved) against version 120 gives true.
     */
    public boolean isShareUserGuideNew() {
        final boolean isNew = (getShareUserGuide() != startTime);
        return isNew;
    }

    /**
     * A null or empty list is saved as "", which getAtInfoList turns back into null.
     */
    public void saveAtInfoList(ArrayList<AtInfo> list, String loginName) {
        String listStr = "";
        if (list != null && list.size() != 0) {
            listStr = gson.toJson(list);
        }
        putStringByName(Key.NEW_TOPIC_AT_INFO_LIST.name() + loginName, listStr);
    }

    public void saveNewTopicContent(String topicContent, String loginName) {
        putStringByName(Key.NEW_TOPIC_CONTENT.name() + loginName, topicContent);
    }

    public void saveImageList(ArrayList<ImageInfo> lastImageList, String loginName) {
        String listStr = "";
        if (lastImageList != null && lastImageList.size() != 0) {
            listStr = gson.toJson(lastImageList);
        }
        putStringByName(Key.NEW_TOPIC_IMAGE_LIST.name() + loginName, listStr);
    }

    public void saveTag(String newTopicTag, String loginName) {
        putStringByName(Key.NEW_TOPIC_TAG.name() + loginName, newTopicTag);
    }

    public void saveTagId(long newTopicTagId, String loginName) {
        // getNewTopicTagId returns -1 when nothing has been saved for this user.
        saveLongValue(Key.NEW_TOPIC_TAG_ID.name() + loginName, newTopicTagId);
    }

    public void saveTitle(String newTopicTile, String loginName) {
        putStringByName(Key.NEW_TOPIC_TITLE.name() + loginName, newTopicTile);
    }

    public void saveActiveTitle(String activeTitile, String loginName) {
        putStringByName(Key.NEW_TOPIC_ACTIVE_TITLE.name() + loginName, activeTitile);
    }

    public String getNewTopicContent(String loginName) {
        return getStringByName(Key.NEW_TOPIC_CONTENT.name() + loginName, "");
    }

    public ArrayList<ImageInfo> getNewTopicImageList(String loginName) {
        // Drafts are hidden when ForumUtil.isSnsLogin is false, even if one is stored.
        if (!ForumUtil.isSnsLogin()) {
            return null;
        }
        // Appending the enum directly uses its toString, which equals name() here, so this reads
        // the same key saveImageList writes.
        String listStr = getStringByName(Key.NEW_TOPIC_IMAGE_LIST + loginName, "");

        if (!listStr.equals("")) {
            try {
                ArrayList<ImageInfo> lists = gson.fromJson(listStr, new TypeToken<ArrayList<ImageInfo>>() {
                }.getType());
                return lists;
            } catch (ClassCastException e) {
                return null;
            }
        } else {
            return null;
        }

    }

    public String getNewTopicTag(String loginName) {
        return getStringByName(Key.NEW_TOPIC_TAG.name() + loginName, "");
    }

    public long getNewTopicTagId(String loginName) {
        // -1 means no tag id has been saved for this login name.
        return getLongValue(Key.NEW_TOPIC_TAG_ID.name() + loginName, -1L);
    }

    public String getNewTopicTitle(String loginName) {
        return getStringByName(Key.NEW_TOPIC_TITLE.name() + loginName, "");
    }

    public String getNewTopicActiveTitle(String loginName) {
        return getStringByName(Key.NEW_TOPIC_ACTIVE_TITLE.name() + loginName, "");
    }

    public ArrayList<AtInfo> getAtInfoList(String loginName) {

        if (!ForumUtil.isSnsLogin()) {
            return null;
        }
        // Returns null when nothing is saved, so callers must check for null before using the
        // list.
        String listStr = getStringByName(Key.NEW_TOPIC_AT_INFO_LIST.name() + loginName, "");

        if (!listStr.equals("")) {
            try {
                ArrayList<AtInfo> lists = gson.fromJson(listStr, new TypeToken<ArrayList<AtInfo>>() {
                }.getType());
                return lists;
            } catch (ClassCastException e) {
                return null;
            }
        } else {
            return null;
        }
    }

}
