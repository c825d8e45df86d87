/*
 * Drives DynamicPresenter against StubServer through Screen, which records what the presenter
 * hands its view: the dynamics in order, the replies, the success flag of the last load and the
 * no-more flag. signIn writes a session and an sns id into the ProcessPrefer that MJProperty
 * already holds. follow sends AddAttentionRequest and waits for its answer, so the presenter's
 * list request runs as a user who follows the chosen people. Each test calls loadDynamics(true),
 * waits until noMore is set, then reads getInterestPeople. The reply test then calls replyComment
 * and waits for onReplyAdded.
 */
package com.dradenix.newliveview.dynamic.presenter;

import android.Manifest;
import android.os.Looper;

import com.dradenix.common.MJProperty;
import com.dradenix.http.snsforum.BaseNewLiveRequest;
import com.dradenix.http.snsforum.PictureDynamicListRequest;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.http.snsforum.entity.PictureDynamicListResult;
import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.dynamic.DynamicCell;
import com.dradenix.preferences.ProcessPrefer;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dynamics of the people one follows, against the server stand-in: nobody followed gives an
 * empty list with people to follow, a followed photographer's pictures come newest first, and a
 * reply to one of them is added to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicPresenterTest {

    /** Records what the presenter hands to its screen. */
    static class Screen implements DynamicPresenter.DynamicViewCallBack {
        final List<PictureDynamic> dynamics = new ArrayList<>();
        final List<DynamicComment> replies = new ArrayList<>();
        /**
         * The flags are boxed so that null means the callback has not come yet; the tests wait on
         * noMore becoming non-null.
         */
        Boolean finished;
        Boolean noMore;

        @Override
        public void onLoadFinished(boolean success, boolean refresh) {
            finished = success;
        }

        @Override
        public void fillDataToList(ArrayList<PictureDynamic> list, boolean refresh) {
            // A refresh replaces what was shown, while a later page is appended to it.
            if (refresh) {
                dynamics.clear();
            }
            dynamics.addAll(list);
        }

        @Override
        public void onPraised(DynamicCell dynamicCell) {
        }

        @Override
        public void onDynamicDeleted(DynamicCell dynamicCell) {
        }

        @Override
        public void onReplyAdded(long dynamicId, DynamicComment dynamicComment) {
            replies.add(dynamicComment);
        }

        @Override
        public void noMoreData(boolean noMore) {
            this.noMore = noMore;
        }

        /**
         * Supplies the request the presenter loads with, as a new PictureDynamicListRequest on
         * every call.
         */
        @Override
        public BaseNewLiveRequest<PictureDynamicListResult> getRequest() {
            return new PictureDynamicListRequest();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about 5 s, running the main looper each time; on
        // timeout it returns quietly.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Signs in as the app keeps a signed-in user: a session and an sns id, written through the
     * preferences that the request parameters are read from (MJProperty holds them from its first
     * use, which may be an earlier test's application).
     */
    private static void signIn(String snsId) throws Exception {
        Field field = MJProperty.class.getDeclaredField("processPrefer");
        field.setAccessible(true);
        // Writes into the instance MJProperty already holds rather than replacing it, so the
        // request parameters read these values.
        ProcessPrefer prefer = (ProcessPrefer) field.get(null);
        // The session is named after the sns id, for example "session-3001" for 3001, so each
        // test's user has its own session.
        prefer.setSessionId("session-" + snsId);
        prefer.setSnsId(snsId);
    }

    private static void follow(String self, String other) throws InterruptedException {
        final AtomicReference<Object> done = new AtomicReference<>();
        // The callback stores the result or the exception, so the wait ends either way.
        new AddAttentionRequest(self, other).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc result) {
                done.set(result);
            }

            @Override
            protected void onFailed(MJException e) {
                done.set(e);
            }
        });
        idleUntil(() -> done.get() != null);
        // Fails with whatever came back when the follow did not succeed.
        assertTrue(String.valueOf(done.get()), done.get() instanceof MJBaseRespRc);
    }

    @Test
    public void nobodyFollowedGivesNoDynamicsAndPeopleToFollow() throws Exception {
        signIn("3001");
        final Screen screen = new Screen();
        DynamicPresenter presenter = new DynamicPresenter(screen);
        presenter.loadDynamics(true);
        // The test treats noMore being set as the end of the load; finished is then checked to be
        // true.
        idleUntil(() -> screen.noMore != null);
        assertEquals(Boolean.TRUE, screen.finished);
        assertTrue(screen.dynamics.isEmpty());
        assertEquals(Boolean.TRUE, screen.noMore);
        // With nobody followed, 4 people are offered to follow; after following 1001 the other
        // test sees 3.
        assertEquals(4, presenter.getInterestPeople().size());
    }

    @Test
    public void aFollowedPhotographersPicturesComeNewestFirstAndTakeReplies() throws Exception {
        signIn("3002");
        // Uses sns id 3002, not 3001, so this follow leaves the empty-list test's user untouched
        // whatever order the tests run in.
        follow("3002", "1001");
        final Screen screen = new Screen();
        DynamicPresenter presenter = new DynamicPresenter(screen);
        presenter.loadDynamics(true);
        idleUntil(() -> screen.noMore != null);
        assertEquals(2, screen.dynamics.size());
        // Dynamic 504 coming before 501 is the newest-first order.
        assertEquals(504, screen.dynamics.get(0).dynamic_id);
        assertEquals(501, screen.dynamics.get(1).dynamic_id);
        // 1001 is followed now, so only the other three are offered
        assertEquals(3, presenter.getInterestPeople().size());

        DynamicComment comment = new DynamicComment();
        comment.dynamic_id = 504;
        comment.id = -1;
        // The reply to dynamic 504 comes back through onReplyAdded carrying the text that was
        // sent.
        presenter.replyComment("好看的云", comment, 0, "");
        idleUntil(() -> !screen.replies.isEmpty());
        assertEquals("好看的云", screen.replies.get(0).comment);
    }
}
