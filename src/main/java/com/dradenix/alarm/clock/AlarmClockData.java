/*
 * Models one alarm clock: time of day, repeat days as a bit mask, next fire time, vibrate flag,
 * label and two alert strings. It is built from a cursor, from a Parcel, or with defaults, and
 * writes itself to a Parcel in the order the Parcel constructor reads. DaysOfWeek keeps the
 * Monday-first mask, finds how many days ahead the next selected day lies, and spells the days
 * out.
 */
package com.dradenix.alarm.clock;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dradenix.alarm.R;
import com.dradenix.tool.log.MJLogger;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public final class AlarmClockData implements Parcelable {
    private static final String TAG = AlarmClockData.class.getSimpleName();
    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

    /**
     * Bit i stands for day i with Monday as 0: 0x7F sets all seven, 0x1F Monday to Friday, 0x60
     * Saturday and Sunday.
     */
    private static final int DAYS_OF_WEEK_NO_DAY = 0x00;

    private static final int DAYS_OF_WEEK_EVERYDAY = 0x7F;

    private static final int DAYS_OF_WEEK_WEEKEND = 0x60;

    private static final int DAYS_OF_WEEK_WORKING_DAY = 0x1F;

    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    /**
     * Next fire time in epoch milliseconds; for repeating alarms AlarmClockManager recomputes it
     * instead of using the stored value.
     */
    public long time;
    // 是否震动
    public boolean vibrate;

    public String label;
    public String AlarmAlertActivity;
    public String AlarmAlertFullScreenActivity;

    public AlarmClockData(Cursor c) {
        this(c, false);
    }

    public String getLabelOrDefault(Context context) {
        if (TextUtils.isEmpty(label)) {
            return context.getString(R.string.default_label);
        }
        return label;
    }

    /**
     * Cursor columns are read by position: 0 id, 1 hour, 2 minutes, 3 day bits, 4 time, 5 enabled,
     * 6 vibrate, 7 label, 8 and 9 the alert strings, which become empty when skipAlerts is true.
     */
    public AlarmClockData(Cursor c, boolean skipAlerts) {
        id = c.getInt(0);
        enabled = c.getInt(5) == 1;
        hour = c.getInt(1);
        minutes = c.getInt(2);
        daysOfWeek = new DaysOfWeek(c.getInt(3));
        time = c.getLong(4);
        vibrate = c.getInt(6) == 1;
        label = c.getString(7);

        if (!skipAlerts) {
            AlarmAlertActivity = c.getString(8);
            AlarmAlertFullScreenActivity = c.getString(9);
        } else {
            AlarmAlertActivity = "";
            AlarmAlertFullScreenActivity = "";
        }
    }

    @Override
    public String toString() {
        return "label=" + label + "--id=" + id + "--enabled =" + enabled + "--hour =" + hour
                + "--minute=" + minutes + "--time =" + time;
    }

    public static final class DaysOfWeek {

        /**
         * Maps a bit index to its Calendar constant for looking up weekday names.
         */
        private final static int[] dayOrder = {Calendar.MONDAY,
            Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

        // 第 i 位表示 dayOrder[i] 这一天是否设置了闹钟
        private int bits;

        public DaysOfWeek(int bits) {
            this.bits = bits;
        }

        private boolean isDaySet(int day) {
            // day : 0 为周一，6 为周日
            return ((bits & (1 << day)) > 0);
        }

        public boolean[] toBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isDaySet(i);
            }
            return ret;
        }

        public int getBits() {
            return bits;
        }

        /**
         * 获取calendar的日期到下个闹钟的日期的天数
         */
        public int getNextDayOffset(Calendar calendar) {

            // No days selected means a one-shot alarm; -1 tells callers not to shift the date.
            if (bits == 0) {
                return -1;
            }
            // 将 DAY_OF_WEEK 转换为以周一为 0 的索引
            int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Calendar counts Sunday as 1 and Saturday as 7, so (x+5)%7 gives Monday 0 and Sunday
            // 6. The loop returns the first selected day at or after today: on a Wednesday (2)
            // with 0x60, offset 3 reaches Saturday (5), and a selected today gives 0.
            for (int offset = 0; offset < 7; offset++) {
                if (isDaySet((day + offset) % 7)) {
                    return offset;
                }
            }
            // Reached only if no bit among 0 to 6 is set.
            return 7;
        }

        public boolean isRepeating() {
            return bits != 0;
        }

        public void setDay(int day, boolean set) {
            if (set) {
                bits = bits | (1 << day);
            } else {
                bits = bits & ~(1 << day);
            }
        }

        public String getDescription(Context context, boolean showNever) {
            StringBuilder ret = new StringBuilder();
            // The four exact masks get fixed phrases; any other combination is spelled out day by
            // day.
            if (bits == DAYS_OF_WEEK_NO_DAY) {
                return showNever ? context.getText(R.string.never).toString() : "";
            }
            if (bits == DAYS_OF_WEEK_EVERYDAY) {
                return context.getText(R.string.every_day).toString();
            }
            if (bits == DAYS_OF_WEEK_WORKING_DAY) {
                return context.getText(R.string.working_day).toString();
            }
            if (bits == DAYS_OF_WEEK_WEEKEND) {
                return context.getText(R.string.weekend).toString();
            }

            // count selected days
            int dayCount = 0;
            int bits2 = bits;
            // Counts set bits to decide between short and full names and how many separators to
            // add.
            while (bits2 > 0) {
                dayCount = dayCount + (bits2 & 1);
                bits2 = bits2 >> 1;
            }

            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] dayLables = (dayCount > 1)
                                     ? dfs.getShortWeekdays()
                                     : dfs.getWeekdays();
            // starting with Monday
            for (int i = 0; i < 7; i++) {
                if ((bits & (1 << i)) != 0) {
                    // DateFormatSymbols weekday arrays are indexed by Calendar day constants,
                    // hence the dayOrder lookup.
                    ret.append(dayLables[dayOrder[i]]);
                    dayCount -= 1;
                    // The separator is added only while days remain, so none trails the last name.
                    if (dayCount > 0) {
                        ret.append(context.getText(R.string.day_concat));
                    }
                }
            }
            String result = ret.toString();
            // Every occurrence of the week resource text is replaced with the week_zhou resource
            // text.
            result = result.replace(context.getString(R.string.week),
                    context.getString(R.string.week_zhou));
            return result;
        }
    }

    /**
     * Defaults for a new alarm: id -1, the current hour and minute, and repeat on weekdays, or on
     * the weekend when today is Saturday or Sunday; enabled stays false and time 0.
     */
    public AlarmClockData() {
        // id 为 -1 表示尚未保存
        id = -1;
        // 默认为当前时间
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);

        vibrate = false;
        int week = c.get(Calendar.DAY_OF_WEEK);
        MJLogger.logDebug(TAG, "week =" + week);
        if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {
            daysOfWeek = new DaysOfWeek(DAYS_OF_WEEK_WEEKEND);
        } else {
            daysOfWeek = new DaysOfWeek(DAYS_OF_WEEK_WORKING_DAY);
        }

        label = "";
        AlarmAlertActivity = "";
        AlarmAlertFullScreenActivity = "";

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(hour);
        dest.writeInt(minutes);
        dest.writeInt(daysOfWeek.getBits());
        dest.writeLong(time);
        dest.writeInt(vibrate ? 1 : 0);
        dest.writeString(label);
        dest.writeString(AlarmAlertActivity);
        dest.writeString(AlarmAlertFullScreenActivity);
    }

    public static final Parcelable.Creator<AlarmClockData> CREATOR = new Parcelable.Creator<AlarmClockData>() {
        public AlarmClockData createFromParcel(Parcel p) {
            return new AlarmClockData(p);
        }

        public AlarmClockData[] newArray(int size) {
            return new AlarmClockData[size];
        }
    };

    public AlarmClockData(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        vibrate = p.readInt() == 1;
        label = p.readString();
        AlarmAlertActivity = p.readString();
        AlarmAlertFullScreenActivity = p.readString();

    }
}
