/*
 * Redeems member codes through the presenters against StubServer and records what each presenter
 * hands its callback. setUp starts the server and sets the HTTP listener before every test, so
 * every presenter call below has a server to reach. Each presenter reports asynchronously into an
 * AtomicReference, which await polls while draining the main looper so callbacks posted there can
 * run. The redemption test depends on server state carried from one call to the next: the first
 * use consumes the code, so the later use and inquiry are refused. The login test counts how many
 * times a CouponHelper hears of a login after two prompts.
 */
package com.dradenix.member;

import android.Manifest;
import android.os.Looper;

import com.dradenix.http.msc.entity.MemberCoupon;
import com.dradenix.http.msc.entity.MemberExCode;
import com.dradenix.member.presenter.MemberExCodePresenter;
import com.dradenix.member.presenter.MemberMyCodePresenter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Redeeming a member code against the server stand-in: a known code is found and redeemed once
 * and then shows among the user's cards; a wrong code and a second use are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCodeJobsTest {

    /**
     * Runs before each test, so every test gets a freshly initialised app, the network
     * permissions, a started server and the listener.
     */
    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Polls up to 500 rounds of a 10 ms sleep plus a main-looper idle, about five seconds at
     * least, and stops as soon as the reference is non-null. It returns quietly on timeout, so the
     * caller then reads null and fails on its next dereference.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            // Idling the main looper lets callbacks posted to the main thread run on this test
            // thread; without it the reference could never be set.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records what the presenter hands its screen. */
    static class ExCodeScreen implements MemberExCodePresenter.MemberExCodeCallback {
        /**
         * detail takes the inquiry outcome and used the redemption outcome, each set on both the
         * success and the failure path, so a wait on either ends whichever way the call goes.
         */
        final AtomicReference<Object> detail = new AtomicReference<>();
        final AtomicReference<Object> used = new AtomicReference<>();

        @Override
        public void getCouponDetailFailed(MJException e) {
            detail.set(e);
        }

        @Override
        public void getCouponDetailSuccess(MemberCoupon coupon) {
            detail.set(coupon);
        }

        @Override
        public void onFailed(MJException e) {
            used.set(e);
        }

        /**
         * The lock callbacks record nothing, so they never end a wait on detail or used.
         */
        @Override
        public void onLockFailed(MJException e) {
        }

        @Override
        public void onLockSuccess(MJBaseRespRc rc) {
        }

        @Override
        public void onSuccess(MJBaseRespRc rc) {
            used.set(rc);
        }
    }

    /**
     * A fresh screen and presenter on every call keep one call's result from being read as the
     * next one's.
     */
    private static MemberCoupon inquire(String code) throws Exception {
        ExCodeScreen screen = new ExCodeScreen();
        new MemberExCodePresenter(screen).inquireCoupon(code);
        await(screen.detail);
        return (MemberCoupon) screen.detail.get();
    }

    private static MJBaseRespRc use(String code) throws Exception {
        ExCodeScreen screen = new ExCodeScreen();
        new MemberExCodePresenter(screen).useCoupon(code);
        await(screen.used);
        return (MJBaseRespRc) screen.used.get();
    }

    @Test
    public void aCodeIsRedeemedOnceAndListedAmongTheCards() throws Exception {
        MemberCoupon found = inquire("VIP30DAYS");
        // A code of 0 counts as success in these checks, and the found coupon carries the same
        // code text it was asked for.
        assertEquals(0, found.getCode());
        assertEquals("VIP30DAYS", found.convertCode.convertCodeInfo);

        // The order matters: the first use consumes the code, so the second use and the later
        // inquiry must come back with a non-zero code.
        assertEquals(0, use("VIP30DAYS").getCode());
        assertNotEquals(0, use("VIP30DAYS").getCode());
        assertNotEquals(0, inquire("VIP30DAYS").getCode());

        final AtomicReference<List<MemberExCode.MemberExCodeDetail>> cards = new AtomicReference<>();
        // The callback stores null on error, an empty list when there are no cards, and available
        // plus unavailable merged for content. So an error leaves await running to its limit, and
        // the loop below then fails on null.
        new MemberMyCodePresenter(new MemberMyCodePresenter.MemberMyCodeCallback() {
            @Override
            public void showErrorView(MJException pE) {
                cards.set(null);
            }

            @Override
            public void showNoCard() {
                cards.set(new ArrayList<MemberExCode.MemberExCodeDetail>());
            }

            @Override
            public void showContent(List<MemberExCode.MemberExCodeDetail> available, List<MemberExCode.MemberExCodeDetail> unavailable) {
                List<MemberExCode.MemberExCodeDetail> all = new ArrayList<>(available);
                all.addAll(unavailable);
                cards.set(all);
            }

            @Override
            public void deleteCodeSuccess() {
            }

            @Override
            public void deleteCodeFail(MJException pE) {
            }

            @Override
            public void convertSuccess(MemberExCode.MemberExCodeDetail detail, MJBaseRespRc rc) {
            }

            @Override
            public void convertFailed() {
            }
        }).loadMyCodes();
        await(cards);
        boolean listed = false;
        for (MemberExCode.MemberExCodeDetail card : cards.get()) {
            // With |=, a single matching card among any number of cards is enough to set listed.
            listed |= "VIP30DAYS".equals(card.convertCodeInfo);
        }
        assertTrue(listed);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        // An unknown code must be refused twice: once when it is inquired and again when it is
        // used.
        MemberCoupon wrong = inquire("NOSUCHCODE");
        assertNotEquals(0, wrong.getCode());
        assertNotEquals(0, use("NOSUCHCODE").getCode());
    }

    @Test
    public void aLoginAskedForTwiceGoesOnWithTheCodeOnce() throws Exception {
        // an anonymous user starts redeeming twice and presses "log in" each time, then logs in
        android.app.Activity activity = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        // A one-slot array lets the anonymous subclass count its calls. The test expects one count
        // even though login was asked for twice.
        final int[] loginResults = new int[1];
        com.dradenix.member.helper.CouponHelper helper = new com.dradenix.member.helper.CouponHelper() {
            @Override
            public void onLoginStateChanged(boolean loggedIn) {
                loginResults[0]++;
            }
        };
        // The listeners are cleared before the two starts, so the login below reaches only what
        // those starts register.
        com.dradenix.account.data.AccountProvider.getInstance().clearLoginStateListeners();
        for (int i = 0; i < 2; i++) {
            // Each round opens the dialog that startUseCoupon shows, found through
            // MJActivityStack.currentDialog, and clicks its positive button. This leaves two login
            // requests pending.
            helper.startUseCoupon(activity, "MJ2026", null);
            com.dradenix.base.MJActivityStack.currentDialog.getControl().getView()
                    .findViewById(com.dradenix.member.R.id.buttonDefaultPositive).performClick();
        }
        com.dradenix.account.data.AccountProvider.getInstance().saveLoginInfo("5", "13800000005", "token", false);
        // Idling after saveLoginInfo delivers the posted login-state change before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loginResults[0]);
    }
}
