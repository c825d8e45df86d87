/*
 * Checks that a payment sign request ends in a cancel callback when the payment app is not
 * installed. MJPayManage gets its order from the stub server and reports through MJPayListener.
 * The listener only appends one line per callback to results, and the test polls the main looper
 * until the first line appears.
 */
package com.dradenix.pay;

import android.Manifest;
import android.app.Activity;

import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MJPayManageTest {
    /**
     * Callback lines in arrival order; the final assertion requires exactly one.
     */
    private final List<String> results = new ArrayList<>();

    private final MJPayListener listener = new MJPayListener() {
        @Override
        public void onFailed(int payType, String orderId, String price, String productId) {
            results.add("failed " + payType + " " + productId);
        }

        @Override
        public void onCancel(int payType, String orderId, String price, String productId) {
            // Unlike the other callbacks, cancel also records the order id, so the assertion
            // checks the id the payment ended with.
            results.add("cancel " + payType + " " + orderId + " " + productId);
        }

        @Override
        public void onSuccess(int payType, String orderId, String price, String productId) {
            results.add("success " + payType + " " + productId);
        }

        @Override
        public void onJsPayCallback(int payType, String orderId, String price, String productId, int state) {
        }
    };

    /** The billing stand-in signs the order; with no WeChat on the device it stays unpaid. */
    @Test
    public void aWeChatPaymentWithoutWeChatReportsCancelToTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppDelegate must hold the application before MJPayManage makes its request.
        AppDelegate.init(activity.getApplication(), false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        new MJPayManage(activity, listener).requestPaySign("VIP member", 12.0, "M7", "vip_1m", 0, "member", "");
        // Polls for at most 100 × 50 ms = 5 s and stops at the first callback; each idle delivers
        // callbacks posted to the main looper.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Read as pay type 0, order id -2 and product id M7.
        assertEquals("[cancel 0 -2 M7]", results.toString());
    }
}
