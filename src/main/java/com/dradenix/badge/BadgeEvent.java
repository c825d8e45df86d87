package com.dradenix.badge;

/**
 * A badge count changed: every BadgeView bound to the type shows the new number.
 */
public class BadgeEvent {

    public enum TYPE {
        MESSAGE_FEED_BACK,
        MESSAGE_FRIEND_DYNAMIC,
        MESSAGE_HOMEPAGE_FEED_ENTRY,
        MESSAGE_LIVEVIEW_COUNT,
        MESSAGE_MINE,
        MESSAGE_NEW_AVATAR,
        MESSAGE_NUM_AD,
        MESSAGE_NUM_AD_ENTERTAINMENT,
        MESSAGE_NUM_AD_GAME,
        MESSAGE_NUM_AD_LOCAL,
        MESSAGE_NUM_AD_RELAX,
        MESSAGE_NUM_AD_TWO,
        MESSAGE_NUM_FEED,
        MESSAGE_NUM_FORUM,
        MESSAGE_NUM_MY,
        MESSAGE_NUM_NEW_FANS,
        MESSAGE_NUM_TAOBAO,
        MESSAGE_XIAOMO_COUNT,
        NEWLIVEVIEW_INDIVIDUATION
    }

    public final TYPE type;
    public final int num;

    public BadgeEvent(TYPE type, int num) {
        this.type = type;
        this.num = num;
    }
}
