/*
 * Calls the heatstroke presenters and AddSubscribeRequest directly against StubServer and checks
 * what reaches their callbacks. Three things are checked: the main data for city 101, the city
 * list grouped by province, and adding then listing a subscription. setUp starts StubServer and
 * sets HttpListenerImpl on RequestManagerCenter before any call. Callbacks store into an
 * AtomicReference that await polls while idling the main looper. The add helper serves both the
 * kept and the refused subscription tests, and the kept one relies on the server listing the added
 * subscription afterwards.
 */
package com.dradenix.mjsunstroke;

import android.Manifest;
import android.os.Looper;

import com.dradenix.http.sunstroke.AddSubscribeRequest;
import com.dradenix.http.sunstroke.bean.SunstrokeArticleBean;
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.mjsunstroke.presenter.CitysPresenter;
import com.dradenix.mjsunstroke.presenter.SunstrokeMainPresenter;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heatstroke jobs against the server stand-in: the risk of each group today and the coming
 * days, the city list grouped by province, and subscriptions, where one without a city name is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SunstrokeJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Waits about five seconds, 500 rounds of a 10 ms sleep plus a looper idle. It returns without
     * failing when nothing arrives, leaving the failure to the caller's cast or assertion.
     */
    static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records what SunstrokeMainPresenter hands its screen. */
    static class Screen implements SunstrokeMainPresenter.MainCallback {
        /**
         * One reference for every callback: beans for successes, distinct strings for failures. So
         * a failed load surfaces as a ClassCastException from String at the test's cast, and the
         * string tells which call failed.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(SunstrokeMainBean bean) {
            result.set(bean);
        }

        @Override
        public void getArticleSuccess(SunstrokeArticleBean bean) {
            result.set(bean);
        }

        @Override
        public void getArticleFail() {
            result.set("article failed");
        }

        @Override
        public void onFail() {
            result.set("failed");
        }

        @Override
        public void onGetSubscribesSuccess(SunstrokeSubscribeBean bean) {
            result.set(bean);
        }

        @Override
        public void onGetSubscribesFail() {
            result.set("subscribes failed");
        }
    }

    @Test
    public void theMainScreenGetsEachGroupsRiskForTodayAndTheComingDays() throws Exception {
        Screen screen = new Screen();
        // City 101 is the one whose data gives the grades asserted below; the sizes 24, 5 and 5
        // are what StubServer answers with for it.
        new SunstrokeMainPresenter(screen).loadMain(101, 0);
        await(screen.result);
        SunstrokeMainBean bean = (SunstrokeMainBean) screen.result.get();
        assertEquals(0, bean.getCode());
        // Beijing: 31 ℃ at 35 % humidity is a grade 3 day for adults, one more for the others
        assertEquals(3, bean.adult);
        assertEquals(4, bean.seniorchild);
        assertEquals(4, bean.pet);
        assertEquals(24, bean.hourForecast.size());
        assertEquals(5, bean.dailyForecast.size());
        assertEquals(5, bean.gradeRelation.size());
    }

    @Test
    public void citiesAreGroupedByProvinceInAnswerOrder() throws Exception {
        // The map is a LinkedHashMap, so its key order is the order provinces were inserted. The
        // test relies on that when it expects 北京 as the first key.
        final AtomicReference<LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>>> groups = new AtomicReference<>();
        new CitysPresenter(new CitysPresenter.MainCallback() {
            @Override
            public void getCitysSuccess(LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>> cityMaps) {
                groups.set(cityMaps);
            }

            @Override
            public void getCitysFail() {
                // Failure stores an empty map, so await ends at once and containsKey fails cleanly
                // instead of a NullPointerException.
                groups.set(new LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>>());
            }

            @Override
            public void changeCity(LocalCityDBHelper.CityInfo cityBean) {
            }
        }).requestCitys();
        await(groups);
        assertTrue(groups.get().containsKey("北京"));
        assertEquals("北京", groups.get().keySet().iterator().next());
        // Grouping must never leave a province key with an empty list.
        for (List<SunstrokeCitysBean.CityInfo> cities : groups.get().values()) {
            assertTrue(cities.size() >= 1);
        }
    }

    /**
     * Builds a subscription for city 102, type 2, with the given name and rank, and sends it
     * through AddSubscribeRequest. Returns the response, the MJException on failure, or null on
     * timeout; callers cast it to MJBaseRespRc.
     */
    private static Object add(String cityName, int rank) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        SunstrokeSubscribeBean.SubScraibeInfo info = new SunstrokeSubscribeBean.SubScraibeInfo();
        info.cityId = 102;
        info.cityName = cityName;
        info.type = 2;
        info.rank = rank;
        new AddSubscribeRequest(0, info).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc resp) {
                result.set(resp);
            }

            @Override
            protected void onFailed(MJException e) {
                result.set(e);
            }
        });
        await(result);
        return result.get();
    }

    @Test
    public void aSubscriptionIsKeptAndListedWithTheLevelsFromItsRank() throws Exception {
        assertEquals(0, ((MJBaseRespRc) add("上海 浦东市", 4)).getCode());
        Screen screen = new Screen();
        new SunstrokeMainPresenter(screen).loadSubscribes();
        await(screen.result);
        SunstrokeSubscribeBean list = (SunstrokeSubscribeBean) screen.result.get();
        SunstrokeSubscribeBean.SubScraibeInfo mine = null;
        // The list may hold subscriptions left by other tests against the same server, so the
        // entry is matched by city name and the last match wins.
        for (SunstrokeSubscribeBean.SubScraibeInfo info : list.mSubInfoList) {
            if ("上海 浦东市".equals(info.cityName)) {
                mine = info;
            }
        }
        assertNotNull(mine);
        assertEquals(2, mine.type);
        assertEquals(2, mine.levels.size());
        // Added with rank 4, the entry is expected back with two levels, the first of rank 4.
        assertEquals(4, mine.levels.get(0).rank);
    }

    @Test
    public void aSubscriptionWithoutACityNameIsRefused() throws Exception {
        // The refusal is expected in onSuccess as a non-zero code, not through onFailed. An
        // MJException here would fail the cast rather than the assertion.
        MJBaseRespRc answer = (MJBaseRespRc) add("", 3);
        assertTrue(answer.getCode() != 0);
    }
}
