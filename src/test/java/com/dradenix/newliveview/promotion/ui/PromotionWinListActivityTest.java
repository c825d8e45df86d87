/*
 * Opens PromotionWinListActivity under Robolectric with StubServer answering, after the same setup
 * as the promotion page: AppDelegate, network permissions and the HTTP listener. For a known
 * promotion, rows appear in ll_win_list, one per picture, each with its author. For an unknown
 * one, status_layout shows the error hint and the list stays empty. Every wait polls while
 * draining the main looper.
 */
package com.dradenix.newliveview.promotion.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.R;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The winners of a promotion, as the load-more row of its page opens them, against the server
 * stand-in: each of the promotion's pictures is listed with its author, and an unknown promotion
 * shows the error view.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionWinListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Same bound as elsewhere: 500 polls 10 ms apart, silent on timeout.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The id goes under the plain key bundle_key as a long.
     */
    private static PromotionWinListActivity open(long promotionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionWinListActivity.class);
        intent.putExtra("bundle_key", promotionId);
        return Robolectric.buildActivity(PromotionWinListActivity.class, intent).setup().get();
    }

    /**
     * A matching TextView counts only if isShown, meaning it and every ancestor are visible and it
     * is attached. A hidden match counts as not found, and the search goes on with its siblings.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void everyPictureOfThePromotionIsListedWithItsAuthor() throws Exception {
        PromotionWinListActivity activity = open(7);
        final LinearLayout list = activity.findViewById(R.id.ll_win_list);
        idleUntil(() -> list.getChildCount() > 0);
        // Two rows, one for each picture of promotion 7.
        assertEquals(2, list.getChildCount());
        assertTrue(showsText(list, "北国雪人"));
        assertTrue(showsText(list, "晚霞收集者"));
    }

    @Test
    public void anUnknownPromotionShowsTheErrorView() throws Exception {
        PromotionWinListActivity activity = open(8);
        // Only status_layout is searched, so the hint must be visible inside it.
        final View status = activity.findViewById(R.id.status_layout);
        final String hint = activity.getString(R.string.error_view_hint);
        idleUntil(() -> showsText(status, hint));
        assertTrue(showsText(status, hint));
        // The failed load added no rows.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_win_list)).getChildCount());
    }
}
