/*
 * Carries a badge type and its new count as an immutable event. BadgeUtil.setBadgeNum posts it
 * after storing the count, and BadgeView.onBadgeEvent applies it when the type matches.
 */
package com.dradenix.badge;

/**
 * Posted on the EventBus whenever the count of one badge type changes; every BadgeView bound to
 * that type shows the new count.
 */
public class BadgeEvent {

    /**
     * The badges of the app, one per place that shows a count or a red dot.
     */
    public enum TYPE {
        // 我的tab
        MESSAGE_NUM_MY,
        // 我的消息
        MESSAGE_MINE,
        // 好友动态
        MESSAGE_FRIEND_DYNAMIC,
        // 小墨通知
        MESSAGE_XIAOMO_COUNT,
        // 意见反馈
        MESSAGE_FEED_BACK,
        // 小助手商店
        MESSAGE_NEW_AVATAR,
        // 时景消息
        MESSAGE_LIVEVIEW_COUNT,
        // 新粉丝
        MESSAGE_NUM_NEW_FANS,
        // 墨圈
        MESSAGE_NUM_FORUM,
        // 资讯
        MESSAGE_NUM_FEED,
        // 时景频道个性化
        NEWLIVEVIEW_INDIVIDUATION,
        // 广告位
        MESSAGE_NUM_AD,
        /**
         * The constant names are the SharedPreferences keys used by BadgePreference, so renaming
         * one loses its stored count, while reordering changes nothing stored.
         */
        MESSAGE_NUM_AD_TWO,
        MESSAGE_NUM_AD_LOCAL,
        MESSAGE_NUM_AD_ENTERTAINMENT,
        MESSAGE_NUM_AD_RELAX,
        MESSAGE_NUM_AD_GAME,
        MESSAGE_NUM_TAOBAO,
        MESSAGE_HOMEPAGE_FEED_ENTRY
    }

    public final TYPE type;
    /**
     * Follows the stored-count rules of BadgePreference: above 0 a number, one of the dot values,
     * or 0 for hidden.
     */
    public final int num;

    public BadgeEvent(TYPE type, int num) {
        this.type = type;
        this.num = num;
    }
}
