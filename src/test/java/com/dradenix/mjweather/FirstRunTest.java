/*
 * Drives a new user's first start through Robolectric. Each test opens MainActivity with the
 * tutorial agreement already stored and takes the activity it launched for a result. It builds
 * AddAreaFirstRunActivity from that intent, taps on-screen labels found by a recursive search of
 * the view tree, and pumps the main looper. The tests then check the city in MJAreaManager, the
 * weather text on the home's weather tab, or whether the screens finish. tearDown clears every
 * stored area and the located city's cached weather, because both outlive a test.
 */
package com.dradenix.mjweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.stub.StubServer;
import com.garvenia.area.AddAreaFirstRunActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A new user has no city: the home screen asks for one first, and then shows its weather. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() throws Exception {
        // Only network permissions are granted here, so the locating test first meets the
        // denied-location path and grants location itself later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // the agreement is given before the home screen opens
        new DefaultPrefer().setTutorialAgreeShown();
    }

    @After
    public void tearDown() {
        // the area manager's cache outlives the test, as does the weather provider's of the located city
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            MJAreaManager.deleteArea(area);
        }
        // A blank AreaInfo with isLocation set is the only key handed to removeWeather; no other
        // field is filled.
        AreaInfo located = new AreaInfo();
        located.isLocation = true;
        WeatherProvider.getInstance().removeWeather(located);
    }

    /**
     * This is a depth-first search that returns the first TextView whose text equals the given
     * string exactly and which isShown, so a hidden view or one under a hidden ancestor is passed
     * over. It returns null when nothing matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The matched label itself is often not clickable, so the loop climbs its parents to the
     * nearest clickable container. The click runs there, and idling the looper then lets posted
     * work such as finish() run before the caller asserts.
     */
    static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start and resume. The permission-change event with a null payload and
     * the second idle bring the home to the point where the tests expect a started-for-result
     * first-run screen.
     */
    private static MainActivity homeAfterSplash() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static AddAreaFirstRunActivity addCityScreen(MainActivity home, ShadowActivity.IntentForResult asked) {
        // The launched component must be the first-run screen; the same intent is reused to build
        // it, so any extras the home put in reach it.
        assertEquals(AddAreaFirstRunActivity.class.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddAreaFirstRunActivity.class, asked.intent).setup().get();
    }

    @Test
    public void aNewUserPicksACityAndTheHomeShowsItsWeather() throws InterruptedException {
        MainActivity home = homeAfterSplash();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        AddAreaFirstRunActivity add = addCityScreen(home, asked);

        tap(add, "北京");

        assertTrue(add.isFinishing());
        assertEquals("北京", MJAreaManager.getCurrentArea().cityName);
        // Robolectric does not return the result to the home by itself, so the first-run screen's
        // result code is handed back here by hand.
        shadowOf(home).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
        TabWeatherFragment tab = (TabWeatherFragment) main.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        String description = "";
        // Each round sleeps 10 ms of real time, so background loading can proceed, and advances
        // the looper 100 ms. The wait gives up after 500 rounds, about 5 s real and 50 s of looper
        // time, and the assert below then reports whatever text was last shown.
        for (int i = 0; i < 500 && !description.equals("晴"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The current page view can be null until the tab has made its pages, so an empty
            // description just means "not yet".
            TextView shown = tab.getCurrentPageView() == null ? null : tab.getCurrentPageView().findViewById(R.id.tv_weather_des);
            description = shown == null ? "" : shown.getText().toString();
        }
        assertEquals("晴", description);
        assertFalse(home.isFinishing());
    }

    @Test
    public void locatingAddsTheLocatedCityWhenAllowed() throws InterruptedException {
        MainActivity home = homeAfterSplash();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        AddAreaFirstRunActivity add = addCityScreen(home, asked);

        // without the permission the code sends the user to the settings
        tap(add, "定位");
        // The denial shows a dialog whose text is location_permission_can_not_run, and no area may
        // be added while it is up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                add.getString(R.string.location_permission_can_not_run)) != null);
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(MJAreaManager.getAllAreas().isEmpty());

        // allowed, with a position the device has just found
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Error code 0 with these coordinates is the position that must resolve to "成都" below.
        MJLocation here = new MJLocation("test");
        here.setLatitude(30.66);
        here.setLongitude(104.07);
        here.setErrorCode(0);
        Context context = WeatherProvider.getContext();
        HistoryLocationHelper.setNewLocation(context, MJLocationSource.MOJI_V3_LOCATION, here);
        // the device's own locator found it too (an earlier test may have left another place there)
        HistoryLocationHelper.setNewLocation(context, MJLocationSource.AMAP_LOCATION, here);
        // The wait is at most 100 × 50 ms = 5 s, and ends once the stored MOJI_V3 location counts
        // as fresh.
        for (int i = 0; i < 100 && HistoryLocationHelper.isLocationNeeded(context, MJLocationSource.MOJI_V3_LOCATION); i++) {
            Thread.sleep(50);
        }
        // the grid takes one tap a second
        Thread.sleep(1100);
        tap(add, "定位");
        // This is the same polling as above, ending as soon as the first-run screen finishes after
        // locating.
        for (int i = 0; i < 500 && !add.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(add.isFinishing());
        AreaInfo located = MJAreaManager.getLocationArea();
        assertEquals("成都", located.cityName);
        // The located area must also become the current one, not only be stored.
        assertEquals(located, MJAreaManager.getCurrentArea());
    }

    @Test
    public void backTwiceOnTheFirstRunScreenLeavesTheApp() {
        MainActivity home = homeAfterSplash();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        AddAreaFirstRunActivity add = addCityScreen(home, asked);

        // The first back key only arms the exit and the screen stays; a second back key finishes
        // it.
        add.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(add.isFinishing());
        add.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());

        // Once given the first-run screen's result, the home finishes as well, so the app is left.
        shadowOf(home).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theFirstRunScreenRecreatedShowsItsCitiesOnce() {
        // Recreating after setup must not add the content a second time; rl_content keeps exactly
        // one child.
        AddAreaFirstRunActivity add = Robolectric.buildActivity(AddAreaFirstRunActivity.class).setup().recreate().get();

        assertEquals(1, ((ViewGroup) add.findViewById(R.id.rl_content)).getChildCount());
    }
}
