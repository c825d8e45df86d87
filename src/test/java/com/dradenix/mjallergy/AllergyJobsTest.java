/*
 * Runs the allergy requests against the StubServer and checks that submitted feedback changes the
 * city's incident shares. A city's page is loaded through AllergyMainPresenter, three feedback
 * levels are posted with AllergyFeedbackRequest, and the page is loaded again to read the shares.
 * Every callback lands in an AtomicReference that a polling loop waits on while the main looper
 * runs.
 */
package com.dradenix.mjallergy;

import android.Manifest;
import android.os.Looper;

import com.dradenix.http.allergy.AllergyFeedbackRequest;
import com.dradenix.http.allergy.bean.AllergyArticleBean;
import com.dradenix.http.allergy.bean.AllergyFeedBean;
import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.mjallergy.presenter.AllergyMainPresenter;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.MJBaseHttpCallback;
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
 * The allergy jobs against the server stand-in: the city's index for the week, and feedback that
 * the stand-in keeps and counts into the shares the pie chart shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AllergyJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Set on the shared RequestManagerCenter before any request is made, so every request in
        // this test goes through HttpListenerImpl.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then running the main looper so callbacks posted
     * there are delivered. It returns quietly after about 5 seconds and leaves the reference null
     * for the caller to trip over.
     */
    static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AllergyMainBean load(long cityId) throws InterruptedException {
        final AtomicReference<Object> page = new AtomicReference<>();
        new AllergyMainPresenter(new AllergyMainPresenter.MainCallback() {
            @Override
            public void onSuccess(AllergyMainBean response) {
                page.set(response);
            }

            @Override
            public void onArticleSuccess(AllergyArticleBean response) {
            }

            @Override
            public void onFail() {
                // A failure is stored as the string "failed", so the cast in load throws
                // ClassCastException. A timeout returns null instead, which fails at the first
                // field read.
                page.set("failed");
            }

            @Override
            public void onArticleFailed() {
            }
        }).loadAllergyData(cityId);
        await(page);
        return (AllergyMainBean) page.get();
    }

    @Test
    public void feedbackIsCountedIntoTheCitysShares() throws Exception {
        // The first load only checks that the city has a week forecast; its shares are never
        // compared.
        AllergyMainBean before = load(301);
        assertTrue(before.mWeekForecast.size() >= 1);
        for (int level : new int[]{3, 3, 1}) {
            final AtomicReference<Object> sent = new AtomicReference<>();
            AllergyFeedBean feed = new AllergyFeedBean();
            feed.cityId = 301;
            feed.level = level;
            feed.eye = "101";
            new AllergyFeedbackRequest(feed).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
                @Override
                protected void onSuccess(MJBaseRespRc resp) {
                    // Success and failure both end the wait. A failed send is not asserted here
                    // and shows up only as wrong shares afterwards.
                    sent.set(resp);
                }

                @Override
                protected void onFailed(MJException e) {
                    sent.set(e);
                }
            });
            await(sent);
        }
        AllergyMainBean after = load(301);
        // two of three feel level 3, one level 1
        assertEquals(1 / 3f, after.mIncidentPercent.get(0).percent, 0.01f);
        assertEquals(2 / 3f, after.mIncidentPercent.get(2).percent, 0.01f);
    }
}
