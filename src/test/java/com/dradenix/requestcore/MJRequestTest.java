/*
 * Exercises the request core against a StubServer started in setUp. Its nettest routes answer with
 * a 500, with truncated JSON, with an empty body, after a 1.5 s delay, or with an echo of the
 * host, path and query they received. Requests are anonymous subclasses of CommonBaseRequest,
 * MJToStringRequest or MJToStreamRequest, and their outcomes land in a Result callback. await and
 * post drain the main looper so that posted callbacks run. setUp registers HttpListenerImpl with
 * RequestManagerCenter before each test, and one test clears it.
 */
package com.dradenix.requestcore;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dradenix.http.ab.ABTestRequest;
import com.dradenix.http.ab.ABTestResp;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MJRequestTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        // the install-time permissions a device grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // The where route echoes the host, path and query it received, so tests can check where a
        // request actually arrived.
        StubServer server = StubServer.start();
        server.route("nettest/down", r -> new StubServer.Response(500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
        server.route("nettest/broken", r -> StubServer.Response.json("{\"rc\":{\"c\":0"));
        server.route("nettest/empty", r -> StubServer.Response.json(""));
        server.route("nettest/slow", r -> {
            Thread.sleep(1500);
            return StubServer.Response.json("{}");
        });
        server.route("nettest/where", r -> StubServer.Response.json(r.host + " " + r.path + " " + r.query));
        // The listener is registered again before every test because
        // anEnqueuedRequestGoesOutWithNoHttpListener sets it to null on the shared
        // RequestManagerCenter instance.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /** Collects what a request hands its callback. */
    static class Result<M> extends MJBaseHttpCallback<M> {
        M data;
        MJException error;

        @Override
        protected void onSuccess(M resp) {
            data = resp;
        }

        @Override
        protected void onFailed(MJException e) {
            error = e;
        }

        /**
         * done is the stop condition for await. Either callback storing a non-null value ends the
         * wait, so a success carrying a null response would not count.
         */
        boolean done() {
            return data != null || error != null;
        }
    }

    /**
     * Runs up to 500 rounds of 10 ms, about 5 s, draining the main looper each round. On time-out
     * it returns without error and leaves the assertions to fail.
     */
    private static void await(Result<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && !result.done(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * execute is followed by one idle of the main looper, and callers read result.error right
     * away. These tests therefore depend on the result being in place by then, unlike enqueue,
     * which needs await.
     */
    private static Result<ABTestResp> post(String url) {
        Result<ABTestResp> result = new Result<>();
        new CommonBaseRequest<ABTestResp>(url) {
        }.execute(result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void aRequestReachesTheStandInAndItsParsedAnswerReachesTheCallback() throws Exception {
        ABTestRequest request = new ABTestRequest(Arrays.asList("home_card", "feed"));
        Result<ABTestResp> result = new Result<>();
        request.enqueue(result);
        await(result);

        assertNull(result.error);
        assertTrue(result.data.OK());
        assertEquals(2, result.data.expList.size());
        assertTrue(result.data.expList.get(0).expId.startsWith("home_card_"));
        assertEquals("feed_r1", result.data.expList.get(1).releaseId);
        // HttpListenerImpl filled the common parameters that went with it
        assertTrue(request.getParams().commonParams.has("app_version"));
        // The layers array must keep the order in which the list was given to ABTestRequest.
        assertTrue(request.getParams().toJsonString().contains("\"layers\":[\"home_card\",\"feed\"]"));
    }

    @Test
    public void theSettingSendsEveryHostToTheStandInWithTheHostNamed() {
        String answer = new MJToStringRequest("https://sfc.api.dradenix.com/nettest/where?city=12") {
            @Override
            protected com.dradenix.requestcore.method.MJMethod getMethod() {
                return new com.dradenix.requestcore.method.GET();
            }
        }.executeSync();
        // The echoed host is the one in the URL, yet the stub answered, so the request reached the
        // stub with its original host kept. The query prints as a map, {city=12}.
        assertEquals("sfc.api.dradenix.com /nettest/where {city=12}", answer);
    }

    @Test
    public void aStreamRequestHandsOnTheAnswersBytes() throws Exception {
        java.io.InputStream answer = new MJToStreamRequest("http://a.weather.example/nettest/where?id=7") {
        }.executeSync();
        // A single read of up to 200 bytes is enough for this short echo. length is the number of
        // bytes actually read, and only those are decoded.
        byte[] bytes = new byte[200];
        int length = answer.read(bytes);
        assertEquals("a.weather.example /nettest/where {id=7}", new String(bytes, 0, length, StandardCharsets.UTF_8));
    }

    @Test
    public void failedAnswersKeepTheirCodes() {
        // The codes expected are 602 for the HTTP 500, 1003 for the JSON cut off mid-object, and
        // 601 for the empty body.
        assertEquals(602, post("http://a.weather.example/nettest/down").error.getCode());
        assertEquals(1003, post("http://a.weather.example/nettest/broken").error.getCode());
        assertEquals(601, post("http://a.weather.example/nettest/empty").error.getCode());
    }

    @Test
    public void aSlowAnswerTimesOutAs198() {
        Result<ABTestResp> result = new Result<>();
        CommonBaseRequest<ABTestResp> request = new CommonBaseRequest<ABTestResp>("http://a.weather.example/nettest/slow") {
        };
        // readTimeout(1) is below the route's 1500 ms sleep whether it is counted in seconds or in
        // milliseconds, so the read times out.
        request.setBuilder(new RequestBuilder.Builder().readTimeout(1).build());
        request.execute(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(198, result.error.getCode());
    }

    /** A request that times out leaves the other requests under way alone. */
    @Test
    public void aTimeOutLeavesTheOtherRequestsGoing() throws Exception {
        // other goes to the same slow route with the default builder, and it is enqueued before
        // the timed request runs, so both are in flight at once. await then gives it about 5 s
        // after the time-out.
        Result<ABTestResp> other = new Result<>();
        new CommonBaseRequest<ABTestResp>("http://a.weather.example/nettest/slow") {
        }.enqueue(other);
        Result<ABTestResp> result = new Result<>();
        CommonBaseRequest<ABTestResp> request = new CommonBaseRequest<ABTestResp>("http://a.weather.example/nettest/slow") {
        };
        request.setBuilder(new RequestBuilder.Builder().readTimeout(1).build());
        request.execute(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(198, result.error.getCode());

        await(other);
        assertNull(other.error);
        assertNotNull(other.data);
    }

    /** With no HttpListener registered, an enqueued request still goes out and its answer comes back. */
    @Test
    public void anEnqueuedRequestGoesOutWithNoHttpListener() throws Exception {
        RequestManagerCenter.getInstance().setHttpListener(null);
        Result<String> result = new Result<>();
        new MJToStringRequest("http://a.weather.example/nettest/where?id=7") {
        }.enqueue(result);
        await(result);
        assertEquals("a.weather.example /nettest/where {id=7}", result.data);
    }

    /** A download whose file cannot be written (its folder is a file) reports a failure, not a success. */
    @Test
    public void aDownloadThatCannotBeWrittenFails() throws Exception {
        // createTempFile makes a regular file, so voice.zip under it cannot be created. outcome
        // records every callback, so a success reported alongside the failure would show as a
        // second entry.
        java.io.File notAFolder = java.io.File.createTempFile("mjdl", ".txt");
        notAFolder.deleteOnExit();
        final java.util.List<String> outcome = new java.util.ArrayList<>();
        new DownloadRequest(new java.io.File(notAFolder, "voice.zip"), "http://a.weather.example/nettest/where?id=7", null)
                .download(new DownloadRequest.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        outcome.add("success");
                    }

                    @Override
                    public void onFailure() {
                        outcome.add("failure");
                    }
                });
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[failure]", outcome.toString());
    }

    @Test
    public void anUnknownHostIs197() {
        // mj.server is restored in finally so that later tests still reach the stub. With the
        // property cleared, the .invalid name, which is reserved and does not resolve, must give
        // 197.
        String server = System.getProperty("mj.server");
        System.clearProperty("mj.server");
        try {
            assertEquals(197, post("http://no-such-host.invalid/x").error.getCode());
        } finally {
            System.setProperty("mj.server", server);
        }
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheCodeIs1001() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the expected error is 1001. post reads it after a single looper
        // idle.
        shadowOf(manager).setActiveNetworkInfo(null);
        Result<ABTestResp> result = post("http://a.weather.example/nettest/where");
        assertNotNull(result.error);
        assertEquals(1001, result.error.getCode());
    }
}
