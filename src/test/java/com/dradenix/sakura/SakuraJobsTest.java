/*
 * Runs the cherry-blossom presenters and data model against StubServer and reads their results
 * through callbacks that store into AtomicReferences. await polls while idling the main looper
 * until a reference is filled, so every callback must store something non-null. The subscription
 * tests rely on StubServer keeping subscriptions across the run. One adds spot 1003 and finds it
 * listed. The other cancels it first, then drives SakuraSubscribeActivity to its add view and
 * checks the activity that view opens.
 */
package com.dradenix.sakura;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.dradenix.http.sakura.SakuraSubscribeCancleRequest;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.sakura.detail.subscrbe.SubcribeDataModel;
import com.dradenix.sakura.presenter.SakuraCountryPresenter;
import com.dradenix.sakura.presenter.SakuraSubscribePresenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cherry-blossom jobs against the server stand-in: searching spots by name, a subscription
 * kept by the stand-in and shown on the subscribe screen's list, and that screen without any.
 */
@RunWith(RobolectricTestRunner.class)
public class SakuraJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    static void await(AtomicReference<?> ref) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; if nothing arrives, the caller goes on with
        // null.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static class Country implements SakuraCountryPresenter.SakuraCountryCallback {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void loadSuccess(List<SakuraListContentInfo> spotList) {
            // Storing an empty list in place of null lets await end at once on a successful search
            // with no results.
            result.set(spotList == null ? new ArrayList<SakuraListContentInfo>() : spotList);
        }

        @Override
        public void loadMore(List<SakuraListContentInfo> spotList) {
            result.set(spotList);
        }

        @Override
        public void loadFailed(MJException e) {
            // A failure stores the MJException, so the cast in search() fails the test with
            // ClassCastException instead of returning a list.
            result.set(e);
        }

        @Override
        public void loadMoreFailed(MJException e) {
            result.set(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<SakuraListContentInfo> search(String keyword, int spotType) throws Exception {
        Country country = new Country();
        new SakuraCountryPresenter(country).searchSpots(0, keyword, spotType, 0);
        await(country.result);
        return (List<SakuraListContentInfo>) country.result.get();
    }

    @Test
    public void searchingByNameFindsTheSpotsOfThatKind() throws Exception {
        List<SakuraListContentInfo> gardens = search("园", 0);
        assertEquals(3, gardens.size());
        for (SakuraListContentInfo spot : gardens) {
            assertTrue(spot.spot_name.contains("园"));
            // spot_type is a string, so the kind passed as the int 0 comes back as "0".
            assertEquals("0", spot.spot_type);
        }
        // The same name with kind 1 gives one spot, so the kind filters the results as well as the
        // name.
        assertEquals(1, search("园", 1).size());
        assertTrue(search("不存在的地方", 0).isEmpty());
    }

    @Test
    public void aSubscribedSpotIsListedWithTheAddRowAfterIt() throws Exception {
        final AtomicReference<Object> added = new AtomicReference<>();
        new SubcribeDataModel().subscribe(1003L, 0, new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc resp) {
                added.set(resp);
            }

            @Override
            protected void onFailed(MJException e) {
                added.set(e);
            }
        });
        // The subscription must be stored before the list is asked for, so the test waits for the
        // subscribe answer first; a stored MJException would also end this wait.
        await(added);
        final AtomicReference<Object> list = new AtomicReference<>();
        new SakuraSubscribePresenter(new SakuraSubscribePresenter.SubscribeCallback() {
            @Override
            public void loadSuccess(List<SakuraListContentInfo> contentInfos) {
                list.set(contentInfos);
            }

            @Override
            public void loadFailed(MJException e) {
                list.set(e);
            }

            @Override
            public void cancleSubscribeSuccess(String id) {
            }

            @Override
            public void cancleSubscribeFailed(MJException e) {
            }
        }).loadSubscriptions();
        await(list);
        @SuppressWarnings("unchecked")
        List<SakuraListContentInfo> spots = (List<SakuraListContentInfo>) list.get();
        SakuraListContentInfo last = spots.get(spots.size() - 1);
        // The row after the spots has data_show_type 2, the value the test treats as the add row.
        assertEquals(2, last.data_show_type);
        boolean found = false;
        for (SakuraListContentInfo spot : spots) {
            // The subscribed spot may be anywhere before that row, so the whole list is searched,
            // with the id compared as a string.
            found |= "1003".equals(spot.spot_id);
        }
        assertTrue(found);
    }

    @Test
    public void withNoSubscriptionTheSubscribeScreenOffersToAddASpot() throws Exception {
        // the spot another test subscribes to is cancelled, so the user has none
        new SakuraSubscribeCancleRequest("1003", "0").executeSync();
        // setup() takes the activity through create, start and resume, and its list arrives
        // asynchronously. The add view is therefore looked for in a loop of up to 300 rounds of 10
        // ms.
        SakuraSubscribeActivity activity = Robolectric.buildActivity(SakuraSubscribeActivity.class).setup().get();
        for (int i = 0; i < 300 && activity.findViewById(R.id.tv_add_subscribe_) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View add = activity.findViewById(R.id.tv_add_subscribe_);
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The click is expected to start SakuraCountryActivity, read from the activity's shadow.
        assertEquals(SakuraCountryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
