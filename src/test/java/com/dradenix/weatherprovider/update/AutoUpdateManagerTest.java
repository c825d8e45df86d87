/*
 * Tests the weather auto-update path under Robolectric: scheduling of the periodic weather job,
 * the background failure counter kept in ProcessPrefer, and WeatherUpdateService stopping itself.
 * setUp runs its steps in a fixed order. It starts the stub server, initialises AppDelegate,
 * grants the network permissions, marks the tutorial agreement shown, registers
 * WeatherDataProvider and only then initialises WeatherProvider, whose context supplies the
 * scheduler. Preference and area state can outlive a single test, so tests that depend on it reset
 * it first or clean it up afterwards.
 */
package com.dradenix.weatherprovider.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.weatherprovider.Service.WeatherUpdateService;
import com.dradenix.weatherprovider.provider.WeatherDataProvider;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto update: the weather job runs at the interval the settings give; background failures are counted. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateManagerTest {
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StubServer.start();
        AppDelegate.init(app, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        new DefaultPrefer().setTutorialAgreeShown();
        // The authority is the package name plus ".weatherdata.provider", so content resolver
        // calls to that authority reach WeatherDataProvider inside the test.
        Robolectric.setupContentProvider(WeatherDataProvider.class, app.getPackageName() + ".weatherdata.provider");
        WeatherProvider.init(app, false);
        // the jobs are scheduled through the context the weather provider was started with
        scheduler = (JobScheduler) WeatherProvider.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void theWeatherJobRunsAtTheSetIntervalUntilSwitchedOff() {
        AutoUpdateManager.setAutoUpdateEnabled(true);
        AutoUpdateManager.setUpdateInterval(2f);

        // Job id 2 is read as the weather job; an interval of 2 gives 2 * 60 * 60 * 1000 =
        // 7,200,000 ms, so the float passed to setUpdateInterval is taken in hours.
        assertEquals(2 * 60 * 60 * 1000L, scheduler.getPendingJob(2).getIntervalMillis());

        AutoUpdateManager.setAutoUpdateEnabled(false);

        // Turning auto update off cancels the pending job, so the lookup by the same id comes back
        // null.
        assertNull(scheduler.getPendingJob(2));
    }

    @Test
    public void backgroundFailuresAreCountedUntilAnUpdateSucceeds() {
        // City 801 is one the test expects the update to fail for, while 101 is expected to
        // succeed.
        AreaInfo unknown = new AreaInfo();
        unknown.cityId = 801;
        AreaInfo known = new AreaInfo();
        known.cityId = 101;
        // an earlier test may have left its weather fresh, which skips the update
        WeatherProvider.getInstance().markForceUpdate(known);

        new WeatherUpdater(true).updateWeatherSync(unknown, WeatherUpdater.UPDATE_TYPE.BACKGROUND);
        new WeatherUpdater(true).updateWeatherSync(unknown, WeatherUpdater.UPDATE_TYPE.BACKGROUND);
        // Each failed background update adds one to the counter, so two failures give 2.
        assertEquals(2, new ProcessPrefer().getWeatherUpdateFailTime());

        new WeatherUpdater(true).updateWeatherSync(known, WeatherUpdater.UPDATE_TYPE.BACKGROUND);
        // A single success resets the counter to zero rather than counting down by one.
        assertEquals(0, new ProcessPrefer().getWeatherUpdateFailTime());
    }

    @Test
    public void theUpdateServiceStopsOnceItsUpdateIsDone() throws Exception {
        AreaInfo city = new AreaInfo();
        city.cityId = 101;
        city.cityName = "北京";
        MJAreaManager.addAreaAndSave(city);
        try {
            // startCommand(0, 1) starts the service with no flags and start id 1, as the system
            // would for a first start.
            WeatherUpdateService service = Robolectric.buildService(WeatherUpdateService.class).create().startCommand(0, 1).get();
            // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so work
            // posted back from the update can run; the loop ends as soon as the service has
            // stopped itself.
            for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            // Runs even when the assertion fails, so city 101 does not stay in the shared area
            // store for later tests.
            MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(101));
        }
    }
}
