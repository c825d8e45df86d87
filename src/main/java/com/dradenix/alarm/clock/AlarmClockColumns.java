package com.dradenix.alarm.clock;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The alarm table of {@link AlarmClockProvider}; QUERY_COLUMNS is in the order AlarmClockData
 * reads a row.
 */
public final class AlarmClockColumns implements BaseColumns {
    static final String TABLE = "alarms";

    /**
     * Changing this order changes what each index means to code that reads rows by position.
     */
    public static final String[] QUERY_COLUMNS = {_ID, "hour", "minutes", "daysofweek", "alarmtime",
            "enabled", "vibrate", "message", "alert", "alert_full"};

    private AlarmClockColumns() {
    }

    static String authority(Context context) {
        return context.getPackageName() + ".alarmclock";
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + authority(context) + "/" + TABLE);
    }
}
