/*
 * Reads the switch and the device class anew on each call, so a change of the switch takes effect
 * without a restart.
 */
package com.dradenix.card.avatar;

import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.DeviceTool;

/**
 * Whether the avatar may play its animation when a main-page card shows: the avatar switch is on
 * and the device is not a low-end one (where the avatar is a still image).
 */
public class AvatarAnimation {

    public boolean isEnabled() {
        return new DefaultPrefer().isAvatarSwitchOn() && !DeviceTool.isLowEndDevice();
    }
}
