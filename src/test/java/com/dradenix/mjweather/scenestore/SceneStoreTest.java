package com.dradenix.mjweather.scenestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.ScreenText;
import com.dradenix.dorsaren.MJSceneDataManager;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.theme.LocalSceneDAO;
import com.dradenix.member.MemberOrderActivity;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.list.SceneShopActivity;
import com.dradenix.mjweather.scenestore.model.SceneSwitchHelper;
import com.dradenix.titlebar.MJTitleBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Opens the store and taps the row of the background: the page it opens. */
    private static Intent tapRow(String name) throws Exception {
        Activity shop = Robolectric.buildActivity(SceneShopActivity.class).setup().get();
        ScreenText.await(shop, name);
        ListView list = shop.findViewById(R.id.scene_shop_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenText.of(list.getChildAt(i)).startsWith(name)) {
                list.getChildAt(i).performClick();
            }
        }
        return shadowOf(shop).getNextStartedActivity();
    }

    /** Opens the store and taps the row of the background. */
    private static Activity openDetail(String name) throws Exception {
        Activity detail = Robolectric.buildActivity(SceneDetailActivity.class, tapRow(name)).setup().get();
        ScreenText.await(detail, name);
        return detail;
    }

    /** Downloads the background from its page and waits until it is in use. */
    private static void download(String name, String themeId) throws Exception {
        openDetail(name).findViewById(R.id.layout_download).performClick();
        for (int i = 0; i < 500 && !themeId.equals(new WeatherScenePreference().getUsingThemeId()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(themeId, new WeatherScenePreference().getUsingThemeId());
    }

    /** Lets the screen lay its grid out again, as the next frame does. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The grid's cell of the background on the screen of downloaded backgrounds. */
    private static View cell(Activity edit, String name) {
        RecyclerView grid = edit.findViewById(R.id.scene_edit_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (ScreenText.of(grid.getChildAt(i)).contains(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + ScreenText.of(grid));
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

    /**
     * With the home open on a city, the background put in use after its download is the weather
     * page's background: the home shows the still picture of the background's package for the
     * city's weather. The home is destroyed and the scene manager's preferences and theme put back,
     * so that nothing of it runs on into later tests.
     */
    @Test
    public void aBackgroundInUseIsTheWeatherPagesBackground() throws Exception {
        ScreenText.city(201, "广州");
        // the scene data manager, made once, keeps the preferences of the run's first application
        Field prefs = MJSceneDataManager.class.getDeclaredField("scenePreference");
        prefs.setAccessible(true);
        Object before = prefs.get(MJSceneDataManager.Companion.getInstance());
        WeatherScenePreference scenes = new WeatherScenePreference();
        prefs.set(MJSceneDataManager.Companion.getInstance(), scenes);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            home.get().processPermission(new PermissionChangeEvent(null));
            Activity detail = openDetail("晴空万里");
            detail.findViewById(R.id.layout_download).performClick();
            String still = "t1001/sky/scene_preview.jpg";
            for (int i = 0; i < 500 && !MJSceneManager.getInstance().getScenePreviewUri().toString().endsWith(still); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("t1001", new WeatherScenePreference().getUsingThemeId());
            assertTrue(MJSceneManager.getInstance().getScenePreviewUri().toString(),
                    MJSceneManager.getInstance().getScenePreviewUri().toString().endsWith(still));
        } finally {
            home.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            ScreenText.noCity(201);
            scenes.setUsingThemeId(scenes.getDefaultThemeId());
            prefs.set(MJSceneDataManager.Companion.getInstance(), before);
            MJSceneDataManager.Companion.getInstance().reload(null);
        }
    }

    /**
     * A background ticked in an edit that was cancelled, and then put in use, is not deleted by
     * a later edit's delete, in which nothing was ticked.
     */
    @Test
    public void aDeleteTakesOnlyWhatItsOwnEditTicked() throws Exception {
        download("晴空万里", "t1001");
        download("江南烟雨", "t1002");
        Activity edit = Robolectric.buildActivity(SceneEditActivity.class).setup().get();
        ScreenText.await(edit, "晴空万里");
        View editAction = ((MJTitleBar) edit.findViewById(R.id.scene_edit_title)).getActionView(0);

        // 编辑, tick 晴空万里, then 取消
        editAction.performClick();
        settle();
        cell(edit, "晴空万里").findViewById(R.id.scene_edit_circle).performClick();
        editAction.performClick();
        settle();
        // 晴空万里 is put in use
        cell(edit, "晴空万里").performClick();
        settle();
        assertEquals("t1001", new WeatherScenePreference().getUsingThemeId());
        // 编辑 and 删除 with nothing ticked
        editAction.performClick();
        settle();
        edit.findViewById(R.id.scene_edit_delete).performClick();
        settle();

        assertTrue(new LocalSceneDAO(RuntimeEnvironment.getApplication()).hasTheme("t1001"));
        assertTrue(ScreenText.await(edit, "晴空万里").contains("晴空万里"));
    }

    /** What the bus caught from a subscriber that threw. */
    public static class Failures {
        final List<Throwable> caught = new ArrayList<>();

        @Subscribe
        public void onFailure(SubscriberExceptionEvent event) {
            caught.add(event.throwable);
        }
    }

    /**
     * A background switched while a background's page still loads (from the page's own settings
     * action, say) leaves that page to show its background when the load answers.
     */
    @Test
    public void aSwitchWhileTheDetailLoadsIsTakenInStride() throws Exception {
        Intent next = tapRow("江南烟雨");
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        try {
            // the page is made and asks for its background; the answer has not come yet
            ActivityController<SceneDetailActivity> detail = Robolectric.buildActivity(SceneDetailActivity.class, next).create();
            new SceneSwitchHelper().switchScene(new WeatherScenePreference().getDefaultThemeId());
            assertEquals(new ArrayList<Throwable>(), failures.caught);
            // the answer comes and the page shows the background's pictures
            ViewPager pictures = detail.start().postCreate(null).resume().visible().get().findViewById(R.id.vp_scene_detail);
            for (int i = 0; i < 500 && pictures.getAdapter() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(pictures.getAdapter() != null);
        } finally {
            EventBus.getDefault().unregister(failures);
        }
    }

    @Test
    public void aMembersBackgroundOffersMembership() throws Exception {
        Activity detail = openDetail("极光之夜");
        detail.findViewById(R.id.layout_download).performClick();
        assertEquals(MemberOrderActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
