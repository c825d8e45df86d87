/*
 * Runs the postcard requests, presenter and screens against the local StubServer, with AppDelegate
 * and HttpListenerImpl set up first. Requests are run through answer, which turns either callback
 * into a single result and waits for it by polling the main looper. The address test counts
 * addresses through the list request before and after filling AddAddressActivity, so it sees
 * whether a save reached the server. The order tests create an order through OrderPayPresenter and
 * then read it back from the order list. The download test checks that destroying
 * DownloadPictureActitivy before its download ends starts no other activity.
 */
package com.dradenix.postcard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dradenix.download.DownloadModel;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.http.postcard.CouponListRequest;
import com.dradenix.http.postcard.CreateOrderRequest;
import com.dradenix.http.postcard.GetAddressListRequest;
import com.dradenix.http.postcard.GetOrderListRequest;
import com.dradenix.http.postcard.entity.AddressListResult;
import com.dradenix.http.postcard.entity.CouponListResult;
import com.dradenix.http.postcard.entity.OrderListResult;
import com.dradenix.http.postcard.entity.PosterCardOrderInfoResult;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.postcard.presenter.OrderPayPresenter;
import com.dradenix.postcard.ui.AddAddressActivity;
import com.dradenix.postcard.ui.DownloadPictureActitivy;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The postcard jobs against the server stand-in: an address saved from the add-address screen
 * and refused there with an empty field, coupons offered by the order's price, and an order that
 * stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PostcardJobsTest {

    @Before
    public void setUp() throws Exception {
        // Initialises AppDelegate with the test application before any request or activity is
        // built.
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Requests go through RequestManagerCenter's shared instance, so the listener is installed
        // on it before each test.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Sleeps 10 ms and idles the main looper, at most 500 times (about 5 seconds), until ref holds
     * a value. It returns quietly on timeout, so callers see null.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives back the success entity or the MJException, whichever callback fires, so a test can
     * tell success from failure with instanceof. If neither fires in time it returns null, and the
     * callers' casts then fail on the null value.
     */
    private static <T extends MJBaseRespRc> Object answer(com.dradenix.requestcore.MJToEntityRequest<T> request) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        request.execute(new MJHttpCallback<T>() {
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

    private static int addressCount() throws Exception {
        AddressListResult list = (AddressListResult) answer(new GetAddressListRequest());
        // A null address_list counts as zero, so the count also works before any address exists.
        return list.address_list == null ? 0 : list.address_list.size();
    }

    /**
     * Fills the four fields and taps complete, returning the activity without waiting for any
     * request. The caller decides whether to poll for it to finish.
     */
    private static AddAddressActivity fill(String name, String phone, String city, String detail) {
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class).setup();
        AddAddressActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) activity.findViewById(R.id.tv_city)).setText(city);
        ((EditText) activity.findViewById(R.id.et_detail_address)).setText(detail);
        // taps closer than 500 ms to the last one are dropped
        try {
            // The sleep pushes this tap past the 500 ms window since the last tap. Idling the main
            // looper for a second then runs whatever was posted while the fields were set.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.tv_complete).performClick();
        return activity;
    }

    @Test
    public void anAddressIsSavedAndOneWithAnEmptyFieldIsRefused() throws Exception {
        int before = addressCount();
        // City is left empty, so this attempt should be refused on the screen, with no address
        // sent.
        AddAddressActivity refused = fill("Lin", "13800138000", "", "1 Park Road");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isFinishing());
        // The address count is unchanged, which shows the refused form sent nothing that was
        // saved.
        assertEquals(before, addressCount());

        AddAddressActivity saved = fill("Lin", "13800138000", "Beijing", "1 Park Road");
        // Polls at most 500 times at 10 ms until the saved address's activity finishes.
        for (int i = 0; i < 500 && !saved.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        // Exactly one more address than before, so this test does not depend on addresses already
        // on the server.
        assertEquals(before + 1, addressCount());
    }

    @Test
    public void couponsAreOfferedByThePriceOfTheOrder() throws Exception {
        // The first argument is the order price as a string. At "990" the answer holds 1 usable
        // and 1 unusable coupon.
        CouponListResult small = (CouponListResult) answer(new CouponListRequest("990", 1));
        assertEquals(1, small.use_coupon_list.size());
        assertEquals(1, small.unused_coupon_list.size());
        CouponListResult large = (CouponListResult) answer(new CouponListRequest("5000", 1));
        // At "5000" both coupons are usable and none are left over, so which coupons count as
        // usable depends on the price.
        assertEquals(2, large.use_coupon_list.size());
        assertTrue(large.unused_coupon_list.isEmpty());
    }

    @Test
    public void anOrderIsCreatedAndListedUnpaid() throws Exception {
        final AtomicReference<Object> created = new AtomicReference<>();
        // Each outcome writes something different to created: the order info on success, or a
        // "tip: " or "failed: " string. The assertion below prints it if it is not an order.
        OrderPayPresenter presenter = new OrderPayPresenter(new OrderPayPresenter.OrderPayPresenterCallback() {
            @Override
            public void createOrderSuccess(PosterCardOrderInfoResult.PosterCardOrderInfo result, int payType, long orderFee) {
                created.set(result);
            }

            @Override
            public void createOrderShowFailTip(String msg) {
                created.set("tip: " + msg);
            }

            @Override
            public void createOrderFailed(String desc) {
                created.set("failed: " + desc);
            }

            @Override
            public void selectedPayType(int payType) {
            }

            @Override
            public void payMoneySuccess() {
            }

            @Override
            public void payMoneyFailed() {
            }
        });
        CreateOrderRequest.CreateOrderParam param = new CreateOrderRequest.CreateOrderParam();
        param.receive_name = "Wei";
        param.receive_mobile = "13900139000";
        param.receive_city_name = "Shanghai";
        param.receive_address = "2 River Street";
        param.send_name = "Lin";
        param.postcard_content = "Sunny greetings";
        param.postcard_front_url = "https://pcd.api.weather.example/card/1.jpg";
        // The fee 990 is read back from the unpaid order list below.
        param.order_fee = 990;
        presenter.createOrder(param);
        await(created);
        assertTrue(String.valueOf(created.get()), created.get() instanceof PosterCardOrderInfoResult.PosterCardOrderInfo);
        String orderNo = ((PosterCardOrderInfoResult.PosterCardOrderInfo) created.get()).order_no;
        assertNotNull(orderNo);

        // The new order is expected first in the list built from the arguments (0, 1, 20), with
        // order_status 0 and the same fee.
        OrderListResult unpaid = (OrderListResult) answer(new GetOrderListRequest(0, 1, 20));
        assertEquals(orderNo, unpaid.order_list.get(0).order_no);
        assertEquals(0, unpaid.order_list.get(0).order_status);
        assertEquals(990, unpaid.order_list.get(0).order_fee);
    }

    @Test
    public void anOrderMissingItsAddressIsRefusedByTheServer() throws Exception {
        // Only the receiver's name and the fee are set, so the address fields are left unset.
        CreateOrderRequest.CreateOrderParam param = new CreateOrderRequest.CreateOrderParam();
        param.receive_name = "Wei";
        param.order_fee = 990;
        // The server's refusal reaches the failure callback, so answer returns an MJException.
        Object answer = answer(new CreateOrderRequest(param));
        assertTrue(String.valueOf(answer), answer instanceof MJException);
    }

    @Test
    public void aPictureDownloadLeftBeforeItEndsOpensNoCropPage() throws Exception {
        // Ids of downloads that already existed, copied so that downloads left by earlier tests
        // are not taken for this one.
        Set<Long> before = new HashSet<>(MJDownLoadManager.getInstance().getDownloadModels().keySet());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadPictureActitivy.class)
                .putExtra(DownloadPictureActitivy.EXTRA_DATA_PICTURE_URL, "https://pcd.api.weather.example/img/picture.png");
        // Only create() is run, and destroy follows at once, so the activity is torn down while
        // its download is still running.
        ActivityController<DownloadPictureActitivy> controller = Robolectric.buildActivity(DownloadPictureActitivy.class, intent).create();
        // the user leaves before the picture has arrived
        controller.destroy();
        DownloadModel ended = null;
        // Polls at most 500 times at 10 ms for a download whose id is new and whose status is no
        // longer DOWNLOADING.
        for (int i = 0; i < 500 && ended == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (DownloadModel model : MJDownLoadManager.getInstance().getDownloadModels().values()) {
                if (!before.contains(model.getId()) && model.getStatus() != DownloadModel.DownloadStatus.DOWNLOADING) {
                    ended = model;
                }
            }
        }
        assertNotNull(ended);
        // Once that download has left DOWNLOADING, the destroyed activity has started no other
        // activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
