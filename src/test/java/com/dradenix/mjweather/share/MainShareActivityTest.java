/*
 * Drives the share screen under Robolectric. setUp initialises AppDelegate with the application
 * and calls ScreenText.network. The test then adds city 101 and fetches its weather synchronously.
 * It builds a ShareContentConfig with a single WX_FRIEND picture channel and starts
 * MainShareActivity with that config as the KEY_CONFIG extra. ScreenText.await polls the
 * activity's texts until the expected strings appear, and tearDown removes city 101 so no later
 * test starts with it.
 */
package com.dradenix.mjweather.share;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dradenix.ScreenText;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.mjweather.R;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.tool.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather share screen as the weather page opens it: its pages take their text from the
 * server stand-in's share settings, and with no share app installed the pane says so.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShareActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        ScreenText.network();
    }

    @After
    public void tearDown() {
        // Undoes the ScreenText.city(101, …) call in the test, so the area does not stay in the
        // process for the next test.
        ScreenText.noCity(101);
    }

    @Test
    public void theSharePagesShowTheServersTextAndThePaneSaysNoShareAppIsInstalled() throws Exception {
        // the pages show the current city's weather, as the weather page had it
        ScreenText.city(101, "北京");
        // The update must succeed before the activity is built; failing here points at the weather
        // fetch rather than at a missing text later.
        assertTrue(new WeatherUpdater().updateWeatherSync(MJAreaManager.getCurrentArea(), WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("北京", "晴 26°");
        // The picture path ends in the same id, 101, as the city added above.
        builder.setLocalImagePath(RuntimeEnvironment.getApplication().getFilesDir() + "/MJSharePic101.png");
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainShareActivity.class)
                .putExtra(MainShareActivity.KEY_CONFIG, builder.build());
        MainShareActivity activity = Robolectric.buildActivity(MainShareActivity.class, intent).setup().get();

        // The first wait returns once the pane's text is shown, so the second wait starts with the
        // pane already up.
        ScreenText.await(activity, "没有可分享的应用|");
        // the pane shows at once, the pages once the share settings have come
        String shown = ScreenText.await(activity, activity.getString(R.string.loading), false);
        assertTrue(shown, shown.contains("没有可分享的应用|"));
        assertTrue(shown, shown.contains("抬头看看，天空每个小时都不一样|") || shown.contains("今天多云，明天放晴|"));
    }
}
