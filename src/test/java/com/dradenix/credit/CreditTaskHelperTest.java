/*
 * Checks how CreditTaskHelper and CreditToast award points for tasks, using StubServer and the
 * points cached in CreditSharedPref. setUp seeds the cache at 100, so each award shows as a rise
 * from 100. Awards arrive asynchronously, so the tests poll the cache while idling the main
 * looper. Where no change is expected, they wait a fixed time instead.
 */
package com.dradenix.credit;

import android.Manifest;
import android.content.Context;
import android.widget.TextView;

import com.dradenix.credit.util.CreditSharedPref;
import com.dradenix.credit.util.CreditToast;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditTaskHelperTest {
    private Context context;
    private CreditSharedPref pref;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppDelegate.init(context, false);
        // the install-time permissions a device grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        pref = new CreditSharedPref(context);
        // A known starting total of 100, which the expected sums below build on.
        pref.putInt(CreditSharedPref.KeyConstant.USER_CREDIT, 100);
    }

    /**
     * Marks the user as logged in by storing a session id and an SNS id in ProcessPrefer.
     */
    private void login() {
        ProcessPrefer prefer = new ProcessPrefer();
        prefer.setSessionId("session");
        prefer.setSnsId("42");
    }

    /** Waits on the main looper until the cached points show the value, as the request answers. */
    private void awaitCredit(int value) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, before the final assertion reports the value
        // actually cached.
        for (int i = 0; i < 100 && credit() != value; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(value, credit());
    }

    private int credit() {
        // Returns -1 when nothing is stored, so a missing value never matches an expected total.
        return pref.getInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
    }

    @Test
    public void aDoneTaskAddsItsPointsOnceADay() throws Exception {
        login();
        CreditTaskHelper.completeTaskWithFlag(context, CreditTaskType.SHARE_WEATHER, null, false);
        // 100 + 5 = 105, where 5 is SHARE_WEATHER's taskPoint, checked on the next line.
        awaitCredit(105);
        assertEquals(5, CreditTaskType.SHARE_WEATHER.taskPoint);

        CreditTaskHelper.completeTaskWithFlag(context, CreditTaskType.SHARE_WEATHER, null, false);
        // A second completion on the same day must change nothing. A fixed wait is used here
        // because there is no new value to poll for.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(105, credit());
    }

    @Test
    public void aTaskDoneLoggedOutIsCreditedAfterLogin() throws Exception {
        CreditTaskHelper.completeTaskWithFlag(context, CreditTaskType.DAILY_PRAISE, null, false);
        // Logged out, the completion adds nothing, so the cache is still at the seeded 100.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(100, credit());

        login();
        CreditTaskHelper.handlePendingTasks(context);
        // After login the pending DAILY_PRAISE is credited: 100 + 2 = 102.
        awaitCredit(102);
    }

    @Test
    public void aTaskDoneLoggedOutAfterACreditedOneOffersLoginAgain() {
        // The order matters: a credited notice, then a sign-in toast, then a logged-out notice.
        // The latest toast's action must name the last task, DAILY_PRAISE.
        CreditToast.notifyTaskDoneFull(context, CreditTaskType.SHARE_WEATHER, false, null, null);
        CreditToast.showTaskDoneToast(context, CreditTaskType.SIGN_IN);
        CreditToast.notifyTaskDoneFull(context, CreditTaskType.DAILY_PRAISE, false, null, null);
        TextView action = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_action);
        assertEquals(context.getString(CreditTaskType.DAILY_PRAISE.taskNameRes), action.getText().toString());
    }

    @Test
    public void unknownTypesAreError() {
        // Both an unused number and a negative one map to ERROR, and a known taskType maps back to
        // its own constant.
        assertEquals(CreditTaskType.ERROR, CreditTaskType.getCreditTaskType(99));
        assertEquals(CreditTaskType.ERROR, CreditTaskType.getCreditTaskType(-1));
        assertEquals(CreditTaskType.SHARE_WEATHER, CreditTaskType.getCreditTaskType(CreditTaskType.SHARE_WEATHER.taskType));
    }
}
