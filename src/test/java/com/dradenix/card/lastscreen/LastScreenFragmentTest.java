/*
 * Drives the main screen end to end under Robolectric, from a stored located city to the cards
 * shown in its drawer. The city is saved and its weather fetched through StubServer before
 * MainActivity is built, so the drawer has a name and cards to show. setUp grants the network
 * permissions and starts the server. tearDown clears the newCard property and deletes every saved
 * area, so the next test starts without this test's city. Card loading finishes asynchronously, so
 * the test polls the card list while advancing the main looper.
 */
package com.dradenix.card.lastscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.ScreenText;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.ShadowDeviceGps;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.Start;
import com.dradenix.mjweather.weather.WeatherPagePresenter;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.stub.StubServer;
import com.dradenix.titlebar.MJTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Drawer: a swipe from the edge of the located city's page slides it open, with the last screen of that city and its cards. */
@RunWith(RobolectricTestRunner.class)
public class LastScreenFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Granted before StubServer starts, so the requests made during the test pass the
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @After
    public void tearDown() {
        // A system property lives as long as the JVM, so without this the new-card setting would
        // carry into later tests.
        System.clearProperty("newCard");
        // Removes every saved area, the located one included, so each test begins with no cities.
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            MJAreaManager.deleteArea(area);
        }
    }

    @Test
    public void withTheNewCardsOnASwipeFromTheEdgeShowsTheLocatedCitysCards() throws Exception {
        // the server's start config turns the new cards on
        System.setProperty("newCard", "1");
        // the device is in Shenzhen, location allowed after the first start's agreement
        ShadowDeviceGps.kept(22.54, 114.06);
        // Granted before the activity is built, so its permission check finds the location
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WeatherPagePresenter.locationPermissions);
        new DefaultPrefer().setTutorialAgreeShown();
        // the city picker's location entry: the located city, with its weather
        AreaInfo located = new AreaInfo();
        located.isLocation = true;
        located.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(located);
        // The blocking update runs on its own thread. get waits at most 30 seconds, then throws
        // TimeoutException; if the update itself threw, get throws ExecutionException. Either way
        // the test fails before the activity starts with no weather.
        Executors.newSingleThreadExecutor().submit(
                () -> new WeatherUpdater().updateWeatherSync(located, WeatherUpdater.UPDATE_TYPE.OTHER)).get(30, TimeUnit.SECONDS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work posted during setup before the permission answer is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers a permission change as if the system had just answered the request.
        activity.processPermission(new PermissionChangeEvent(null));
        // the splash (with an ad, once one is kept) leaves the screen before the finger comes
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer belongs to MainFragment, which is looked up by its tag.
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);

        Start.edgeSwipe(activity.getWindow().getDecorView());
        assertTrue(main.getDrawerLayout().isDrawerOpen(Gravity.START));
        assertEquals("深圳", activity.<MJTitleBar>findViewById(R.id.lastscreen_title_bar).getTitleText());
        // the start's update of the located city has fetched its cards: running, heatstroke (32°) and allergy
        RecyclerView cards = activity.findViewById(R.id.card_recycler);
        // Each round sleeps 10 ms of real time and advances the looper clock 100 ms. At most 300
        // rounds gives background work about 3 s of real time and 30 s of looper time, and the
        // loop stops early once the heatstroke text appears.
        for (int i = 0; i < 300 && !ScreenText.of(cards).contains("较易中暑|"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String shown = ScreenText.of(cards);
        // The whole shown text is the failure message, so a failing run shows which cards were
        // there.
        assertTrue(shown, shown.contains("适宜跑步|") && shown.contains("较易中暑|") && shown.contains("优|"));
    }
}
