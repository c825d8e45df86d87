/*
 * Drives the badge screens under Robolectric against the StubServer. setUp grants network
 * permissions, starts the server and wires HttpListenerImpl into RequestManagerCenter, so it must
 * run before any test body. Each test logs in a user through UserPageListsTest.login before
 * building an activity. It then pumps the main looper in short sleeps, so responses handled off
 * the main thread can reach the views. The first test clicks the apply button and reads the intent
 * it started; the second submits applications synchronously and waits for the result page's name
 * text.
 */
package com.dradenix.user.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.dradenix.http.snsforum.UserCertificateV2Request;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without an application the badge instructions lead to choosing its type; an application is kept
 * once it holds every picture its type needs, and the result page then shows it in review.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateResultActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Set before any request runs, so both the synchronous requests below and the activities'
        // own loads go through HttpListenerImpl.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    @Test
    public void withoutAnApplicationTheInstructionPageOpensTheTypeChoice() throws Exception {
        // Uses a different sns id from the other test, which files an application under its own
        // id, so this user has none when the instruction page loads.
        UserPageListsTest.login("2202");
        CertificateInstructionActivity activity = Robolectric.buildActivity(CertificateInstructionActivity.class).setup().get();
        // A fixed wait rather than a poll: 50 rounds of 10 ms, about half a second, with the
        // looper idled each round, lets the page's load settle before the click.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.bt_apply).performClick();

        // getNextStartedActivity returns the intent the click queued; if the button started
        // nothing it is null and getComponent throws instead of the assertion failing.
        assertEquals(ChoiceCertificateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompleteApplicationShowsInReview() throws Exception {
        UserPageListsTest.login("2201");
        // a personal application without the portrait is refused
        assertFalse(new UserCertificateV2Request(1, "snsupload/1.jpg", "snsupload/2.jpg", "", "snsupload/4.jpg",
                "", "", "晴天摄影社", "13800000000").executeSync().OK());
        // The same fields with the third picture path filled in are accepted, and this stored
        // application is what the result page later reads.
        assertTrue(new UserCertificateV2Request(1, "snsupload/1.jpg", "snsupload/2.jpg", "snsupload/3.jpg", "snsupload/4.jpg",
                "", "", "晴天摄影社", "13800000000").executeSync().OK());

        CertificateResultActivity activity = Robolectric.buildActivity(CertificateResultActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.tv_apply_name);
        // Formatted from the in-review resource string with the name sent in the application, so
        // the expected text follows whatever the resources hold.
        String expected = activity.getString(R.string.certificate_in_review_tip_1, "晴天摄影社");
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each time;
        // contentEquals compares against the view's CharSequence without converting it.
        for (int i = 0; i < 500 && !expected.contentEquals(name.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the loop ran out before the name text appeared.
        assertTrue(expected.contentEquals(name.getText()));
    }
}
