package com.dradenix.mjweather.assshop;

import android.app.Activity;

import com.dradenix.ScreenText;
import com.dradenix.mjweather.assshop.activity.AssistShopActivity;
import com.dradenix.preferences.DefaultPrefer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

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
        String shown = ScreenText.await(shop, "晴天少年");
        System.out.println("AVATAR " + shown);
        assertTrue(shown.contains("晴天少年"));
    }
}
