/*
 * Holds one play request: skin name, ordered animation list, slot attachment overrides,
 * per-position delays in seconds added after each animation's duration, a loop flag and the
 * seconds to wait between loop runs. Fields are set only by the constructor and the lists are
 * stored as passed. skinName is package-visible and read directly by the loader.
 */
package com.dradenix.dorsaren.adavatar;

import com.dradenix.weatherprovider.data.Avatar;

import java.util.List;

public class PlayControlData {
    String skinName;
    private List<Avatar.DynamicAnimation> animations;
    private List<Avatar.Slot> slots;
    private List<Integer> delays;
    private boolean loop;
    private int interval;

    public PlayControlData(boolean loop, String skinName, List<Avatar.DynamicAnimation> animations, List<Avatar.Slot> slots,
                           List<Integer> delays, int interval) {
        this.loop = loop;
        this.skinName = skinName;
        this.animations = animations;
        this.slots = slots;
        this.delays = delays;
        this.interval = interval;
    }

    public List<Integer> getDelays() {
        return this.delays;
    }

    public List<Avatar.DynamicAnimation> getAnimations() {
        return this.animations;
    }

    public int getInterval() {
        return interval;
    }

    public List<Avatar.Slot> getSlots() {
        return this.slots;
    }

    public boolean isLoop() {
        return this.loop;
    }
}
