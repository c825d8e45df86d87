/*
 * Drives the channel chooser and manager screens under Robolectric. Before each screen is built,
 * the test seeds the cached home-page JSON through LiveViewPrefer, so the screen's ListView lists
 * the blocks of that JSON. The test instance registers on the default EventBus in setUp and
 * unregisters in tearDown. Its onChange subscriber records each ChannelChangeEvent's from value,
 * so the order in which the screens confirm becomes the order asserted at the end.
 */
package com.dradenix.newliveview.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.LiveViewPrefer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The live tab's channels: the chooser lists the channels of the last home page, keeps the ticked
 * ones and tells the live tab where the change came from.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMangerActivityTest {
    /**
     * Filled by onChange in posting order; JUnit makes a new instance per test method, so each
     * test starts with it empty.
     */
    private final List<Integer> changes = new ArrayList<>();

    @Subscribe
    public void onChange(ChannelChangeEvent event) {
        changes.add(event.from);
    }

    @Before
    public void setUp() {
        // Registration has to come before the activities are built, because an event posted before
        // registration never reaches this subscriber.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance, dropped after the test, from still receiving later
        // tests' events on the process-wide default bus.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void chosenChannelsAreKeptAndTheLiveTabReloads() {
        LiveViewPrefer.getInstance().setHomeCacheJson(
                "{\"block_list\":[{\"id\":11,\"name\":\"Sky\"},{\"id\":12,\"name\":\"Sea\"}]}");
        ChannelPopActivity pop = Robolectric.buildActivity(ChannelPopActivity.class).setup().get();
        ListView list = pop.findViewById(R.id.lv_channel);
        assertEquals(2, list.getCount());
        assertEquals("Sea", list.getItemAtPosition(1));
        // The chooser starts with every listed channel ticked.
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
        // Unticking row 1 (Sea, id 12) before confirming leaves only row 0 kept, which the manager
        // screen then shows as its only ticked row.
        list.setItemChecked(1, false);
        pop.findViewById(R.id.btn_channel_confirm).performClick();
        assertTrue(pop.isFinishing());

        ChannelMangerActivity manager = Robolectric.buildActivity(ChannelMangerActivity.class).setup().get();
        list = manager.findViewById(R.id.lv_channel);
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        manager.findViewById(R.id.btn_channel_confirm).performClick();

        List<Integer> expected = new ArrayList<>();
        expected.add(1);
        expected.add(0);
        // The chooser's confirm posted 1 and the manager's posted 0, in click order.
        assertEquals(expected, changes);
    }

    @Test
    public void withoutAHomePageThereIsNothingToChoose() {
        // A cache that is not JSON gives an empty list rather than failing while the screen is set
        // up.
        LiveViewPrefer.getInstance().setHomeCacheJson("not json");
        ChannelMangerActivity manager = Robolectric.buildActivity(ChannelMangerActivity.class).setup().get();
        assertEquals(0, ((ListView) manager.findViewById(R.id.lv_channel)).getCount());
    }
}
