/*
 * Tests AddAreaActivity's city search and add flow against the stub server. setUp saves city 101
 * with the current time as its timestamp, so each test starts with exactly that one city. tearDown
 * deletes every saved area afterwards. search types a key and polls until real result rows appear.
 * firstResult builds the view of the first row after the list's headers, and toast reads the text
 * of the latest toast.
 */
package com.garvenia.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.stub.StubServer;
import com.dradenix.mjweather.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Add a city (route area/add): found by name through the stand-in's search, picked and added as the current city. */
@RunWith(RobolectricTestRunner.class)
public class AddAreaActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        AreaInfo beijing = new AreaInfo();
        beijing.cityId = 101;
        beijing.cityName = "北京";
        beijing.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(beijing);
    }

    @After
    public void tearDown() {
        // Removes every saved area so the next test starts from setUp's single city.
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            MJAreaManager.deleteArea(area);
        }
    }

    private static AddAreaActivity search(String key) throws InterruptedException {
        AddAreaActivity activity = Robolectric.buildActivity(AddAreaActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.EditText01)).setText(key);
        ListView results = activity.findViewById(R.id.lv_add_city_list_result);
        // The adapter count includes header rows, so results exist only once the count exceeds the
        // header count; polls up to 300 times (about 3 s). It returns even with no results, and
        // the caller then sees none.
        for (int i = 0; i < 300 && results.getAdapter().getCount() <= results.getHeaderViewsCount(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static View firstResult(AddAreaActivity activity) {
        ListView results = activity.findViewById(R.id.lv_add_city_list_result);
        // Headers take positions 0 to n-1, so position n is the first search result.
        return results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
    }

    private static String toast() {
        // The toast shows its text in its own layout's content view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void aCityFoundByItsPinyinIsAddedAsTheCurrentCity() throws InterruptedException {
        AddAreaActivity activity = search("hangzhou");
        View row = firstResult(activity);
        // A result row shows city, province and country, separated by commas.
        assertEquals("杭州, 浙江, 中国", ((TextView) row.findViewById(R.id.tv_search_result_name)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // 401 is the city id the search result for the pinyin key carries.
        AreaInfo added = MJAreaManager.getAreaByCityId(401);
        assertEquals("杭州", added.cityName);
        assertEquals(401, MJAreaManager.getCurrentArea().cityId);
        // the caller (the city list) closes on this result; the weather page asks the weather of the added city
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCityAlreadyInTheListIsNotAddedTwice() throws InterruptedException {
        // Searches the name of the city setUp already saved.
        AddAreaActivity activity = search("北京");

        firstResult(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.msg_city_same_city), toast());
        assertFalse(activity.isFinishing());
        // Still only setUp's city: the duplicate was refused before saving.
        assertEquals(1, MJAreaManager.getAllAreas().size());
    }

    @Test
    public void anEmptyOrUnknownSearchFindsNothing() throws InterruptedException {
        AddAreaActivity activity = search("东京");
        TextView hint = activity.findViewById(R.id.tv_search_start);
        // The search answers asynchronously, so this polls until the no-result hint appears, for
        // at most about 3 s.
        for (int i = 0; i < 300 && !hint.getText().toString().equals(activity.getString(R.string.city_search_no_result_text)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.city_search_no_result_text), hint.getText().toString());

        ((EditText) activity.findViewById(R.id.EditText01)).setText("");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.city_search_start_text), hint.getText().toString());
        ListView results = activity.findViewById(R.id.lv_add_city_list_result);
        assertEquals(results.getHeaderViewsCount(), results.getAdapter().getCount());
    }

    @Test
    public void aRecreatedScreenShowsItsSearchOnce() {
        // recreate() destroys the activity and builds it again from saved state; the content
        // container must then hold exactly one child.
        AddAreaActivity activity = Robolectric.buildActivity(AddAreaActivity.class).setup().recreate().get();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rl_content)).getChildCount());
    }
}
