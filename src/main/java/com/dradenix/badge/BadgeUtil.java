/*
 * Gives static access to badge counts: reads go to BadgePreference, and writes store the count and
 * then post a BadgeEvent on the default EventBus.
 */
package com.dradenix.badge;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads and changes badge counts; a change is stored and posted as a BadgeEvent, so that the
 * BadgeViews bound to the type show it.
 */
public class BadgeUtil {
    /** A red dot with no number. */
    public static final int BADGE_DOT = -0xfffe;
    /** A red dot on an entry that shows its picture (an ad icon). */
    public static final int BADGE_DOT_IMAGE = -0xffff;

    public static int getBadgeNum(Context context, BadgeEvent.TYPE type) {
        // A type that was never set reads as 0, so its badge is hidden.
        return new BadgePreference(context).getTypeValue(type, 0);
    }

    public static void setBadgeNum(Context context, BadgeEvent.TYPE type, int num) {
        // Storing before posting lets a subscriber that reads the stored count see the new value.
        new BadgePreference(context).saveBadgeNum(type, num);
        EventBus.getDefault().post(new BadgeEvent(type, num));
    }

    /** Whether a stored count shows a badge: a number above 0, or one of the dots. */
    public static boolean isShown(int num) {
        // 0 and any other negative value hide the badge.
        return num > 0 || num == BADGE_DOT || num == BADGE_DOT_IMAGE;
    }
}
