/*
 * Tests the snow subscription presenters against StubServer through their callbacks, with no
 * screen involved. setUp initialises AppDelegate, grants network permissions, starts the server
 * and installs the HTTP listener on RequestManagerCenter. Every presenter call reports to a
 * callback that stores its outcome in an AtomicReference, and await pumps the main looper until
 * that reference is set. The first test chains open, check, load detail, cancel and check again,
 * so the order matters: each step relies on the server state the step before left.
 */
package com.dradenix.mjsnowmodule;

import android.Manifest;
import android.os.Looper;

import com.dradenix.http.snow.bean.SnowPushDetail;
import com.dradenix.http.snow.bean.SnowPushInfo;
import com.dradenix.mjsnowmodule.presenter.SnowCreateSubscribePresenter;
import com.dradenix.mjsnowmodule.presenter.SnowEditSubscribePresenter;
import com.dradenix.mjsnowmodule.presenter.SnowEntryPresenter;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The snow jobs against the server stand-in: subscribing a place, which the entry screen then
 * shows as subscribed and the edit screen loads, and switching it off again.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Installs HttpListenerImpl on the shared request manager before any presenter sends a
        // request.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Polls at most 500 times, sleeping 10 ms and idling the main looper each time so callbacks
     * posted there run; on timeout it returns quietly and the caller's later assertion or cast
     * fails on the null.
     */
    static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records the edit screen's callbacks. */
    static class Edit implements SnowEditSubscribePresenter.EditSubscribeCallback {
        /**
         * Holds whichever callback fired: a marker string for open or close, the detail for a
         * load, or the MJException of any failure.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void openSuccess(MJBaseRespRc baseResp) {
            result.set("opened");
        }

        @Override
        public void openFailed(MJException e) {
            result.set(e);
        }

        @Override
        public void getSubscribeSuccess(SnowPushDetail snowPushDetail) {
            result.set(snowPushDetail);
        }

        @Override
        public void getSubscribeFailed(MJException e) {
            result.set(e);
        }

        @Override
        public void closeSuccess(MJBaseRespRc baseResp) {
            result.set("closed");
        }

        @Override
        public void closeFailed(MJException e) {
            result.set(e);
        }
    }

    /**
     * Asks the entry presenter about place 101 and returns is_sub_push, which the test expects as
     * 1 while subscribed and 0 after cancelling. A failure stores an MJException, so the cast
     * throws instead of returning a value.
     */
    private static int isSubscribed() throws InterruptedException {
        final AtomicReference<Object> info = new AtomicReference<>();
        new SnowEntryPresenter(new SnowEntryPresenter.SnowEntryCallback() {
            @Override
            public void onSuccess(SnowPushInfo baseResp) {
                info.set(baseResp);
            }

            @Override
            public void onFailed(MJException e) {
                info.set(e);
            }
        }).checkSubscribe(101);
        await(info);
        return ((SnowPushInfo) info.get()).is_sub_push;
    }

    @Test
    public void aSubscribedPlaceIsShownSubscribedUntilItIsSwitchedOff() throws Exception {
        Edit edit = new Edit();
        new SnowEditSubscribePresenter(edit).openSubscribe(0, 39.9, 116.4, "北京市东城区", "token");
        await(edit.result);
        assertEquals("opened", edit.result.get());
        assertEquals(1, isSubscribed());

        // A fresh Edit for each step, because await stops at the first non-null result and the
        // previous step's result would end the wait at once.
        edit = new Edit();
        new SnowEditSubscribePresenter(edit).loadSubscribeDetail(0, 0);
        await(edit.result);
        // The loaded detail has to carry the address sent to openSubscribe, and status 0 is the
        // value the test expects before cancelling.
        SnowPushDetail.SubPush place = ((SnowPushDetail) edit.result.get()).sub_push;
        assertEquals("北京市东城区", place.address);
        assertEquals(0, place.status);

        edit = new Edit();
        // Cancels with the place object just loaded, so the request carries what the server itself
        // returned.
        new SnowEditSubscribePresenter(edit).cancelSubscribe(0, place);
        await(edit.result);
        assertEquals("closed", edit.result.get());
        assertEquals(0, isSubscribed());
    }

    @Test
    public void aSubscriptionTheServerRefusesReachesTheCreateScreenAsAFailure() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // the stand-in refuses a place without an address
        new SnowCreateSubscribePresenter(new SnowCreateSubscribePresenter.CreateSubscribeCallback() {
            @Override
            public void openSuccess(MJBaseRespRc baseResp) {
                result.set("opened");
            }

            @Override
            public void openFailed(MJException e) {
                result.set(e);
            }
        }).subscribe(0, 39.9, 116.4, "", "token");
        await(result);
        // The failure message is the result's string form, so an unexpected success shows what
        // came back.
        assertTrue(String.valueOf(result.get()), result.get() instanceof MJException);
        // getCode carries the server's 400 for the refused request.
        assertEquals(400, ((MJException) result.get()).getCode());
    }
}
