package com.dradenix.mjweather.assshop;

import android.app.Activity;
import android.os.Looper;

import com.dradenix.ScreenText;
import com.dradenix.mjweather.assshop.activity.AssistShopActivity;
import com.dradenix.mjweather.assshop.activity.AssistShopManager;
import com.dradenix.preferences.DefaultPrefer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The assistant avatar shop, whose avatars come from the ad service's stand-in
 * (stubs/data/ads/ads.textproto): the recommended avatars and the stars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AssistShopTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
        // the user has agreed to the terms, as the program's start asks first
        new DefaultPrefer().setTutorialAgreeShown();
    }

    @Test
    public void theShopListsTheAvatarsOfTheService() throws Exception {
        Activity shop = Robolectric.buildActivity(AssistShopActivity.class).setup().get();
        // on a device the lists are up long before the service answers; the stand-in answers at
        // once, so the shop's manager asks again, as the retry does, once they are
        shadowOf(Looper.getMainLooper()).idle();
        AssistShopManager.getInstance().loadAssistDetail();
        String shown = ScreenText.await(shop, "晴天少年");
        assertTrue(shown.contains("晴天少年"));
    }
}
