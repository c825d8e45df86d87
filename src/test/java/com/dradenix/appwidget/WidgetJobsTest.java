/*
 * Drives one 4x2 widget end to end under Robolectric. setUp saves a city and fetches its weather
 * from the stub server. The test sends the placement broadcast and polls until the drawn views
 * show the city. It then clicks the left hot area and follows the started service into
 * HotSpotService, then to the activity that service opens. ProviderUpdates replaces the
 * provider-wide update so that views pushed by the provider reach each widget through the main
 * looper, which is why every wait here idles that looper; tearDown removes the city so it does not
 * stay for later tests.
 */
package com.dradenix.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/** A placed widget draws the default city's weather into its views; a tap on a hot area opens what it is set to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.ProviderUpdates.class)
public class WidgetJobsTest {

    /**
     * Robolectric's widget manager leaves out the update by provider, which Android applies to each of its widgets;
     * the host applies each update on its own main thread, one after another, not on the app's thread that sends it.
     */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * Posting instead of applying in place means an update sent from a pool thread lands only
         * when a test idles the main looper; the posted call uses the by-ids overload, so it does
         * not come back into this method.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            new android.os.Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // the widgets take the saved skin's way of drawing, as a new process does; an earlier test may have switched it
        MJWidgetManager.getInstance().resetStrategy();
        com.dradenix.ScreenText.forgetCities();
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        // The city is saved and its weather fetched synchronously, so the weather is stored before
        // any widget is drawn from it.
        MJAreaManager.addAreaAndSave(city);
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
    }

    @After
    public void tearDown() {
        // Looks the city up again by its id and deletes it, so the shared store does not keep it
        // for other tests.
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order, skipping
     * empty texts so the list holds only words actually shown.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aPlacedWidgetDrawsTheCitysWeatherAndItsHotAreasOpenTheirPages() throws InterruptedException {
        // The shadow both creates the widget host view and returns what the widget currently
        // shows, after the latest applied update.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The layout given is only the starting view; the provider's RemoteViews replace it once
        // an update has been applied.
        int id = widgets.createWidget(CMojiWidget4x2.class, android.R.layout.simple_list_item_1);
        // as the launcher does when a widget is placed
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, CMojiWidget4x2.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Runs the broadcast's receiver on the main looper, which starts the drawing work.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        // the widgets are drawn on a pool thread
        for (int i = 0; i < 500 && !shown.contains("广州"); i++) {
            // Polls up to 500 rounds of 10 ms, about five seconds: each round idles the main
            // looper so posted updates apply, then rebuilds the text list from scratch because the
            // view may have been replaced.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            texts(widgets.getViewFor(id), shown);
        }
        // The list is the failure message, so a failing assertion prints everything that was
        // drawn.
        assertTrue(shown.toString(), shown.contains("广州"));
        assertTrue(shown.toString(), shown.contains("31°"));
        assertTrue(shown.toString(), shown.contains("雷阵雨"));

        // a tap on a hot area goes through the hot spot service to the widget, which opens its page
        widgets.getViewFor(id).findViewById(R.id.leftHotspot).performClick();
        // The click may start other services first, so started services are taken one by one until
        // one is addressed to HotSpotService; the loop expects such an intent to be queued.
        Intent tap = shadowOf(app).getNextStartedService();
        while (!HotSpotService.class.getName().equals(tap.getComponent().getClassName())) {
            tap = shadowOf(app).getNextStartedService();
        }
        // Delivers the very intent the click sent to a real HotSpotService instance, with flags 0
        // and start id 1.
        Robolectric.buildService(HotSpotService.class, tap).create().startCommand(0, 1);
        // A fixed second of 10 ms rounds gives the service's work time to post the activity start,
        // which only runs when the main looper is idled.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Takes the first activity started since the click.
        Intent opened = shadowOf(app).getNextStartedActivity();
        // the left hot area is set to the voice alarm unless the user picks another
        assertEquals("com.dradenix.mjweather.setting.activity.SettingVoiceAlarmActivity", opened.getComponent().getClassName());
    }
}
