package com.dradenix.mjweather.scenestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dradenix.ScreenText;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.member.MemberOrderActivity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.list.SceneShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather background store against the server stand-in (stubs/data/shops/scenes.json): the
 * list by class, one background's page, whose download fetches its package and puts it in use,
 * the screen of downloaded backgrounds, and a members' background, which a user without
 * membership is offered membership for.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneStoreTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
    }

    /** Opens the store and taps the row of the background. */
    private static Activity openDetail(String name) throws Exception {
        Activity shop = Robolectric.buildActivity(SceneShopActivity.class).setup().get();
        ScreenText.await(shop, name);
        ListView list = shop.findViewById(R.id.scene_shop_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenText.of(list.getChildAt(i)).startsWith(name)) {
                list.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(shop).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(SceneDetailActivity.class, next).setup().get();
        ScreenText.await(detail, name);
        return detail;
    }

    @Test
    public void theStoreListsTheBackgroundsByClass() throws Exception {
        Activity shop = Robolectric.buildActivity(SceneShopActivity.class).setup().get();
        String shown = ScreenText.await(shop, "极光之夜");
        assertTrue(shown.indexOf("免费背景") < shown.indexOf("晴空万里"));
        assertTrue(shown.indexOf("会员背景") < shown.indexOf("极光之夜"));
    }

    @Test
    public void downloadingAFreeBackgroundPutsItInUseAndAmongTheDownloadedOnes() throws Exception {
        Activity detail = openDetail("江南烟雨");
        detail.findViewById(R.id.layout_download).performClick();
        for (int i = 0; i < 500 && !"t1002".equals(new WeatherScenePreference().getUsingThemeId()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("t1002", new WeatherScenePreference().getUsingThemeId());

        Activity edit = Robolectric.buildActivity(SceneEditActivity.class).setup().get();
        assertTrue(ScreenText.await(edit, "江南烟雨").contains("江南烟雨"));
    }

    @Test
    public void aMembersBackgroundOffersMembership() throws Exception {
        Activity detail = openDetail("极光之夜");
        detail.findViewById(R.id.layout_download).performClick();
        assertEquals(MemberOrderActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
