/*
 * Exercises the push path end to end under Robolectric. A JSON payload is handed to MJPushService
 * as the push SDK would hand it, that service starts MJPushIntentService, and the notification it
 * posts is followed through its content intent to the welcome, launcher and home activities and on
 * to the page it opens. Other tests flip switches and a time picker on the message-settings screen
 * and check what SettingNotificationPrefer stores. The last test runs PushInfoSynchronous against
 * StubServer. SettingNotificationPrefer is a process-wide instance, so setUp clears its cached
 * field and tearDown restores the disaster-remind flag and removes city 201.
 */
package com.dradenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.LauncherActivity;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.WelcomeActivity;
import com.dradenix.mjweather.alert.WeatherAlertActivity;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.stub.StubServer;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A message the push service delivers reaches its push type and shows its notification; a type
 * whose setting is off is dropped; the terminal's push settings are synced with the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The Robolectric application: the target of the service intents and the owner of the
     * notification manager that the tests read.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the settings object outlives the test, with the push city that an earlier test left: a new one on this test's preferences
        java.lang.reflect.Field settings = SettingNotificationPrefer.class.getDeclaredField("instance");
        // The field is private, so it has to be made accessible before it can be written.
        settings.setAccessible(true);
        // The receiver is null because the field is static. This drops the instance an earlier
        // test cached there.
        settings.set(null, null);
    }

    @After
    public void tearDown() {
        // Removes city 201, which the sync test adds. The area is looked up by id first because
        // deleteArea is given the area itself.
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
        // the settings object outlives the test
        SettingNotificationPrefer.getInstance().setFlag(SettingNotificationPrefer.KeyConstant.PREF_KEY_MN_DISASTER_REMIND, true);
    }

    /** As the push SDK does: its service gets the payload and hands it to the app's receiver service. */
    private void deliver(String json) {
        // The payload is passed as UTF-8 bytes, so the Chinese title and text survive the trip
        // through the intent extra.
        Intent message = new Intent(app, MJPushService.class)
                .putExtra("payload", json.getBytes(StandardCharsets.UTF_8)).putExtra("messageId", "m1");
        // Flags 0 and start id 1 run onStartCommand once, as a single delivery would.
        Robolectric.buildService(MJPushService.class, message).create().startCommand(0, 1);
        Intent toReceiver;
        // Each getNextStartedService call removes the intent it returns, so the loop ends when the
        // queue is empty. Only the receiver service is run; any other started service is skipped.
        while ((toReceiver = shadowOf(app).getNextStartedService()) != null) {
            if (MJPushIntentService.class.getName().equals(toReceiver.getComponent().getClassName())) {
                Robolectric.buildService(MJPushIntentService.class, toReceiver).create().startCommand(0, 2);
            }
        }
    }

    private List<Notification> posted() {
        // Every notification posted through the system NotificationManager during this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aDeliveredMessageShowsItsNotificationThatOpensTheAppForItsCity() {
        // City id 201 here is the value asserted on the content intent's bundle below.
        deliver("{\"name\":\"weather_aqi\",\"pid\":\"11\",\"title\":\"空气质量\",\"alert\":\"广州 轻度污染\",\"cityid\":\"201\"}");

        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        Notification n = notifications.get(0);
        assertEquals("空气质量", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("广州 轻度污染", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent recovers the Intent the PendingIntent was built from, so its extras can
        // be read without firing it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("weather_aqi", open.getStringExtra("push_type"));
        assertEquals("201", open.getBundleExtra("bundle").getString("notifyication_city_id"));
    }

    @Test
    public void aTappedAlertPushOpensTheAlertPageOnceTheHomeScreensSplashEnds() {
        // a returning user: the agreement and the tutorial are behind
        new DefaultPrefer().setTutorialAgreeShown();
        new UserGuidePrefence().setBoolean(UserGuidePrefence.KeyConstant.TUTORIAL_SHOW, true);
        deliver("{\"name\":\"weather_alert\",\"pid\":\"14\",\"title\":\"高温黄色预警\",\"alert\":\"北京\",\"cityid\":\"101\",\"icon\":\"13\"}");

        Intent tapped = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        // Each step of the launch chain is built from the intent the previous activity started:
        // welcome, then launcher, then the home screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tapped).setup().get();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Runs the work the launcher posted before its started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers a permission change to the home screen. The alert page is looked for only after
        // this.
        home.processPermission(new PermissionChangeEvent(null));

        Intent page;
        // The home screen may start other activities first, so the loop skips them until the alert
        // page's intent comes up.
        do {
            page = shadowOf(home).getNextStartedActivity();
        } while (!WeatherAlertActivity.class.getName().equals(page.getComponent().getClassName()));
        // The intent for the page carries the payload's cityid and icon, and where is set to
        // "push".
        assertEquals("push", page.getStringExtra("where"));
        assertEquals("101", page.getStringExtra("cityid"));
        assertEquals("13", page.getStringExtra("alert_icon"));
    }

    @Test
    public void aPushTappedWhileTheHomeScreenIsOpenOpensItsPageThere() {
        new DefaultPrefer().setTutorialAgreeShown();
        // Unlike the previous test, the home screen is already open before the push arrives.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().processPermission(new PermissionChangeEvent(null));
        deliver("{\"name\":\"weather_alert\",\"pid\":\"15\",\"title\":\"暴雨预警\",\"alert\":\"广州\",\"cityid\":\"201\",\"icon\":\"11\"}");

        // the tapped notification's welcome starts on top of the running task, so it is not its root
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(posted().get(0).contentIntent).getSavedIntent());
        // Set on the instance before setup runs its lifecycle, so the flag is in place when the
        // activity starts.
        shadowOf(welcome.get()).setIsTaskRoot(false);
        welcome.setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The welcome screen forwards to the home screen rather than opening the alert page
        // itself.
        Intent toHome = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        // the home screen is singleTask: the open one gets the intent
        home.newIntent(toHome);

        Intent page;
        do {
            page = shadowOf(home.get()).getNextStartedActivity();
        } while (!WeatherAlertActivity.class.getName().equals(page.getComponent().getClassName()));
        assertEquals("201", page.getStringExtra("cityid"));
        assertEquals("11", page.getStringExtra("alert_icon"));
    }

    @Test
    public void aDynamicPageTheServiceGetsOpensInThePushDynamicActivity() {
        // A message carrying only a url extra and no payload.
        Intent message = new Intent(app, MJPushService.class).putExtra("url", "https://m.weather.example/page/7");
        Robolectric.buildService(MJPushService.class, message).create().startCommand(0, 1);
        // The service starts the dynamic-page activity itself, so the intent sits on the
        // application's started-activity queue.
        Intent dynamic = shadowOf(app).getNextStartedActivity();
        assertEquals(MJPushDynamicActivity.class.getName(), dynamic.getComponent().getClassName());

        MJPushDynamicActivity page = Robolectric.buildActivity(MJPushDynamicActivity.class, dynamic).create().get();
        // The activity finishes at once and starts a further activity whose data is the url it was
        // given.
        assertTrue(page.isFinishing());
        assertEquals("https://m.weather.example/page/7", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAlertWithAlertsSwitchedOffOrAnyMessageWithPushOffIsDropped() {
        // the alerts' switch of the message settings, on by default
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).setData(Uri.parse("setting_item_message"))).setup().get();
        // Lets the fragment commit, so the preference page can be found in fl_container.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_container);
        // Looked up by its preference key and cast to the app's switch preference type.
        MJPreferenceWithSwitchButton alerts = (MJPreferenceWithSwitchButton) page.findPreference("pref_key_mn_disaster_remind");
        assertTrue(alerts.isChecked());
        // Flipping the switch on the page writes through to SettingNotificationPrefer, which the
        // next line reads.
        alerts.setChecked(false);
        assertFalse(SettingNotificationPrefer.getInstance().isDisasterRemind());
        deliver("{\"name\":\"weather_alert\",\"pid\":\"12\",\"title\":\"暴雨预警\",\"alert\":\"广州\",\"cityid\":\"201\"}");
        // With disaster reminders off, the alert payload posts nothing.
        assertEquals(0, posted().size());

        // With push stopped, even an air-quality message, which the first test showed being
        // posted, is now dropped.
        MJPushManager.stopPush();
        deliver("{\"name\":\"weather_aqi\",\"pid\":\"13\",\"title\":\"空气质量\",\"alert\":\"广州\",\"cityid\":\"201\"}");
        assertEquals(0, posted().size());
    }

    /** New messages switched off hide the reminder groups but not their own switch, and on bring them back. */
    @Test
    public void newMessagesSwitchedOffHideTheGroupsButNotTheirOwnSwitch() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).setData(Uri.parse("setting_item_message"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_container);
        Preference newMessage = page.findPreference("pref_key_mn_new_message");
        // Calls the page's change listener directly with false, as a toggle would, without going
        // through the widget.
        newMessage.getOnPreferenceChangeListener().onPreferenceChange(newMessage, false);
        // The rain reminder preference leaves the page, while the new-message preference stays the
        // very same object.
        assertNull(page.findPreference("pref_key_mn_rain_remind"));
        assertSame(newMessage, page.findPreference("pref_key_mn_new_message"));

        newMessage.getOnPreferenceChangeListener().onPreferenceChange(newMessage, true);
        // Passing true puts the rain reminder preference back on the page.
        assertNotNull(page.findPreference("pref_key_mn_rain_remind"));
    }

    /** Turkish upper-cases a key's i as İ; a switch's setting is still found and stored. */
    @Test
    public void aSwitchFlippedUnderTheTurkishLanguageIsStillStored() {
        // The default locale is JVM-wide, so the previous one is kept here and restored in finally
        // even when an assertion fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                    new Intent(app, SettingActivity.class).setData(Uri.parse("setting_item_message"))).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_container);
            ((MJPreferenceWithSwitchButton) page.findPreference("pref_key_mn_disaster_remind")).setChecked(false);
            assertFalse(SettingNotificationPrefer.getInstance().isDisasterRemind());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The weather alert's time picker opens at the time set before, so confirming it keeps that time. */
    @Test
    public void confirmingTheAlertTimePickerKeepsTheStoredTime() {
        SettingNotificationPrefer prefer = SettingNotificationPrefer.getInstance();
        // not the current time, which a fresh alarm starts at
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        prefer.setMorningHour(hour);
        prefer.setMorningMinute(5);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).setData(Uri.parse("setting_weather_alert"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_container);
        Preference morning = page.findPreference("pref_key_mn_morning_alert");
        // Clicking the preference opens the time-picker dialog. Its positive button is then
        // clicked with nothing changed.
        morning.getOnPreferenceClickListener().onPreferenceClick(morning);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDefaultPositive).performClick();

        // Had the picker opened at the current time, confirming would have stored an hour 12 away
        // from the one set above.
        assertEquals(hour, prefer.getMorningHour());
        assertEquals(5, prefer.getMorningMinute());
    }

    @Test
    public void theTerminalsPushSettingsAreSyncedForTheFirstCity() throws Exception {
        // Grants the network permissions so the sync can send its request.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Started before the sync sends its request.
        StubServer.start();
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        // This becomes the first city, whose id the sync is expected to store as the push city.
        // tearDown deletes it.
        MJAreaManager.addAreaAndSave(city);
        SettingNotificationPrefer prefer = SettingNotificationPrefer.getInstance();

        new PushInfoSynchronous().syncAllPushInfo();
        // Calendar.DATE is the day of the month, which getLastUpTime is expected to hold after a
        // sync.
        int today = Calendar.getInstance().get(Calendar.DATE);
        // The sync completes asynchronously. The loop polls every 10 ms, up to 500 times (about
        // five seconds), and idles the main looper so posted callbacks can run.
        for (int i = 0; i < 500 && prefer.getLastUpTime() != today; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(today, prefer.getLastUpTime());
        assertEquals(201, prefer.getPushCity().cityId);
        // The client id the push SDK reports must be the one saved in ProcessPrefer.
        assertEquals(PushManager.getInstance().getClientid(app), new com.dradenix.preferences.ProcessPrefer().getClientId());
    }
}
