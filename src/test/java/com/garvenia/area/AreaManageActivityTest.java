/*
 * Robolectric tests of AreaManageActivity's city list. setUp saves 北京 101, 上海 102 and 广州 201 with
 * indexes 0 to 2 and routes RxJava's io scheduler to trampoline. tearDown deletes them and resets
 * the plugins. shownNames reads the visible rows, and savedNames reads MJAreaManager's order.
 * touch sends a down, move, up gesture in list coordinates, and tapText clicks the title bar item
 * that shows a given string. The tests enter edit mode, drag and delete rows, confirm, and then
 * check both the screen and the saved order.
 */
package com.garvenia.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Manage cities: the list shows the cities; in edit mode one is dragged up and one deleted; a tap makes a city the current one. */
@RunWith(RobolectricTestRunner.class)
public class AreaManageActivityTest {

    @Before
    public void setUp() {
        // the index writes run on the io scheduler, a city's behind the next city's read: run them in place
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        String[] names = {"北京", "上海", "广州"};
        int[] ids = {101, 102, 201};
        for (int i = 0; i < ids.length; i++) {
            AreaInfo area = new AreaInfo();
            area.cityId = ids[i];
            area.cityName = names[i];
            // Indexes follow the array order, and timestamps differ by i ms so no two cities share
            // one. The list then shows them in reverse: 广州, 上海, 北京.
            area.city_index = i;
            area.timestamp = String.valueOf(System.currentTimeMillis() + i);
            MJAreaManager.addAreaAndSave(area);
        }
    }

    @After
    public void tearDown() {
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            MJAreaManager.deleteArea(area);
        }
        // Restores the default io scheduler so later tests do not inherit the trampoline.
        RxJavaPlugins.reset();
    }

    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, and rows lacking item_city_name are skipped, so the
        // result is what is on screen, top to bottom.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_city_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Order is exactly as MJAreaManager returns it, which is what the reorder assertion relies
        // on.
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            names.add(area.cityName);
        }
        return names;
    }

    /** A finger down on the view with this id in the row, and up in the middle of the other row (or in the same place). */
    private static void touch(ListView list, int row, int id, int upRow) {
        View target = list.getChildAt(row).findViewById(id);
        int[] at = new int[2];
        int[] listAt = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Converts the target's window position to list coordinates and aims at its centre. For
        // example, a 40x40 target at window (300, 250) in a list at (0, 100) gives x 320, y 170.
        float x = at[0] - listAt[0] + target.getWidth() / 2f;
        float y = at[1] - listAt[1] + target.getHeight() / 2f;
        // A same-row touch lifts where it went down, which makes a tap. Otherwise it lifts at the
        // middle of upRow, and getTop is already relative to the list.
        float upY = upRow == row ? y : list.getChildAt(upRow).getTop() + list.getChildAt(upRow).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, then a move 10 ms later and up at 20 ms, all at the same x, so any drag is purely
        // vertical.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, upY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, upY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapText(AreaManageActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view showing the string and climbs to its nearest clickable ancestor,
        // because the text view itself may not take the click.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void citiesAreReorderedDeletedAndOneIsMadeCurrent() throws Exception {
        // 广州's weather from the stand-in
        StubServer.start();
        // Network permissions are granted for the synchronous weather fetch below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        new DefaultPrefer().setTutorialAgreeShown();
        AreaInfo guangzhou = new AreaInfo();
        guangzhou.cityId = 201;
        // 广州's weather is fetched before the activity is built, so its row already has a
        // temperature range to show.
        assertTrue(new WeatherUpdater().updateWeatherSync(guangzhou, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
        AreaManageActivity activity = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        // The locate row comes first, then the cities in reverse of their saved indexes.
        assertEquals(List.of(activity.getString(R.string.location_at_once), "广州", "上海", "北京"), shownNames(list));
        // its row shows today's range, the second day of the daily list (which starts with yesterday)
        assertEquals("33/26°C", ((TextView) list.getChildAt(1).findViewById(R.id.item_temp_range)).getText().toString());

        // the edit mode leaves out the locate row
        tapText(activity, R.string.title_bar_edit);
        assertEquals(List.of("广州", "上海", "北京"), shownNames(list));
        // 北京 dragged by its handle to the top, then 上海 deleted
        touch(list, 2, R.id.btn_drag_feed, 0);
        assertEquals(List.of("北京", "广州", "上海"), shownNames(list));
        // After the drag, row 2 is 上海. Its name handle is tapped, then its delete button.
        list.getChildAt(2).findViewById(R.id.item_city_name_handle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(list, 2, R.id.item_delete_button, 2);
        // The saved order is checked only after OK leaves edit mode.
        tapText(activity, R.string.title_bar_ok);

        assertEquals(List.of("北京", "广州"), savedNames());
        assertEquals(List.of(activity.getString(R.string.location_at_once), "北京", "广州"), shownNames(list));

        // Position 2 is 广州, after the locate row and 北京. Clicking it makes 201 current and closes
        // the activity.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals(201, MJAreaManager.getCurrentArea().cityId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCurrentCityIsDeletedLastInEditMode() throws Exception {
        AreaManageActivity activity = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        tapText(activity, R.string.title_bar_edit);
        // 北京, 上海, then 广州, the current city and the last one left
        for (int row = 2; row >= 0; row--) {
            // the handle takes one tap in 500 ms
            Thread.sleep(600);
            list.getChildAt(row).findViewById(R.id.item_city_name_handle).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            touch(list, row, R.id.item_delete_button, row);
        }
        // The failure message lists whatever names are still shown.
        assertTrue(shownNames(list).toString(), shownNames(list).isEmpty());
    }
}
