/*
 * Checks how MojiReceiver handles BOOT_COMPLETED under Robolectric. An enabled alarm clock whose
 * system alarm was cancelled must be scheduled again. NotifyService starts are counted from the
 * shadow application's queue of started services. boot sends the broadcast straight to the
 * receiver and idles the main looper so it runs. notifyStarts drains the queue, so each call
 * counts only the starts since the previous call. The @After method restores the
 * weather-notification switch for later tests.
 */
package com.dradenix.mjweather.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dradenix.alarm.clock.AlarmClockData;
import com.dradenix.alarm.clock.AlarmClockManager;
import com.dradenix.notify.NotifyPreference;
import com.dradenix.notify.NotifyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a reboot the weather notification and the voice alarm come back; a switched-off notification stays off. */
@RunWith(RobolectricTestRunner.class)
public class MojiReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void switchTheNotificationBackOn() {
        // the preference object outlives the test
        NotifyPreference.getInstance(app).setNotifyWeatherSwitch(true);
    }

    private void boot() {
        // The component makes the broadcast explicit, so it goes straight to MojiReceiver; idling
        // the main looper then delivers it before the test checks anything.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, MojiReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int notifyStarts() {
        int count = 0;
        Intent started;
        // getNextStartedService removes each intent it returns, so the loop empties the queue;
        // services other than NotifyService are dropped without being counted.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (NotifyService.class.getName().equals(started.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aRebootBringsBackTheNotificationAndTheAlarm() {
        AlarmClockData alarm = new AlarmClockData();
        alarm.enabled = true;
        AlarmClockManager.addAlarmClock(app, alarm);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancels the system alarm that addAlarmClock scheduled, so any alarm seen after boot must
        // come from the receiver.
        alarms.cancel(alarms.getNextAlarmClock().getShowIntent());
        assertNull(alarms.getNextAlarmClock());
        // Drains the starts made while the alarm was added, so the next count sees only those of
        // the boot.
        notifyStarts();

        boot();
        assertNotNull(alarms.getNextAlarmClock());
        // once for any broadcast, once more because the notification is on
        assertEquals(2, notifyStarts());

        NotifyPreference.getInstance(app).setNotifyWeatherSwitch(false);
        // The second boot follows the switch being turned off, and the count must drop from 2 to
        // 0.
        boot();
        assertEquals(0, notifyStarts());
    }
}
