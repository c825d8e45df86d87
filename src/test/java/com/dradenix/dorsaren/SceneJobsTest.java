package com.dradenix.dorsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.bus.Bus;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dorsaren.avatar.AvatarResource;
import com.dradenix.dorsaren.avatar.AvatarSkin;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.garvenia.area.event.ChangeCityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The home's background is the scene of the city's weather: where GL can't draw (as here, a small
 * screen) the scene's preview picture shows, and it changes with the city shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneJobsTest {
    /** The colours of the shipped placeholder previews. */
    private static final int THUNDER_STORM = 0x40325E;
    private static final int OVERCAST = 0x7C828C;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        add(201, "广州");
        add(301, "成都");
    }

    @After
    public void tearDown() {
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(301));
    }

    private static void add(int id, String name) {
        AreaInfo city = new AreaInfo();
        city.cityId = id;
        city.cityName = name;
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
    }

    /** Waits until the background shows a picture of about the given colour; the colour it shows. */
    private static int background(ImageView view, int rgb) throws InterruptedException {
        int shown = 0;
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                shown = ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1) & 0xFFFFFF;
                if (close(shown, rgb)) {
                    break;
                }
            }
        }
        return shown;
    }

    /** JPEG keeps a solid colour within a few steps. */
    private static boolean close(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
                && Math.abs(Color.blue(a) - Color.blue(b)) < 8;
    }

    @Test
    public void theSceneFollowsTheWeatherOfTheCityShown() throws InterruptedException {
        MJAreaManager.saveCurrentArea(MJAreaManager.getAreaByCityId(201));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.processPermission(new PermissionChangeEvent(null));
        ImageView scene = activity.findViewById(R.id.iv_weather_bg);

        // thunderstorms in Guangzhou
        int shown = background(scene, THUNDER_STORM);
        assertTrue(Integer.toHexString(shown), close(shown, THUNDER_STORM));
        assertTrue(MJSceneManager.getInstance().getScenePreviewUri().toString().endsWith("weather_thunder_storm/scene_preview.jpg"));

        // the city manager picks Chengdu, as it does: it becomes the current city and the home goes to it
        AreaInfo chengdu = MJAreaManager.getAreaByCityId(301);
        MJAreaManager.saveCurrentArea(chengdu);
        Bus.getInstance().post(new ChangeCityEvent(MJAreaManager.getAllAreas().indexOf(chengdu)));
        shown = background(scene, OVERCAST);
        assertTrue(Integer.toHexString(shown), close(shown, OVERCAST));
        assertEquals(301, MJAreaManager.getCurrentArea().cityId);
    }

    private static Avatar.DynamicAnimation animation(String name) {
        Avatar.DynamicAnimation animation = new Avatar.DynamicAnimation();
        animation.animationName = name;
        return animation;
    }

    private static String playing(AnimationState state) {
        return state.getCurrent(0) == null ? null : state.getCurrent(0).getAnimation().getName();
    }

    /**
     * After the opening, the avatar plays its own animations; a tap on it plays the tap's
     * animation once, and then its own animations go on.
     */
    @Test
    public void afterATapsAnimationTheAvatarGoesOnWithItsOwn() throws Exception {
        // the weather of the city shown, whose avatar has two animations and one for a tap on its head
        MJAreaManager.saveCurrentArea(MJAreaManager.getAreaByCityId(201));
        AreaInfo city = MJAreaManager.getCurrentArea();
        assertTrue(new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
        Weather weather = WeatherProvider.getInstance().getWeather(city);
        Avatar avatar = weather.mDetail.mAvatar;
        avatar.mDynamicAnimations = Arrays.asList(animation("daiji"), animation("shenlanyao"));
        avatar.mAnimationDelay = Arrays.asList(0, 0);
        avatar.mAvatarInterActionAnimations = Collections.singletonMap("head",
                new Avatar.AvatarInterActionAnimation("head", Collections.singletonList("wave")));
        WeatherProvider.getInstance().updateWeather(city, weather);

        // a GL thread that runs what is posted to it at once, and the avatar's skeleton
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class[]{Application.class}, (proxy, method, args) -> {
                    if ("postRunnable".equals(method.getName())) {
                        ((Runnable) args[0]).run();
                    }
                    return null;
                });
        SkeletonData data = new SkeletonData();
        for (String name : new String[]{"kaichang_chinese", "daiji", "shenlanyao", "wave"}) {
            data.getAnimations().add(new Animation(name, new Array<>(), 1f));
        }
        Skeleton skeleton = new Skeleton(data);
        AnimationState state = new AnimationState(new AnimationStateData(data));
        SkeletonActor actor = new SkeletonActor(null, skeleton, state);
        AvatarResource resource = AvatarResource.getInstance();
        Object[] loaded = {data, skeleton, actor};
        String[] fields = {"skeletonData", "skeleton", "actor"};
        for (int i = 0; i < fields.length; i++) {
            Field field = AvatarResource.class.getDeclaredField(fields[i]);
            field.setAccessible(true);
            field.set(resource, loaded[i]);
        }
        try {
            // the weather page, as the scene is made, shows the avatar and its opening
            AvatarSkin.getInstance().reset();
            AvatarSkin.getInstance().changeSkin(true);
            AvatarSkin.getInstance().playKaiChang();
            actor.act(1.5f);
            assertEquals("daiji", playing(state));

            // a tap on its head
            AvatarSkin.getInstance().playInterAction("head");
            assertEquals("wave", playing(state));
            actor.act(1.5f);
            assertEquals("daiji", playing(state));
        } finally {
            for (String name : fields) {
                Field field = AvatarResource.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(resource, null);
            }
            Gdx.app = null;
            // the city's weather would stay fresh in the weather cache for later tests
            WeatherProvider.getInstance().removeWeather(city);
        }
    }

    @Test
    public void theAvatarShowsAndHidesAsAsked() throws Exception {
        // a GL thread that runs what is posted to it at once, and the avatar it draws
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class[]{Application.class}, (proxy, method, args) -> {
                    if ("postRunnable".equals(method.getName())) {
                        ((Runnable) args[0]).run();
                    }
                    return null;
                });
        SkeletonActor actor = new SkeletonActor();
        Field field = AvatarResource.class.getDeclaredField("actor");
        field.setAccessible(true);
        field.set(AvatarResource.getInstance(), actor);
        try {
            AvatarSkin.getInstance().hide();
            assertFalse(actor.isVisible());
            AvatarSkin.getInstance().show();
            assertTrue(actor.isVisible());
        } finally {
            field.set(AvatarResource.getInstance(), null);
            Gdx.app = null;
        }
    }
}
