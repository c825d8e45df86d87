/*
 * Runs MJAreaManager against the real AreaProvider, registered under the package's authority. The
 * RxJava io scheduler is swapped for trampoline, so asynchronous index writes finish before the
 * next statement. One test adds three cities and checks newest-first order, then stores a reversed
 * drag order through updateAreaAsync. It deletes one city, sets the current city and counts the
 * remaining rows through the provider's URI. tearDown resets the RxJava plugins so other tests get
 * the real io scheduler.
 */
package com.dradenix.areamanagement;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.dradenix.areamanagement.provider.AreaProvider;
import com.dradenix.areamanagement.provider.ProConfig;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Manage cities: added cities are listed newest first, reordered, deleted, one is the default; the provider serves them. */
@RunWith(RobolectricTestRunner.class)
public class MJAreaManagerTest {

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppDelegate.init(app, false);
        com.dradenix.ScreenText.forgetCities();
        // Registers the provider so content resolver queries on its authority reach it.
        Robolectric.setupContentProvider(AreaProvider.class, app.getPackageName() + ".areamanagement.provider");
        // the index writes run on the io scheduler: run them in place
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static AreaInfo city(int id, String name) {
        AreaInfo area = new AreaInfo();
        area.cityId = id;
        area.cityName = name;
        area.timestamp = String.valueOf(System.currentTimeMillis());
        return area;
    }

    private static List<Integer> ids(List<AreaInfo> areas) {
        List<Integer> ids = new ArrayList<>();
        for (AreaInfo a : areas) {
            ids.add(a.cityId);
        }
        return ids;
    }

    @Test
    public void citiesAreAddedReorderedDeletedAndOneIsTheDefault() {
        MJAreaManager.addArea(city(101, "北京"));
        MJAreaManager.addArea(city(201, "广州"));
        MJAreaManager.addArea(city(301, "成都"));
        List<AreaInfo> areas = MJAreaManager.getAllAreas();
        // Each add puts the city first, so the last added, 301, leads the list.
        assertEquals(List.of(301, 201, 101), ids(areas));

        // the manage screen stores the dragged order as each city's index
        for (int i = areas.size() - 1, index = 0; i >= 0; i--, index++) {
            areas.get(i).city_index = index;
            // With trampoline in place, the asynchronous update has finished when this call
            // returns.
            MJAreaManager.updateAreaAsync(areas.get(i), true);
        }
        assertEquals(List.of(101, 201, 301), ids(MJAreaManager.getAllAreas()));

        // Deleting a city keeps the stored order of the others.
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
        assertEquals(List.of(101, 301), ids(MJAreaManager.getAllAreas()));

        MJAreaManager.saveCurrentArea(MJAreaManager.getAreaByCityId(301));
        assertEquals("成都", MJAreaManager.getCurrentArea().cityName);

        // Two rows after the delete show the provider reads the same store the manager writes;
        // try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProConfig.AreaColumn.getProcessAreaUri(RuntimeEnvironment.getApplication()), null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
    }
}
