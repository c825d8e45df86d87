/*
 * Records two requests through DataUsageHelper, one on WIFI and one on 4G, and polls
 * getTotalUsage, up to 800 times 10 ms, until both are summed in, since the totals arrive later
 * than the record calls return. The totals are split by network type into request and response
 * lengths. It also checks that the app's content resolver knows a type for the log filter's
 * log_tag URI, which shows that a provider is registered for that authority.
 */
package com.dradenix.statistics.datause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data each request uses is kept by the app's DataUsageProvider and summed by network type. */
@RunWith(RobolectricTestRunner.class)
public class DataUsageHelperTest {

    @Test
    public void recordedRequestsAreKeptAndSummedByNetwork() throws Exception {
        // AppDelegate must be set up before the helper is used.
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        DataUsageHelper.recordUsage(new DataUsage("https://a.example/weather", "GET", "WIFI", 100, 2000, 200, System.currentTimeMillis()));
        DataUsageHelper.recordUsage(new DataUsage("https://a.example/aqi", "GET", "4G", 50, 700, 200, System.currentTimeMillis()));
        URLDataUsage total = DataUsageHelper.getTotalUsage();
        // A null total or sums below the two responses mean the records are not yet counted.
        for (int i = 0; i < 800 && (total == null || total.wifiResponseLength < 2000 || total.mobileResponseLength < 700); i++) {
            Thread.sleep(10);
            total = DataUsageHelper.getTotalUsage();
        }
        // The WIFI sums must equal exactly the one WIFI request's 100 and 2000 bytes, while the
        // mobile sum can include the app's own requests.
        assertEquals(100, total.wifiRequestLength);
        assertEquals(2000, total.wifiResponseLength);
        // beside the app's own requests of the mobile network
        assertTrue(total.mobileResponseLength >= 700);
        // the log filter's lists have their provider too
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .getType(Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".mjlog.filter/log_tag")));
    }
}
