package com.dradenix.mjweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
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

import java.time.Duration;

/** A new user has no city: the home screen asks for one first, and then shows its weather. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @After
    public void tearDown() {
        // the area manager's cache outlives the test
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            MJAreaManager.deleteArea(area);
        }
    }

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

    static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity homeAfterSplash() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static AddAreaFirstRunActivity addCityScreen(MainActivity home, ShadowActivity.IntentForResult asked) {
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
        shadowOf(home).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
        TabWeatherFragment tab = (TabWeatherFragment) main.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        String description = "";
        for (int i = 0; i < 500 && !description.equals("晴"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView shown = tab.getCurrentPageView() == null ? null : tab.getCurrentPageView().findViewById(R.id.tv_weather_des);
            description = shown == null ? "" : shown.getText().toString();
        }
        assertEquals("晴", description);
        assertFalse(home.isFinishing());
    }

    @Test
    public void backTwiceOnTheFirstRunScreenLeavesTheApp() {
        MainActivity home = homeAfterSplash();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        AddAreaFirstRunActivity add = addCityScreen(home, asked);

        add.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(add.isFinishing());
        add.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());

        shadowOf(home).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
        assertTrue(home.isFinishing());
    }
}
