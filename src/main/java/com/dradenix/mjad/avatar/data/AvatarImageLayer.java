/*
 * Each level carries a fixed int id, bottom 0 and top 1, which getmId returns unchanged.
 */
package com.dradenix.mjad.avatar.data;

/**
 * Whether an avatar prop is drawn under the avatar (added first) or over it.
 */
public enum AvatarImageLayer {
    LEVEL_BOTTOM(0),
    LEVEL_TOP(1);

    private final int mId;

    AvatarImageLayer(int id) {
        this.mId = id;
    }

    public int getmId() {
        return mId;
    }
}
