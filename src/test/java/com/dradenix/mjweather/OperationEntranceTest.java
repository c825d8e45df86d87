/*
 * Robolectric tests of the operation banner on the weather page, run against StubServer. Each test
 * saves one city before the home opens and deletes it afterwards. banner() ends the splash and
 * polls the looper until the banner shows, or until the weather shows without it. One test taps
 * the banner and checks the activity it starts. The other switches the language to traditional
 * Chinese and expects no banner while the weather still loads.
 */
package com.dradenix.mjweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The weather page's operation banner: the home asks the stand-in for its page's entrances. */
@RunWith(RobolectricTestRunner.class)
public class OperationEntranceTest {
    private AreaInfo city;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The banner and the weather both come over the network from StubServer, so the network
        // permissions and the server must be ready before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        city = new AreaInfo();
        // The city id 301 is also the key that tearDown uses to delete the area, so the two must
        // stay the same.
        city.cityId = 301;
        city.cityName = "成都";
        // The timestamp is the current time, in milliseconds, as a string.
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
    }

    @After
    public void tearDown() {
        // back to following the system's language
        SettingCenter.getInstance().setLanguage(null);
        // Deleting the city keeps it from leaking into the next test, which adds it again in
        // setUp.
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(301));
    }

    /** The home with the city, once its weather is shown; the banner's text, or null while it is hidden. */
    private String banner(MainActivity activity) throws InterruptedException {
        activity.processPermission(new PermissionChangeEvent(null));
        View button = activity.findViewById(R.id.btn_front_top);
        // The loop runs at most 300 rounds of 10 ms sleep plus 100 ms of looper time, about 30 s
        // of simulated time, and stops as soon as the banner button shows.
        for (int i = 0; i < 300 && !(button != null && button.isShown()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView weather = activity.findViewById(R.id.tv_weather_des);
            button = activity.findViewById(R.id.btn_front_top);
            // After round 100 (about 10 s of simulated time), a shown, non-empty weather
            // description ends the wait: the page has loaded and the banner, if it is still
            // hidden, counts as absent.
            if (i > 100 && weather != null && weather.isShown() && weather.length() > 0) {
                break;
            }
        }
        return button != null && button.isShown() ? ((TextView) activity.findViewById(R.id.txt_front_top)).getText().toString() : null;
    }

    @Test
    public void theBannerOfTheWeatherPageOpensItsPage() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected title is the one StubServer's answer gives the banner.
        assertEquals("春季活动", banner(activity));

        activity.findViewById(R.id.btn_front_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is matched by name, so the test needs no compile-time access to that activity.
        assertEquals("com.dradenix.mjweather.me.activity.ActivityCenterActivity", opened.getComponent().getClassName());
    }

    @Test
    public void traditionalChineseShowsNoBanner() throws InterruptedException {
        // The language is set before the activity is built, so the home starts in traditional
        // Chinese; tearDown sets it back to null.
        SettingCenter.getInstance().setLanguage(ELanguage.TW);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, banner(activity));
        // A non-empty weather description shows that the null banner came from the language, not
        // from a page that had not loaded yet.
        assertNotEquals("", ((TextView) activity.findViewById(R.id.tv_weather_des)).getText().toString());
    }
}
