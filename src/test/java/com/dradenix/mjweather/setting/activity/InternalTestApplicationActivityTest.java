/*
 * Tests the beta application screen, reached through MJRouter's beta/betaActivity route, against
 * StubServer. setUp initialises AppDelegate, grants network permissions, starts the stub and
 * installs HttpListenerImpl on the request manager. open follows the route, builds the activity
 * from the intent the route started, and waits. settle idles the main looper 50 times with 20 ms
 * sleeps, about one second, so background requests can finish. A user with a session applies and
 * is sent on to the beta group; a user without one is shown a dialog.
 */
package com.dradenix.mjweather.setting.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.router.MJRouter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Applying for the beta (router beta/betaActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InternalTestApplicationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    private InternalTestApplicationActivity open() throws InterruptedException {
        MJRouter.getInstance().build("beta/betaActivity").navigate(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric the router's start is only recorded on the application, so the
        // activity is built from that intent and gets its extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        InternalTestApplicationActivity beta = Robolectric.buildActivity(InternalTestApplicationActivity.class, intent).setup().get();
        settle();
        return beta;
    }

    private static void settle() throws InterruptedException {
        // Runs a fixed number of rounds, not until a condition holds, because the signed-out test
        // checks that something is absent.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aSignedInUserAppliesAndIsSentToTheBetaGroup() throws Exception {
        ProcessPrefer prefer = new ProcessPrefer();
        // The session id and sns id are stored before the screen opens, so it sees a signed-in
        // user.
        prefer.setSessionId("session-1");
        prefer.setSnsId("beta-tester");
        InternalTestApplicationActivity beta = open();

        beta.findViewById(R.id.btn_internal_apply).performClick();
        settle();

        Intent group = shadowOf(beta).getNextStartedActivity();
        assertNotNull(group);
        // %3D is the URL encoding of '=', so the started intent's data ends with k=beta-group-1
        // from the stub's answer.
        assertTrue(group.getDataString(), group.getDataString().endsWith("k%3Dbeta-group-1"));
    }

    @Test
    public void aSignedOutUserIsAskedToSignInFirst() throws Exception {
        InternalTestApplicationActivity beta = open();

        beta.findViewById(R.id.btn_internal_apply).performClick();
        settle();

        // No activity starts; the dialog shown instead is the latest one and must still be
        // showing.
        assertNull(shadowOf(beta).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
