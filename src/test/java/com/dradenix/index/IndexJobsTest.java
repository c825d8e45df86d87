/*
 * Drives the life index, articles, large image, running and running setting pages end to end
 * against the stub server. setUp grants network permissions, starts the stub, saves a city and
 * updates its weather synchronously before any page opens; tearDown deletes that city again. Pages
 * are checked through texts(), which here yields strings of the form name=text for a view tree,
 * and await(), which polls a condition; both come from DailyDetailJobsTest. Clicks only record the
 * next started intent, so each target page is built from that intent by hand.
 */
package com.dradenix.index;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.data.WeatherCardPreference;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.index.run.RunActivity;
import com.dradenix.index.run.RunSettingActivity;
import com.dradenix.mjweather.R;
import com.dradenix.open.OpenNewPage;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The life index page with its articles and pictures, and the running page with its setting. */
@RunWith(RobolectricTestRunner.class)
public class IndexJobsTest {
    /**
     * Kept so that tearDown removes the same object setUp added.
     */
    private AreaInfo city;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        // A failed update stops the test here rather than in a page's wait.
        assertTrue(new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
    }

    @After
    public void tearDown() {
        MJAreaManager.deleteArea(city);
    }

    /** Opens the index page as a link from the server does: by its page id w5 and its propertys. */
    private static Activity index(String type) {
        // Builds the JSON a server link carries: the ids w5 selects the index page, and propertys
        // pass the index type under IndexActivity.INDEX_ID together with a title.
        new OpenNewPage(RuntimeEnvironment.getApplication()).jumpToNewPage(
                "{\"ids\":\"w5\",\"propertys\":{\"" + IndexActivity.INDEX_ID + "\":\"" + type + "\",\"title\":\"穿衣\"}}");
        // The jump is posted, so the main looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the recorded intent delivers its extras to the page.
        return Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
    }

    @Test
    public void anIndexListsItsAdviceAndArticlesAndOpensTheirPages() throws Exception {
        // Type 20 yields advice and articles from the stub; type 99 in the next test yields none.
        Activity activity = index("20");
        await(() -> texts(activity.getWindow().getDecorView()).contains("tip_wear=穿衣: 短袖"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("tip_tips=天热，穿短袖透气"));
        assertTrue(shown.toString(), shown.contains("title=秋冬叠穿的五个要点"));
        assertTrue(shown.toString(), shown.contains("title=早晚温差大怎么穿"));
        // The rainy-day article is missing from the index page but is listed on the articles page
        // opened by the more button, so the index shows only part of the list.
        assertFalse(shown.toString(), shown.contains("title=雨天出行的鞋子怎么选"));
        assertTrue(shown.toString(), shown.contains("title=一分钟学会围巾系法"));

        activity.findViewById(R.id.article_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        Activity articles = Robolectric.buildActivity(ArticlesActivity.class, more).setup().get();
        await(() -> texts(articles.getWindow().getDecorView()).contains("title=雨天出行的鞋子怎么选"));
        assertTrue(texts(articles.getWindow().getDecorView()).toString(),
                texts(articles.getWindow().getDecorView()).contains("title=雨天出行的鞋子怎么选"));

        // Looking up R.id.image inside R.id.images picks the first image in that block.
        activity.findViewById(R.id.images).findViewById(R.id.image).performClick();
        Intent large = shadowOf(activity).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), large.getComponent().getClassName());
        // For the large image page, the only check is that it sets up without error.
        Robolectric.buildActivity(LargeImageActivity.class, large).setup();
    }

    @Test
    public void anIndexWithoutContentShowsTheEmptyState() throws Exception {
        Activity activity = index("99");
        // The sub message is the empty state's marker, and waiting for it keeps the assertion from
        // running before loading ends.
        await(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("tv_sub_message=")));
        assertFalse(texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("tip_wear=")));
    }

    @Test
    public void theRunningPageGradesTheHoursAndItsSettingKeepsTheCard() throws Exception {
        Activity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        // The second alternative covers the first, so the wait ends as soon as any row with a time
        // is shown.
        await(() -> texts(run.getWindow().getDecorView()).contains("time=01:00") || texts(run.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("time=")));
        List<String> shown = texts(run.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("level=" + run.getString(R.string.run_level3)));
        assertTrue(shown.toString(), shown.contains("temp=31°"));
        ListView list = run.findViewById(R.id.recycler);
        // Selecting the last item and idling the looper makes the list create and lay out its end,
        // where R.id.daily is then found.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout daily = run.findViewById(R.id.daily);
        assertEquals(LinearLayout.HORIZONTAL, daily.getOrientation());
        assertEquals(6, daily.getChildCount());
        for (int i = 0; i < 6; i++) {
            View day = daily.getChildAt(i);
            // Each day after the first must share the previous day's top and start at or after its
            // right edge, so the six days form one row without overlap.
            assertTrue(i == 0 || day.getTop() == daily.getChildAt(i - 1).getTop() && day.getLeft() >= daily.getChildAt(i - 1).getRight());
            // Single-line week and time labels show that no day is too narrow for its text.
            assertEquals(1, ((TextView) day.findViewById(R.id.week)).getLineCount());
            assertEquals(1, ((TextView) day.findViewById(R.id.pubTime)).getLineCount());
        }
        // The last day must end inside the row, so none is cut off.
        assertTrue(daily.getChildAt(5).getRight() <= daily.getWidth());

        // Reading the value before and comparing after lets the test pass from either starting
        // state.
        boolean before = new WeatherCardPreference().isKeepRunning();
        Activity setting = Robolectric.buildActivity(RunSettingActivity.class).setup().get();
        ((ToggleButton) setting.findViewById(R.id.toggle)).performClick();
        assertEquals(!before, new WeatherCardPreference().isKeepRunning());
        // After the toggle, the asked flag for the running index must be set.
        assertTrue(new DefaultPrefer().isIndexRunAsked());
    }
}
