/*
 * Stores alarms through a content provider and keeps one system alarm pointed at the earliest
 * enabled alarm. Add, update, delete and enable each write the provider first and then call
 * refreshSystemAlert. That call scans enabled rows with getNextAlarm, disables expired one-shot
 * alarms, then schedules the winner or cancels the pending alert. Scheduled and cancelled
 * PendingIntents share action, package, class and request code, so they match. Next times come
 * from computeAlarmCalendar, recalculated from hour, minute and repeat days.
 */
package com.dradenix.alarm.clock;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.dradenix.alarm.MJAlarmManager;
import com.dradenix.alarm.R;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Helper to load the list of alarms */
public class AlarmClockManager {

    /**
     * The new row id is parsed from the returned URI and written back into alarmClock; the
     * returned time is recomputed, while the stored alarmtime is alarmClock.time as passed in.
     */
    public static long addAlarmClock(Context context, AlarmClockData alarmClock) {
        ContentValues values = buildContentValues(alarmClock);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(AlarmClockColumns.getContentUri(context), values);

        alarmClock.id = (int) ContentUris.parseId(uri);

        long timeInMillis = getAlarmTimeInMillis(alarmClock);
        MJLogger.logDebug(TAG, "addAlarmClock");
        refreshSystemAlert(context);
        return timeInMillis;
    }

    /**
     * Ignores alarmClock.time and derives the next occurrence from hour, minutes and days on every
     * call.
     */
    public static long getAlarmTimeInMillis(AlarmClockData alarmClock) {
        return computeAlarmCalendar(alarmClock.hour, alarmClock.minutes, alarmClock.daysOfWeek)
                .getTimeInMillis();
    }

