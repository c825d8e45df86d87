/*
 * Logs in through AccountLoginTest, then makes synchronous forum requests against StubServer that
 * collect two topics and uncollect one. It then opens MyCollectActivity and checks that only the
 * topic still collected is listed. The requests follow the login, so they act for that user.
 */
package com.dradenix.mjweather.me.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradenix.ScreenText;
import com.dradenix.http.mqn.CollectRequest;
import com.dradenix.http.mqn.UnCollectRequest;
import com.dradenix.mjweather.me.AccountLoginTest;
import com.dradenix.stub.routes.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My collection lists the topics the user collected, as the forum stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    @Test
    public void theCollectedTopicsAreListed() throws Exception {
        AccountLoginTest login = new AccountLoginTest();
        login.setUp();
        login.loginBySms("13688880001", AccountRoutes.codeFor("13688880001"));
        // two topics collected and one of them taken away again
        assertTrue(new CollectRequest("5001").executeSync().OK());
        assertTrue(new CollectRequest("5002").executeSync().OK());
        assertTrue(new UnCollectRequest("5002").executeSync().OK());

        Activity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        String shown = ScreenText.await(screen, "今年的第一场雪");
        assertTrue(shown, shown.contains("今年的第一场雪"));
        // The removed topic's absent title shows that the uncollect took effect, not only that the
        // list loaded.
        assertFalse(shown, shown.contains("湖上的日落"));
    }
}
