/*
 * Tests that lookups for the configured service hosts go through HTTPDNS against the stub server,
 * fall back to the system's DNS when that server fails, and skip HTTPDNS for hosts outside the
 * set. setUp starts the stub and initialises the SDK singleton with both hosts as its domain set.
 * MjHttpDns.lookup may answer before the HTTPDNS result is stored, so tests poll
 * MJHttpDnsSdk.resolve(host, false) to know when the cache holds it. A test that changes the
 * mj.server property restores it in finally, so later tests reach the stub again.
 */
package com.dradenix.httpdns;

import com.dradenix.httpdns.config.HttpDnsConfig;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MjHttpDnsTest {
    /** Weather hosts: the program resolves these through HTTPDNS. */
    private static final String HOST = "v1.weather.skycast.example";
    private static final String OTHER = "v2.weather.skycast.example";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MJHttpDnsSdk.getInstance().init(RuntimeEnvironment.getApplication(),
                new HttpDnsConfig.Builder().setDomains(new HashSet<>(Arrays.asList(HOST, OTHER))).build());
    }

    /** Looks the host up until the background refresh has filled the cache. */
    private static List<InetAddress> lookupUntilCached(String host) throws InterruptedException {
        // Polls at most 300 times, 20 ms apart, which is about 6 s. When the cache never fills it
        // returns null, and the caller's own assertions then fail.
        for (int i = 0; i < 300; i++) {
            try {
                // The lookup runs before the cache check, so the list returned comes from the same
                // round in which the cache was seen filled.
                List<InetAddress> found = new MjHttpDns().lookup(host);
                if (MJHttpDnsSdk.getInstance().resolve(host, false) != null) {
                    return found;
                }
            } catch (UnknownHostException e) {
                // the system's DNS does not know it; the HTTPDNS answer is not in yet
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void serviceHostsResolveThroughTheHttpDnsServerAndStayInItsDatabase() throws Exception {
        // the app's client: its first request asks HTTPDNS, the next keeps the host that it resolves
        Request aqi = new Request.Builder().url("http://" + HOST + "/aqi/json/rank").build();
        // The first request goes through the app's shared OkHttp client and its response is closed
        // to release the connection. Only after that is the cache polled.
        RequestManagerCenter.getInstance().getClient().newCall(aqi).execute().close();
        lookupUntilCached(HOST);
        // The second request must keep the original host in its URL, since the answer changes only
        // where it connects, and it must succeed against the stub.
        try (Response response = RequestManagerCenter.getInstance().getClient().newCall(aqi).execute()) {
            assertEquals(HOST, response.request().url().host());
            assertTrue(response.isSuccessful());
        }
        List<InetAddress> found = new MjHttpDns().lookup(HOST);
        // Once the cache is filled, lookup puts the stub server's loopback answer first.
        assertEquals("127.0.0.1", found.get(0).getHostAddress());

        // the memory cache goes, the database answers
        MJHttpDnsSdk.getInstance().clearCache();
        assertEquals("127.0.0.1", MJHttpDnsSdk.getInstance().resolve(HOST, false).get(0).getHostAddress());
    }

    @Test
    public void whenTheServerFailsTheSystemDnsAnswers() throws Exception {
        String server = System.getProperty("mj.server");
        // Points the setting at port 1 on this machine, which the test relies on not answering, so
        // the HTTPDNS request fails.
        System.setProperty("mj.server", "http://127.0.0.1:1");
        try {
            try {
                new MjHttpDns().lookup(OTHER);
                fail("the system's DNS knows no .example host");
            } catch (UnknownHostException e) {
                // the system's answer
            }
            // Gives the failed background request 300 ms to finish. The cache must still be empty
            // afterwards, because a failure stores nothing.
            Thread.sleep(300);
            assertNull(MJHttpDnsSdk.getInstance().resolve(OTHER, false));
        } finally {
            System.setProperty("mj.server", server);
        }
    }

    @Test
    public void hostsOutsideTheListSkipHttpDns() throws Exception {
        // A literal IP address is not in the domain set, so lookup returns it without HTTPDNS, and
        // resolve with true finds nothing stored for it.
        assertTrue(new MjHttpDns().lookup("127.0.0.1").get(0).isLoopbackAddress());
        assertNull(MJHttpDnsSdk.getInstance().resolve("127.0.0.1", true));
    }
}
