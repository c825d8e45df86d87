/*
 * Holds the app-wide avatar display settings as a singleton Observable that other code watches. It
 * listens to preference changes and recomputes the cached enabled flag when the avatar ID or the
 * assist-switch key changes, then notifies observers. updateAreaCache records per-area ad
 * conflicts and notifies only when the updated area is the current one. shouldShow combines device
 * capability checks, the live switch preference, the cached flag and the area cache. The view,
 * loaded flag and the two index values are plain state that callers set and read back unchanged.
 */
package com.dradenix.dorsaren.avatar;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.DeviceTool;

import java.util.Observable;

public class AvatarConfig extends Observable implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created eagerly when the class loads, so the constructor registers the preference listener
     * and reads the initial flag at that point.
     */
    private static AvatarConfig sInstance = new AvatarConfig();
    private DefaultPrefer prefer;

    private AvatarConfig() {
        prefer = new DefaultPrefer();
        prefer.registerListener(this);
        // Seeds avatarEnabled from the current preferences; after this it changes only through
        // onSharedPreferenceChanged.
        avatarEnabled = isAvatarOn(prefer);
    }

    private boolean avatarEnabled;
    /**
     * Maps an area cache key to whether an ad conflict disables the avatar there; keys never
     * stored read as false.
     */
    private SparseBooleanArray areaCache = new SparseBooleanArray();

    public static AvatarConfig getInstance() {
        return sInstance;
    }

    @Nullable
    private ImageView avatarView;
    private boolean loaded;
    private int previousIndex;
    private int currentIndex;

    private synchronized boolean isAvatarOn(DefaultPrefer prefer) {
        // Both conditions must hold: the switch is on and the stored avatar ID is exactly 8.
        return prefer.isAvatarSwitchOn() && prefer.getAvatarId() == 8;
    }


    public int getPreviousIndex() {
        return previousIndex;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean shouldShow(AreaInfo areaInfo) {
        if (DeviceTool.isLowEndDevice()) {
            return false;
        }

        if (DeviceTool.isX86Cpu() || !DeviceTool.isOpenGlSupported()) {
            return false;
        }

        // The switch is read live here, while avatarEnabled below is the cached value that is
        // refreshed on preference change.
        if (!prefer.isAvatarSwitchOn()) {
            return false;
        }

        // A null area uses key -1, which only matches if some area was stored under -1; otherwise
        // the default false applies and the area does not block display.
        int areaKey = areaInfo != null ? areaInfo.getCacheKey() : -1;

        boolean avatarDisableByAd = areaCache.get(areaKey, false);

        return avatarEnabled && !avatarDisableByAd;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * @return true表示小智视图基本不透明（alpha大于0.9）
     */
    public boolean isAvatarOpaque() {
        return avatarView != null && avatarView.getAlpha() > 0.9f;
    }

    /**
     * 更新地区小智缓存
     * 当前地区小智与广告冲突时，取消小智显示
     */
    public void updateAreaCache(AreaInfo areaInfo, boolean isAvatarDisabledByAd) {
        if (areaInfo == null) {
            return;
        }
        // 地区对应的小智是否和广告冲突，如果冲突，该地区小智不显示
        areaCache.put(areaInfo.getCacheKey(), isAvatarDisabledByAd);

        // Notification is limited to updates for the current area; entries for other areas are
        // stored without notifying.
        if (areaInfo.equals(MJAreaManager.getCurrentArea())) {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * @param avatarView 小智视图，用于判断小智是否可见
     */
    public void setAvatarView(@Nullable final ImageView avatarView) {
        this.avatarView = avatarView;
    }

    public void setLoaded(boolean load) {
        loaded = load;
    }


    public void setPreviousIndex(int previousIndex) {
        this.previousIndex = previousIndex;
    }


    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys trigger a recompute; other preference changes leave the flag and the
        // observers untouched.
        if (DefaultPrefer.KeyConstant.AVATAR_ID.name().equals(key) || "SettingAssistKey".equals(key)) {
            avatarEnabled = isAvatarOn(prefer);
            setChanged();
            notifyObservers();
        }
    }
}
