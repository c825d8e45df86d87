/*
 * Holds video tab settings for the process in one lazily created singleton. autoPlay, fullScreen
 * and index live only in memory, while enabled is backed by TabVideoPrefer and cached once true.
 */
package com.dradenix.tab.video;

import com.dradenix.tab.video.event.TabVideoPrefer;

public class VideoManager {
    /**
     * volatile together with the double-checked lock in getInstance ensures only one instance is
     * created and that other threads see it fully built.
     */
    private static volatile VideoManager instance;
    private boolean enabled;
    private boolean autoPlay;
    private boolean fullScreen;
    private int index;

    private VideoManager() {

    }

    public static VideoManager getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only true is cached; while false, each call re-reads the preference, so a later change made
     * elsewhere is picked up.
     */
    public boolean isEnabled() {
        if (enabled) {
            return true;
        }
        enabled = TabVideoPrefer.getInstance().isVoiceUserGuideShown();
        return enabled;
    }

    public int getIndex() {
        return index;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Writes the preference first, then the field, so isEnabled and the stored flag agree.
     */
    public void setEnabled(boolean enabled) {
        TabVideoPrefer.getInstance().setVoiceUserGuideShown(enabled);
        this.enabled = enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
