/*
 * Checks that the weather notification shows the saved city's weather and goes away when its
 * settings switch is turned off. setUp saves city 201 and fetches its weather synchronously from
 * the stub server, so the provider already holds data when NotifyService draws. Each test takes
 * the start intent that NotifyService.startNotify queued, runs the service with it and idles the
 * main looper. It then inflates the notification's RemoteViews and reads their visible texts in
 * layout order. tearDown removes the city and turns the switch back on, because the preference
 * object is shared across tests.
 */
package com.dradenix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The weather notification shows the current city's weather and goes when it is switched off in settings. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    /**
     * Robolectric's application for the current test; the service, the notification manager and
     * the preference are all reached through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The weather fetch in setUp goes through the network stack, so these permissions are
        // granted before any request is made.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        // Runs synchronously, so the city's weather is stored before the test body starts the
        // service; without it the notification would have no weather to show.
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
    }

    @After
    public void tearDown() {
        // Looks the area up again by id 201 rather than keeping the object built in setUp.
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
        // the preference object outlives the test
        NotifyPreference.getInstance(app).setNotifyWeatherSwitch(true);
    }

    /**
     * Reads notification id 1003 from the shadow NotificationManager; it returns null when nothing
     * is posted or the notification was cancelled, which the switch-off assertion relies on.
     */
    private Notification shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1003);
    }

    /**
     * Walks the view tree depth first, parent before children, and keeps only visible TextViews
     * with non-empty text, so index 0 is the first such text in layout order.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theNotificationShowsTheCitysWeatherAndGoesWhenSwitchedOff() {
        NotifyService.startNotify(app);
        // startNotify only queues a start intent, and other services may have been queued before
        // it, so intents are skipped until one names NotifyService; if none does,
        // getNextStartedService returns null and the loop fails with a NullPointerException.
        Intent start = shadowOf(app).getNextStartedService();
        while (!NotifyService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, using the intent
        // taken from the queue.
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        // Runs the work the service posted to the main looper, so the notification exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shown();
        List<String> shown = new ArrayList<>();
        // apply inflates the RemoteViews into real views so that texts() can walk them; the list's
        // contents are put in every assertion message.
        texts(n.contentView.apply(app, null), shown);
        assertEquals(shown.toString(), "广州", shown.get(0));
        assertEquals(shown.toString(), "31°C", shown.get(1));
        assertTrue(shown.toString(), shown.contains("雷阵雨"));

        // The intent's data selects which settings page the activity shows, and that page holds
        // the widget switch.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).setData(Uri.parse("setting_personality_widget"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings page is the PreferenceFragment placed in fl_container.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_container);
        ((MJPreferenceWithSwitchButton) page.findPreference("setting_personality_widget_switch")).setChecked(false);
        // Lets the work triggered by the switch change run before checking that the notification
        // is gone.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shown());
        assertTrue(!NotifyPreference.getInstance(app).isNotifyWeatherSwitch());
    }

    @Test
    public void aCityWithoutAirDataShowsItsWeatherAndWind() {
        // the city's weather came without an air quality reading
        WeatherProvider.getInstance().getWeather(MJAreaManager.getAreaByCityId(201)).mDetail.mAqi = null;
        NotifyService.startNotify(app);
        Intent start = shadowOf(app).getNextStartedService();
        while (!NotifyService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        // The same first two texts as the first test are expected, now followed by a wind text
        // instead of the air quality reading.
        texts(shown().contentView.apply(app, null), shown);
        assertEquals(shown.toString(), "广州", shown.get(0));
        assertEquals(shown.toString(), "31°C", shown.get(1));
        assertTrue(shown.toString(), shown.contains("南风"));
    }
}
