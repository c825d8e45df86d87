/*
 * Tests AlarmClockManager's choice of the next ring time, and what AlarmClockService does when an
 * alarm fires. computeAlarmCalendar is checked directly, both for a day mask and for an empty
 * mask. The service tests save an alarm through addAlarmClock and hand the service the alarm's
 * parcel bytes in an intent, as an alert would. They then read the stored alarm back by id and
 * check which activity was started.
 */
package com.dradenix.alarm.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** When an alarm rings next, and what the alarm service does with a one-shot or a late alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNextRingIsOnTheNextChosenDayOrWithinADayWithoutDays() {
        // Taken before the calls, so every computed ring must fall strictly after it.
        long now = System.currentTimeMillis();
        // Monday only (bit 0)
        Calendar monday = AlarmClockManager.computeAlarmCalendar(7, 15, new AlarmClockData.DaysOfWeek(1));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, monday.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, monday.get(Calendar.MINUTE));
        // A ring on a chosen weekday comes at most seven days ahead.
        assertTrue(monday.getTimeInMillis() > now && monday.getTimeInMillis() <= now + 7 * 86400000L);

        // An empty day mask means a single ring within the next 24 hours (86400000 ms).
        Calendar once = AlarmClockManager.computeAlarmCalendar(7, 15, new AlarmClockData.DaysOfWeek(0));
        assertTrue(once.getTimeInMillis() > now && once.getTimeInMillis() <= now + 86400000L);
    }

    /**
     * Flattens the alarm into Parcel bytes under the extra key intent.extra.alarm_raw; the parcel
     * is recycled once marshall has copied its contents out.
     */
    private Intent fired(AlarmClockData alarm) {
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        Intent intent = new Intent(AlarmClockService.ALARM_CLOCK_ALERT).setClass(app, AlarmClockService.class)
                .putExtra("intent.extra.alarm_raw", out.marshall());
        out.recycle();
        return intent;
    }

    /**
     * The time is set after addAlarmClock, so only the intent carries it. A mask of 0x1f sets bits
     * 0 to 4, which is Monday to Friday when bit 0 is Monday.
     */
    private AlarmClockData saved(boolean repeating, long time) {
        AlarmClockData alarm = new AlarmClockData();
        alarm.enabled = true;
        alarm.daysOfWeek = new AlarmClockData.DaysOfWeek(repeating ? 0x1f : 0);
        alarm.AlarmAlertActivity = "com.dradenix.mjweather.voice.AlarmAlertActivity";
        AlarmClockManager.addAlarmClock(app, alarm);
        alarm.time = time;
        return alarm;
    }

    @Test
    public void aOneShotAlarmIsSwitchedOffWhenItRingsAndALateOneDoesNotRing() {
        AlarmClockData once = saved(false, System.currentTimeMillis());
        // The start id 1 (and 2 below) marks each command to the service as a separate start.
        Robolectric.buildService(AlarmClockService.class, fired(once)).create().startCommand(0, 1);
        // Read back from the store, so this checks the saved record rather than the object held in
        // the test.
        assertFalse(AlarmClockManager.getAlarmClockById(app, once.id).enabled);
        assertEquals("com.dradenix.mjweather.voice.AlarmAlertActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // more than half an hour late: only the next ring is scheduled
        AlarmClockData late = saved(true, System.currentTimeMillis() - 31 * 60 * 1000L);
        Robolectric.buildService(AlarmClockService.class, fired(late)).create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AlarmClockManager.getAlarmClockById(app, late.id).enabled);
    }

    @Test
    public void aOneShotAlarmSwitchedOnIsTheNextToRing() {
        AlarmClockData once = new AlarmClockData();
        once.hour = 7;
        once.minutes = 15;
        once.daysOfWeek = new AlarmClockData.DaysOfWeek(0);
        once.AlarmAlertActivity = "com.dradenix.mjweather.voice.AlarmAlertActivity";
        AlarmClockManager.addAlarmClock(app, once);

        // switched on in the alarm list
        AlarmClockManager.enableAlarmClock(app, once.id, true);
        // The id match shows that enabling the alarm made it the next one to ring, with a computed
        // time in the future.
        AlarmClockData next = AlarmClockManager.getNextAlarm(app);
        assertEquals(once.id, next.id);
        assertTrue(next.time > System.currentTimeMillis());
        assertTrue(AlarmClockManager.getAlarmClockById(app, once.id).enabled);
    }
}
