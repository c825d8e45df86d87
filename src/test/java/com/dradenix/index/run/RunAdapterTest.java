/*
 * Checks RunAdapter's row count: zero before setItems, capped at 13 of the 20 items given, and the
 * full 20 once setShowAll(true) is called.
 */
package com.dradenix.index.run;

import static org.junit.Assert.assertEquals;

import com.dradenix.http.index.RunResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The running page's hour list: 13 rows until all are asked for, none before data. */
@RunWith(RobolectricTestRunner.class)
public class RunAdapterTest {

    @Test
    public void theHourListShowsThirteenRowsUntilAllAreAskedFor() {
        RunAdapter adapter = new RunAdapter();
        assertEquals(0, adapter.getCount());
        List<RunResp.HourForecastsBean> hours = new ArrayList<>();
        // Twenty empty beans are more than the cap of 13, so both the cap and its lifting are
        // visible.
        for (int i = 0; i < 20; i++) {
            hours.add(new RunResp.HourForecastsBean());
        }
        adapter.setItems(hours);
        assertEquals(13, adapter.getCount());
        adapter.setShowAll(true);
        assertEquals(20, adapter.getCount());
    }
}
