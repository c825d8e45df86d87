package com.dradenix.badge;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads and sets badge counts; setting one tells the bound badges.
 */
public class BadgeUtil {

    public static int getBadgeNum(Context context, BadgeEvent.TYPE type) {
        return new BadgePreference(context).getCount(type, 0);
    }

    public static void setBadgeNum(Context context, BadgeEvent.TYPE type, int num) {
        new BadgePreference(context).saveBadgeNum(type, num);
        EventBus.getDefault().post(new BadgeEvent(type, num));
    }
}
