/*
 * Sends app store requests to the StubServer through the request core and checks the answers: an
 * app's details, and a comment that comes back at the head of the app's comment list once sent.
 * answer enqueues any entity request and waits for either its result or its MJException, so each
 * test checks the type before casting.
 */
package com.dradenix.mjappstore;

import android.Manifest;
import android.os.Looper;

import com.dradenix.http.appmoji001.GetCommentRequest;
import com.dradenix.http.appmoji001.GetDetailRequest;
import com.dradenix.http.appmoji001.SendCommentRequest;
import com.dradenix.http.appmoji001.data.AppDetailInfoResult;
import com.dradenix.http.appmoji001.data.CommentResult;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.requestcore.entity.MJBaseRespResult;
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
 * The app store detail against the server stand-in: an app's details, and a rated comment that
 * is sent and then listed first, its stars read back as the comment list shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreCommentsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Waits up to 500 rounds of a 10 ms sleep and a main looper idle, and returns with the
     * reference still null after about 5 seconds.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the parsed result, the MJException on failure, or null on timeout. The tests pass
     * String.valueOf of it as the assertion message, so a failure prints the exception or "null".
     */
    private static <T extends MJBaseRespResult> Object answer(com.dradenix.requestcore.MJToEntityRequest<T> request) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        request.enqueue(new MJHttpCallback<T>() {
            @Override
            protected void onSuccess(T value) {
                result.set(value);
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
    public void anAppIsShownWithItsDetails() throws Exception {
        Object detail = answer(new GetDetailRequest("101", 0));
        assertTrue(String.valueOf(detail), detail instanceof AppDetailInfoResult);
        assertEquals("万年历", ((AppDetailInfoResult) detail).data.getName());
    }

    @Test
    public void aSentCommentIsListedFirstWithItsStars() throws Exception {
        // The 4 is the star rating read back below; app "201" is used for both sending and
        // listing.
        Object sent = answer(new SendCommentRequest("201", "Lovely clouds", 4, "1.0", 0));
        assertTrue(String.valueOf(sent), sent instanceof MJBaseRespResult);

        Object page = answer(new GetCommentRequest("201", "10", "", 0));
        assertTrue(String.valueOf(page), page instanceof CommentResult);
        CommentResult.CommentInfo first = ((CommentResult) page).data.get(0);
        assertEquals("Lovely clouds", first.getContent());
        // Stars come back as a string. Parsing it and comparing with a delta of 0 makes "4" and
        // "4.0" both match 4f exactly.
        assertEquals(4f, Float.parseFloat(first.getStars()), 0f);
        // The comment just sent is first, and one the StubServer already held comes after it.
        assertEquals("好玩，就是太短了", ((CommentResult) page).data.get(1).getContent());
    }
}
