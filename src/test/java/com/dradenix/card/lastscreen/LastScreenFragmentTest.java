package com.dradenix.card.lastscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.Gravity;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;
import com.dradenix.titlebar.MJTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drawer: it slides open over the home screen, before any tab was tapped, with the last screen of the current city. */
@RunWith(RobolectricTestRunner.class)
public class LastScreenFragmentTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
    }

    @After
    public void tearDown() {
        for (AreaInfo area : MJAreaManager.getAllAreas()) {
            MJAreaManager.deleteArea(area);
        }
    }

    @Test
    public void theDrawerOpensWithTheLastScreenOfTheCurrentCity() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);

        main.getDrawerLayout().openDrawer(Gravity.START);
        for (int i = 0; i < 300 && !main.getDrawerLayout().isDrawerOpen(Gravity.START); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // the frames that slide the drawer in
            main.getDrawerLayout().computeScroll();
        }

        assertTrue(main.getDrawerLayout().isDrawerOpen(Gravity.START));
        MJTitleBar title = activity.findViewById(R.id.lastscreen_title_bar);
        assertEquals("广州", title.getTitleText());
    }
}
