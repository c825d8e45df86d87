/*
 * Runs the voice alarm end to end under Robolectric, with StubServer answering network requests.
 * The main case follows one path: the settings list's first alarm starts at 8:30 with nothing
 * scheduled, its switch will not stay on until the install dialog fetches the voice clips, and
 * once on it yields an AlarmClockInfo. That alarm's show intent starts AlarmClockService, which
 * starts AlarmAlertActivity, which creates a MediaPlayer over the forecast clips it downloaded.
 * The other cases cover ticking a day in an expanded row, a switch flipped before the clips
 * arrive, and the screen-off handoff to the full-screen alert. Background work is awaited by
 * polling with short sleeps while idling the main looper.
 */
package com.dradenix.mjweather.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradenix.alarm.clock.AlarmClockManager;
import com.dradenix.alarm.clock.AlarmClockService;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.activity.SettingVoiceAlarmActivity;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The voice alarm: switching the default alarm on first fetches the voice clips from the stand-in,
 * then schedules it with the alarm manager; when it fires, the alarm service opens the alert
 * screen, which plays the city's spoken forecast from the clips the weather names; switched off,
 * nothing is scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAlarmTest {

    /**
     * Searches the view tree depth first for a TextView whose text equals text and returns that
     * view's performClick result. If a match has no click handler, false comes back and the search
     * goes on to the siblings. contentEquals compares characters, so styled text still matches.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theDailyAlarmIsScheduledAndOpensTheAlertWhenItFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();

        SettingVoiceAlarmActivity activity = Robolectric.buildActivity(SettingVoiceAlarmActivity.class).setup().get();
        // Runs the posted work so the list adapter holds the alarms before row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_voice_alarm);
        // A null convertView makes the adapter build a fresh row bound to the first alarm; the
        // switch taken from this row acts on that alarm for the rest of the test.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("8:30", ((TextView) row.findViewById(R.id.alarm_itme_textView_time)).getText().toString());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No alarm clock is registered yet, so the default alarm starts switched off.
        assertNull(alarms.getNextAlarmClock());

        // without the voice clips the switch asks to fetch them first
        ToggleButton alarmSwitch = row.findViewById(R.id.layout_alarm_switch);
        alarmSwitch.setChecked(true);
        // Without the clips, checking the switch is undone at once and a dialog asks to fetch them
        // instead.
        assertFalse(alarmSwitch.isChecked());
        assertNull(alarms.getNextAlarmClock());
        Dialog ask = ShadowDialog.getLatestDialog();
        clickText(ask.getWindow().getDecorView(), activity.getString(R.string.install_btn));
        File downloaded = new File(VoiceConstants.hasDownloadFile);
        // Polls for the download marker up to 500 times at 10 ms, about five seconds, idling the
        // looper so callbacks posted by the download can run.
        for (int i = 0; i < 500 && !downloaded.exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(VoiceConstants.voiceDir, "default/male/hour_zh_1.mp3").exists());

        // With the clips present, the same switch now stays on and registers the alarm.
        alarmSwitch.setChecked(true);
        AlarmManager.AlarmClockInfo next = alarms.getNextAlarmClock();
        assertNotNull(next);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerTime());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger lands on a weekday at 8:30, so the default alarm's repeat days leave out
        // Saturday and Sunday.
        assertTrue(at.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && at.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);

        // The intent saved in the show PendingIntent is the one the alarm delivers; starting the
        // service with it replays the alarm going off.
        Intent fired = shadowOf(next.getShowIntent()).getSavedIntent();
        Robolectric.buildService(AlarmClockService.class, fired).create().startCommand(0, 1);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());

        // the alert plays the forecast of the current city: the clips its weather names are fetched and played
        AreaInfo city = new AreaInfo();
        // The city is saved and its weather fetched synchronously before the alert opens, because
        // the alert speaks the current city's forecast.
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 60000 ms duration with no preparation delay, so players can
        // prepare and start; the create listener collects each player's shadow in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup();
        // Polls for up to about five seconds until the alert has created its first player.
        for (int i = 0; i < 500 && players.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever was posted after the player was created, before its state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String clips = new VoicePathManger().getGenderVoiceDir();
        // 广州's weather today: thunderstorm (icon 4), 33 to 26 degrees
        for (String clip : new String[]{"city_201.mp3", "weather_4.mp3", "temp_33.mp3", "temp_26.mp3", "bg_4.mp3"}) {
            // Each clip named by the weather must exist under the directory for the current voice
            // gender.
            assertTrue(clip, new File(clips, clip).exists());
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Removes city 201 so later tests do not find it among the saved areas.
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));

        // Switching off removes the registered alarm clock.
        alarmSwitch.setChecked(false);
        assertNull(alarms.getNextAlarmClock());
    }

    @Test
    public void aRowOpensToItsDaysAndADayTickedThereIsKept() {
        SettingVoiceAlarmActivity activity = Robolectric.buildActivity(SettingVoiceAlarmActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt(0) is the row the ListView actually laid out, not a detached adapter view, so
        // its clicks change what the list shows.
        View row = ((ListView) activity.findViewById(R.id.lv_voice_alarm)).getChildAt(0);
        row.findViewById(R.id.collapse_expand).performClick();
        // A second of looper time lets the expand animation finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.expand_area).getVisibility());

        ((CompoundButton) row.findViewById(R.id.alarm_set_radioButton6)).setChecked(true);
        // The sixth day button maps to index 5 of daysOfWeek's boolean array. The value is read
        // back from AlarmClockManager, so the tick was stored and not only shown.
        assertTrue(AlarmClockManager.getAllAlarmClocks(activity).get(0).daysOfWeek.toBooleanArray()[5]);
        row.findViewById(R.id.collapse_expand).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, row.findViewById(R.id.expand_area).getVisibility());
    }

    @Test
    public void anAlarmSwitchedOnBeforeTheClipsIsOnOnceTheyAreFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Deleting the marker makes the clips count as missing, so the switch has to go through
        // the install dialog.
        new File(VoiceConstants.hasDownloadFile).delete();

        SettingVoiceAlarmActivity activity = Robolectric.buildActivity(SettingVoiceAlarmActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_voice_alarm);
        ToggleButton alarmSwitch = list.getAdapter().getView(0, null, list).findViewById(R.id.layout_alarm_switch);
        // The switch is flipped only once, before any download; the alarm must end up registered
        // when the fetch finishes, with no second flip.
        alarmSwitch.setChecked(true);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.install_btn));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        try {
            // Polls for up to about five seconds for the alarm to appear.
            for (int i = 0; i < 500 && alarms.getNextAlarmClock() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(alarms.getNextAlarmClock());
        } finally {
            // the clips' mark outlives the test; the other cases start without the clips
            new File(VoiceConstants.hasDownloadFile).delete();
        }
    }

    /** The screen turned off while no keyguard comes up: after its few checks the full-screen alert still opens. */
    @Test
    public void theScreenGoingOffWithoutAKeyguardStillOpensTheFullScreenAlert() {
        // Built without an intent; the screen-off broadcast sent next is the only trigger for the
        // handoff.
        AlarmAlertActivity alert = Robolectric.buildActivity(AlarmAlertActivity.class).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Five seconds of looper time covers the delayed checks the alert makes after the screen
        // goes off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent full = shadowOf(alert).getNextStartedActivity();
        assertNotNull(full);
        assertEquals(AlarmAlertFullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The screen_off extra marks that the full-screen alert was opened because the screen went
        // off, and the original alert finishes.
        assertTrue(full.getBooleanExtra("screen_off", false));
        assertTrue(alert.isFinishing());
    }
}
