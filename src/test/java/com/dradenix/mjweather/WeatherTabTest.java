/*
 * Drives the home screen's weather tab end to end under Robolectric: each test saves a city in
 * MJAreaManager, starts StubServer for the data, builds MainActivity and polls the view tree until
 * a wanted text appears. The helpers texts and titled read the screen, and waitFor repeats real
 * sleeps and looper idling so background fetches can land. The shared fields city, activity and
 * tab are set by home and read by the tests and tearDown. tearDown clears the singletons that
 * outlive a test, so one test's city, avatar window or cached views cannot leak into the next.
 */
package com.dradenix.mjweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.index.run.RunActivity;
import com.dradenix.location.ShadowDeviceGps;
import com.dradenix.mjweather.shorttimedetail.ShortTimeCastActivity;
import com.dradenix.mjweather.weather.WeatherPagePresenter;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.mjweather.weather.avatar.BaseAvatar;
import com.dradenix.mjweather.weather.control.CacheViewControlManager;
import com.dradenix.mjweather.weather.window.AvatarWindowManager;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.viewcontrol.CardType;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen shows the current city's weather, fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before StubServer starts, so every fetch the app makes can
        // reach it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * city is the AreaInfo the test built; a located city is deleted as that object, and any other
     * city is looked up again by its id 201.
     */
    @After
    public void tearDown() {
        // the area manager's cache outlives the test: the city goes as the app deletes one
        MJAreaManager.deleteArea(city.isLocation ? city : MJAreaManager.getAreaByCityId(201));
        // so do the avatar's window manager (a window left open is closed, as leaving the tab does)
        // and the pages' view cache, whose views would tap on this test's screen
        AvatarWindowManager.getInstance().release();
        CacheViewControlManager.getInstance().clearAll();
    }

    /**
     * Depth-first walk that appends "entryName=text" for every shown TextView with an id, in tree
     * order; views without an id are skipped because they have no entry name.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && view.getId() != View.NO_ID) {
            out.add(view.getResources().getResourceEntryName(view.getId()) + "=" + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first TextView in pre-order whose text equals the given string, or null if there
     * is none; the loop stops descending as soon as a match is found.
     */
    private static View titled(View view, String text) {
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = titled(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /**
     * Set by home and by the located-city test, and read by tearDown to delete the saved area.
     */
    private AreaInfo city;
    private MainActivity activity;
    private TabWeatherFragment tab;

    /** The home screen with 广州, once its page shows what the condition is. */
    private List<String> homeWithGuangzhou() throws InterruptedException {
        city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        return home("tv_weather_des=雷阵雨");
    }

    /**
     * The city gets a fresh timestamp and is saved before the activity is built, so it is already
     * in the area manager when MainActivity starts.
     */
    private List<String> home(String shownOnceLoaded) throws InterruptedException {
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Replays a permission change with a null argument, then idles so the work it posts runs
        // before the fragments are looked up.
        activity.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
        // The weather tab is a child fragment of MainFragment, tagged with
        // TAB_TYPE.WEATHER_TAB.mTabID.
        tab = (TabWeatherFragment) main.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        return waitFor(shownOnceLoaded);
    }

    /**
     * Polls up to 500 rounds, each with a 10 ms real sleep and 100 ms of looper time, and returns
     * the last snapshot whether or not the text appeared, so callers assert on it and print what
     * was on screen.
     */
    private List<String> waitFor(String text) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 500 && !shown.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.clear();
            texts(activity.getWindow().getDecorView(), shown);
        }
        return shown;
    }

    /** A tap on the weather tab, as the finger goes down on it. */
    private void tapWeatherTab() {
        // The tab view is found by the enum's ordinal, which assumes the tab widget lists its tabs
        // in TAB_TYPE order.
        View tabView = activity.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getChildTabViewAt(TAB_TYPE.WEATHER_TAB.ordinal());
        long now = SystemClock.uptimeMillis();
        tabView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tabView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs the click the down/up pair produces, and with it the tab's reaction to the
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWeatherPageShowsTheCurrentCitysWeather() throws InterruptedException {
        List<String> shown = homeWithGuangzhou();
        assertTrue(shown.toString(), shown.contains("tv_weather_des=雷阵雨"));
        assertTrue(shown.toString(), shown.contains("weather_info=31°"));
        // today's range by day, its low at night (as tonight's), and the 15-day list that starts with yesterday
        com.dradenix.weatherprovider.data.Detail detail = WeatherProvider.getInstance().getWeather(city).mDetail;
        // The expected line depends on the clock: by day it shows the range "33/26°C", and at
        // night the lowest_temp string built from 26 in the current temperature unit.
        String today = detail.isDay(detail.getTimeZone()) ? "33/26°C"
                : activity.getString(R.string.lowest_temp, com.dradenix.preferences.units.UNIT_TEMP.getValueStringByCurrentUnitTemp(26, true));
        assertTrue(shown.toString(), shown.contains("weather_today_temp_interval=" + today));
        assertTrue(shown.toString(), shown.contains("day15_temp=32°/26°"));
        assertTrue(shown.toString(), shown.contains("main_condition_warn_text=雷电黄色"));
        // Once the data has loaded, no loading message may remain anywhere on screen.
        assertFalse(shown.toString(), shown.contains("tv_message=" + activity.getString(R.string.loading)));
    }

    /** Reaching the news feed below the page hides the tab bar, and the page stays on screen. */
    @Test
    public void theFeedBelowThePageHidesTheTabBarOnly() throws InterruptedException {
        homeWithGuangzhou();
        tab.showTitle(true);
        // 600 ms of looper time lets the posted and animated changes that follow showTitle finish
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(activity.findViewById(R.id.maincontent).getGlobalVisibleRect(shown));
        // getGlobalVisibleRect returns false when no part of the view is on screen, so the tab bar
        // must be fully hidden while maincontent stays visible.
        assertFalse(activity.findViewById(android.R.id.tabs).getGlobalVisibleRect(shown));
    }

    @Test
    public void theWindArrowPointsTheWayOfTheCitysWind() throws InterruptedException {
        homeWithGuangzhou();
        // the stand-in's wind in Guangzhou is 南风, the fifth of the eight directions from 北风 on
        assertEquals(180f, activity.findViewById(R.id.main_condition_wind_dir).getRotation(), 0f);
    }

    @Test
    public void theLocatedCitysPageTellsTheRainOfTheNextTwoHours() throws InterruptedException {
        // the device's position is in Shenzhen, where the stand-in's hours have a shower in two hours
        ShadowDeviceGps.kept(22.54, 114.06);
        // location is allowed, and the user agreed at the first start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WeatherPagePresenter.locationPermissions);
        new DefaultPrefer().setTutorialAgreeShown();
        city = new AreaInfo();
        // A located city has no cityId; tearDown deletes this object directly.
        city.isLocation = true;

        List<String> shown = home("main_short_text=深圳：两小时内会下雨");
        assertTrue(shown.toString(), shown.contains("main_short_text=深圳：两小时内会下雨"));
        // the line opens the short-time forecast, as asked from the home page
        activity.findViewById(R.id.rl_main_short_text).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShortTimeCastActivity.class.getName(), opened.getComponent().getClassName());
        // The caller extra defaults to -1, so a missing extra fails against INDEX's ordinal.
        assertEquals(ShortTimeCastActivity.CALLER.INDEX.ordinal(), opened.getIntExtra(ShortTimeCastActivity.sCaller, -1));
        // with the agreement the avatar's ad is asked for, and its answer plays the avatar's word:
        // waited for here, lest a late answer play it over the next test's page
        for (int i = 0; i < 500 && !AvatarWindowManager.getInstance().isPlaying(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void tappingTheWeatherTabAgainFetchesTheWeatherAgain() throws InterruptedException {
        homeWithGuangzhou();
        // The update time of the first fetch; a later fetch must record a larger one.
        long fetched = WeatherProvider.getInstance().getWeather(city).mLocalUpdatetime;
        // More than a second of real time passes, so the refetch's update time can compare
        // strictly greater.
        Thread.sleep(1100);

        tapWeatherTab();
        for (int i = 0; i < 500 && WeatherProvider.getInstance().getWeather(city).mLocalUpdatetime == fetched; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(WeatherProvider.getInstance().getWeather(city).mLocalUpdatetime > fetched);
    }

    @Test
    public void withoutNetworkThePageOffersARetryThatLoadsTheWeatherOnceOnline() throws InterruptedException {
        homeWithGuangzhou();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after going offline.
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);

        tapWeatherTab();
        String retry = "tv_action_view=" + activity.getString(R.string.click_retry);
        List<String> shown = waitFor(retry);
        assertTrue(shown.toString(), shown.contains(retry));
        assertFalse(shown.toString(), shown.contains("tv_weather_des=雷阵雨"));
        // the last weather is kept
        assertTrue(WeatherProvider.getInstance().getWeather(city) != null);

        shadowOf(manager).setActiveNetworkInfo(online);
        // The retry control is looked up on the current page, because cached pages may hold views
        // with the same id.
        View action = tab.getCurrentPageView().findViewById(R.id.tv_action_view);
        action.performClick();
        shown = waitFor("tv_weather_des=雷阵雨");
        assertTrue(shown.toString(), shown.contains("tv_weather_des=雷阵雨"));
    }

    @Test
    public void theServiceCardsShowTheDaysLevelsAndOpenTheirPages() throws InterruptedException {
        homeWithGuangzhou();
        ListView list = tab.getCurrentPageView().findViewById(android.R.id.list);
        // Each match overwrites the selection, so the list ends on the last WEATHER_CARD position,
        // scrolling it into view so its cards are laid out.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == CardType.WEATHER_CARD.ordinal()) {
                list.setSelection(i);
            }
        }
        // 广州's thunderstorm day of 33°: running is advised against, heatstroke is likely
        List<String> shown = waitFor("service_card_desc=较易中暑");
        assertTrue(shown.toString(), shown.contains("service_card_desc=不宜跑步"));
        assertTrue(shown.toString(), shown.contains("service_card_desc=较易中暑"));

        View card = titled(list, "运动");
        // Climbs from the title TextView to the first clickable ancestor, which is the card that
        // handles the tap.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RunActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger down and up on the middle of the avatar. */
    private void tapAvatar(AvatarView avatar) {
        // The touch point is scaled by BaseAvatar.avatarScale, so it lands on the same spot of the
        // avatar image at any scale.
        float x = 254 * BaseAvatar.avatarScale;
        float y = 361 * BaseAvatar.avatarScale;
        long now = SystemClock.uptimeMillis();
        avatar.getmAvatarIV().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        avatar.getmAvatarIV().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTheAvatarShowsItsWordsOfTheCitysWeatherInTurn() throws InterruptedException {
        homeWithGuangzhou();
        AvatarView avatar = tab.getCurrentPageView().findViewById(R.id.avatar_view);

        tapAvatar(avatar);
        String today = "big_window_text=广州今天雷阵雨，26~33°，雷雨天气，注意防雷";
        List<String> shown = waitFor(today);
        assertTrue(shown.toString(), shown.contains(today));
        // a tap closes the open window, the next one shows the next word
        tapAvatar(avatar);
        tapAvatar(avatar);
        String alert = "big_window_text=雷电黄色预警：未来6小时可能发生雷电活动";
        shown = waitFor(alert);
        assertTrue(shown.toString(), shown.contains(alert));
        // The first word must be gone, so the alert replaced it rather than adding a second
        // window.
        assertFalse(shown.toString(), shown.contains(today));
    }

    @Test
    public void aCityWithoutItsPageYetGetsItsOwnConditionCardNotAnotherCitys() throws InterruptedException {
        homeWithGuangzhou();
        AreaInfo other = new AreaInfo();
        other.cityId = 902101;
        other.cityName = "北京";
        CacheViewControlManager cache = CacheViewControlManager.getInstance();
        // Each city must get its own ShortInfoView control from the cache, not the one already
        // built for 广州.
        assertNotSame(cache.getViewControl(activity, city, CacheViewControlManager.ControlType.ShortInfoView),
                cache.getViewControl(activity, other, CacheViewControlManager.ControlType.ShortInfoView));
    }
}
