/*
 * Opens PromotionActivity and PromotionListActivity under Robolectric with StubServer answering.
 * setUp initialises AppDelegate, grants network permissions and installs HttpListenerImpl on
 * RequestManagerCenter. Each test builds its activity, then polls a text search of the view tree
 * while draining the main looper until the awaited text or row appears.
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
 * A promotion's page (router newlive/promotion), against the server stand-in: it shows the
 * promotion with the authors of its leading pictures, and an unknown one is said not to exist.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * At most 500 polls 10 ms apart, about 5 seconds; it returns without failing on timeout, so
     * the assertions after it report the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The id is put as a long, so the activity must read EXTRA_DATA_ACTIVITY_ID as a long.
     */
    private static PromotionActivity open(long promotionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionActivity.class);
        intent.putExtra(PromotionActivity.EXTRA_DATA_ACTIVITY_ID, promotionId);
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup().visible().get();
    }

    /**
     * Substring match on any TextView, depth first; visibility is ignored, so hidden text also
     * counts.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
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
    public void thePromotionIsShownWithTheAuthorsOfItsLeadingPictures() throws Exception {
        // Id 7 is a promotion StubServer answers, while 8 in the next test is one it reports as
        // missing.
        PromotionActivity activity = open(7);
        final View root = activity.getWindow().getDecorView();
        // Waits on an author name, which appears once the pictures load, then checks the title and
        // both authors.
        idleUntil(() -> showsText(root, "北国雪人"));
        assertTrue(showsText(root, "初雪随手拍"));
        assertTrue(showsText(root, "北国雪人"));
        assertTrue(showsText(root, "晚霞收集者"));
    }

    @Test
    public void anUnknownPromotionIsSaidNotToExist() throws Exception {
        PromotionActivity activity = open(8);
        final View root = activity.getWindow().getDecorView();
        // The expected text comes from the app's own string resource, so a new wording does not
        // break the test.
        final String text = activity.getString(R.string.promotion_does_not_exits);
        idleUntil(() -> showsText(root, text));
        assertTrue(showsText(root, text));
    }

    @Test
    public void theListShowsEachPromotionWithItsPicturesAndOpensIt() throws Exception {
        PromotionListActivity list = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
        final LinearLayout rows = list.findViewById(R.id.ll_win_list);
        // Rows are added to ll_win_list as the answer arrives, so a non-zero child count means the
        // list loaded.
        idleUntil(() -> rows.getChildCount() > 0);
        // Exactly one row, for promotion 7.
        assertEquals(1, rows.getChildCount());
        // the title, then how many pictures take part (two in the data, more once others upload)
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("初雪随手拍 · "));

        rows.getChildAt(0).performClick();
        // The click must start the promotion page with id 7 and the flag for opening from the
        // list.
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The default of 0 makes a missing extra fail the check.
        assertEquals(7, opened.getLongExtra(PromotionActivity.EXTRA_DATA_ACTIVITY_ID, 0));
        assertTrue(opened.getBooleanExtra(PromotionActivity.KEY_IS_FROM_PROMOTION_LIST, false));
    }
}