    /** Returns a Calendar set to the next occurrence of hour:minute on a selected day */
    public static Calendar computeAlarmCalendar(int hour, int minute, AlarmClockData.DaysOfWeek daysOfWeek) {

        Calendar expectedAlarmCalendar = Calendar.getInstance();
        // 当前时间
        expectedAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
        int currentHour = expectedAlarmCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = expectedAlarmCalendar.get(Calendar.MINUTE);

        // A time at or before the current minute counts as passed and moves to tomorrow: at 08:30,
        // alarms for 08:30 or 07:00 both land on tomorrow.
        if ((hour < currentHour) || ((hour == currentHour) && (minute <= currentMinute))) {
            expectedAlarmCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        expectedAlarmCalendar.set(Calendar.HOUR_OF_DAY, hour);
        expectedAlarmCalendar.set(Calendar.MINUTE, minute);
        expectedAlarmCalendar.set(Calendar.SECOND, 0);
        expectedAlarmCalendar.set(Calendar.MILLISECOND, 0);
        // 推迟到下一个设置了闹钟的日期
        final int offset = daysOfWeek.getNextDayOffset(expectedAlarmCalendar);
        // The offset is measured from the candidate day. At Friday 22:00 a weekday alarm for 07:00
        // first becomes Saturday 07:00; Saturday's index 5 gives offset 2, so the result is Monday
        // 07:00. Offset 0 keeps the candidate, and -1 leaves a one-shot alarm on it.
        if (offset > 0) {
            // Adding to DAY_OF_WEEK moves by whole days, rolling into the next week or month as
            // needed.
            expectedAlarmCalendar.add(Calendar.DAY_OF_WEEK, offset);
        }
        return expectedAlarmCalendar;
    }

    /** Does all the work of building the ContentValues for the update */
    private static ContentValues buildContentValues(AlarmClockData alarm) {
        // Keys name the provider columns; vibrate is put as a boolean while enabled is put as 0 or
        // 1.
        ContentValues values = new ContentValues(9);
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("alarmtime", alarm.time);
        values.put("daysofweek", alarm.daysOfWeek.getBits());
        values.put("vibrate", alarm.vibrate);
        values.put("message", alarm.label);
        values.put("alert", alarm.AlarmAlertActivity);
        values.put("alert_full", alarm.AlarmAlertFullScreenActivity);
        return values;
    }

    public static void deleteAlarmClock(final Context context, final int alarm_id) {
        // -1 marks an alarm never stored, so there is no row to delete and no refresh.
        if (alarm_id == -1) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(ContentUris.withAppendedId(AlarmClockColumns.getContentUri(context), alarm_id),
                "", null);
        MJLogger.logDebug(TAG, "deleteAlarmClock");
        refreshSystemAlert(context);
    }

    /**
     * The intent matches the one in scheduleAlertInSystem in action, package, class and request
     * code 0; extras are ignored when PendingIntents are compared, so this cancels the scheduled
     * alert.
     */
    private static void cancelAlertInSystem(Context context) {
        Intent intent = new Intent("com.dradenix.mjweather.ALARM_CLOCK_ALERT");
        intent.setPackage(context.getPackageName());
        intent.setClass(context.getApplicationContext(), AlarmClockService.class);
        PendingIntent mPendingIntent = PendingIntent.getService(context, 0, intent, 0);
        MJAlarmManager.cancelAlarm(context, mPendingIntent);
    }

    public static void enableAlarmClock(final Context context, final int alarm_id, boolean enabled) {
        setAlarmEnabledById(context, alarm_id, enabled);
        MJLogger.logDebug(TAG, "enableAlarmClock");
        refreshSystemAlert(context);

    }

    /**
     * A missing row makes getAlarmClockById return null, which updateEnabled treats as a no-op.
     */
    private static void setAlarmEnabledById(Context context, final int alarmId, boolean enabled) {
        AlarmClockData alarm = getAlarmClockById(context, alarmId);
        updateEnabled(context, alarm, enabled);
    }

    /**
     * 设置单个闹钟是否启用
     */
    private static void updateEnabled(Context context, AlarmClockData alarm, boolean enabled) {
        if (alarm == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(2);
        values.put("enabled", enabled ? 1 : 0);
        // If we are enabling the alarm, calculate alarm time since the time
        // value in Alarm may be old.
        if (enabled) {
            long time = getAlarmTimeInMillis(alarm);
            values.put("alarmtime", time);
        }
        // Disabling leaves the stored alarmtime unchanged.
        resolver.update(ContentUris.withAppendedId(AlarmClockColumns.getContentUri(context), alarm.id), values,
                null, null);
    }

    /**
     * 通过系统AlarmManager设置闹钟
     */
    private static void scheduleAlertInSystem(Context context, AlarmClockData alarm,
                                              long atTimeInMillis) {
        // Every alert uses the same intent and request code, so scheduling replaces any earlier
        // one, and FLAG_UPDATE_CURRENT swaps in the new extras.
        Intent intent = new Intent("com.dradenix.mjweather.ALARM_CLOCK_ALERT");
        intent.setPackage(context.getPackageName());
        intent.setClass(context.getApplicationContext(), AlarmClockService.class);
        // The alarm travels as marshalled Parcel bytes under intent.extra.alarm_raw, so the
        // receiver has to unmarshall them and rebuild the object with the Parcel constructor.
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra("intent.extra.alarm_raw", out.marshall());
        PendingIntent mPendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Passing true takes the clock path, so on API 21 and later setAlarmClock is used and the
        // trigger type is not consulted.
        MJAlarmManager.setAlarmInternal(context,
                MJAlarmManager.TriggerType.TRIGGER_TYPE_WAKEUP_CURRENT_TIME_MILLIS,
                atTimeInMillis, mPendingIntent, true);
        // Recycled only after marshall has copied the bytes into the intent.
        out.recycle();
    }

    public static String getRemainingTimeText(Context context, long alarmtime) {
        StringBuilder builder = new StringBuilder();
        // Example: 26 h 30 min ahead gives hours 26, minutes 30, days 1, then hours 2; days is
        // non-zero, so only the day part and tail appear. With 0 days, hours and minutes show, and
        // when both are zero the less-than-a-minute text is used.
        long diff_time = alarmtime - System.currentTimeMillis();
        long hours = (diff_time / (60 * 60 * 1000)); // 小时
        long minutes = ((diff_time / (60 * 1000)) % 60); // 分钟
        long days = hours / 24; // 天数 除以 24
        hours = hours % 24; // 剩几小时除以24
        MJLogger.logDebug(TAG, "hours =" + hours);
        MJLogger.logDebug(TAG, "minutes =" + minutes);
        MJLogger.logDebug(TAG, "days =" + days);
        String day_str = days == 0 ? "" : (int) days + context.getString(R.string.day);
        String minute_str = minutes == 0 ? "" : (int) minutes + context.getString(R.string.minute);
        String hour_str = hours == 0 ? "" : (int) hours + context.getString(R.string.hour);
        if (TextUtils.isEmpty(day_str.trim())) {
            if (TextUtils.isEmpty(hour_str) && TextUtils.isEmpty(minute_str)) {
                builder.append(context.getString(R.string.alarm_remainder_less_than_one_minute));
            } else {
                builder.append(hour_str);
                builder.append(minute_str);
                builder.append(context.getString(R.string.alarm_remainder_time_tail));
            }
        } else {
            builder.append(day_str);
            builder.append(context.getString(R.string.alarm_remainder_time_tail));
        }
        return builder.toString();
    }

    private static final String TAG = "AlarmClockManager";

    /**
     * Loads an alarm from the database.
     */
    public static AlarmClockData getAlarmClockById(Context context, int alarmId) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(AlarmClockColumns.getContentUri(context), alarmId);
            // QUERY_COLUMNS must list columns in the order the AlarmClockData cursor constructor
            // reads them.
            cursor = resolver.query(uri, AlarmClockColumns.QUERY_COLUMNS, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new AlarmClockData(cursor);
            }
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取下一个将要响起的已启用闹钟，已过期的一次性闹钟会被禁用
     */
    public synchronized static AlarmClockData getNextAlarm(Context context) {
        // Repeating alarms get a fresh time; one-shot alarms keep their stored time and, once it
        // is past, are disabled in the provider and skipped. The smallest time wins, the first row
        // on a tie. No rows or any exception give null, which makes refreshSystemAlert cancel the
        // alert.
        String selection = "enabled=1";
        AlarmClockData result = null;
        long minTime = Long.MAX_VALUE;
        long now = System.currentTimeMillis();
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(AlarmClockColumns.getContentUri(context),
                    AlarmClockColumns.QUERY_COLUMNS, selection, null, null);
            if (cur == null || !cur.moveToFirst()) {
                return null;
            }
            do {
                AlarmClockData alarm = new AlarmClockData(cur);
                // 重复闹钟重新计算下次响铃时间
                if (alarm.daysOfWeek.isRepeating()) {
                    alarm.time = getAlarmTimeInMillis(alarm);
                } else {
                    if (alarm.time < now) {
                        updateEnabled(context, alarm, false);
                        continue;
                    }
                }
                if (alarm.time < minTime) {
                    minTime = alarm.time;
                    result = alarm;
                }
            } while (cur.moveToNext());
            return result;
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

    }

    /**
     * Needs to run after each change to stored alarms, since only this keeps the single system
     * alert on the earliest enabled alarm.
     */
    public static void refreshSystemAlert(Context context) {
        AlarmClockData alarm = getNextAlarm(context);
        if (alarm != null) {
            MJLogger.logDebug(TAG, "enableAlertInSystem, alarm.id = " + alarm.id);
            scheduleAlertInSystem(context, alarm, alarm.time);
        } else {
            MJLogger.logDebug(TAG, "disableAlertInSystem");
            cancelAlertInSystem(context);
        }
    }

    public static long updateAlarmClock(Context context, AlarmClockData alarm) {
        // Overwrites every column of the row with alarm.id; the returned time is freshly computed
        // as in addAlarmClock.
        ContentValues values = buildContentValues(alarm);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(ContentUris.withAppendedId(AlarmClockColumns.getContentUri(context), alarm.id), values,
                null, null);
        long timeInMillis = getAlarmTimeInMillis(alarm);
        MJLogger.logDebug(TAG, "setAlarm");
        refreshSystemAlert(context);
        return timeInMillis;
    }

    /**
     * 获得所有闹钟
     */
    public static List<AlarmClockData> getAllAlarmClocks(Context context) {
        if (context == null) {
            return null;
        }
        // Locks on the TAG string constant, which serializes callers of this method only;
        // getNextAlarm locks the class instead. A null context, null cursor or failure gives null,
        // and no rows give an empty list, sorted by hour then minutes.
        synchronized (TAG) {
            Cursor cursor = null;
            List<AlarmClockData> mAlarmList = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(AlarmClockColumns.getContentUri(context), AlarmClockColumns.QUERY_COLUMNS,
                        null, null, "hour, minutes ASC");
                if (cursor == null) {
                    return null;
                }
                mAlarmList = new ArrayList<AlarmClockData>(cursor.getCount());
                while (cursor.moveToNext()) {
                    AlarmClockData alarm = new AlarmClockData(cursor);
                    mAlarmList.add(alarm);
                }
                return mAlarmList;
            } catch (Exception e) {
                MJLogger.logException("getAllAlarmClocks query failed", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }
    }
}
