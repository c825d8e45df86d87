/*
 * Event carrying a changed avatar and a type code; the shop fragments post 2 for OFFIC_AVATAR and
 * 3 for STAR_AVATAR.
 */
package com.dradenix.mjweather.assshop.event;

import com.dradenix.mjad.avatar.data.AvatarInfo;

/**
 * 皮肤状态改变之后发的通知
 *
 */
public class AvatarStateChangedEvent {
    public int type;
    public AvatarInfo avatarInfo;

    public AvatarStateChangedEvent(AvatarInfo info, int type) {
        this.avatarInfo = info;
        this.type = type;
    }
}
