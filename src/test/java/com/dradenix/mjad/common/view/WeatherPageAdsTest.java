/*
 * Tests parts of the ad code under Robolectric against the stub server. These cover the weather
 * page's top banner and its close button, two CommonAdView loads that end in a click message or a
 * hidden view, and the background ad expiry table. They also cover the slide animation of a top
 * ad, the cached show path of a style creator, the two picture targets of a background ad, and the
 * re-download of a cut egg zip. setUp starts the server, marks the agreement shown and clears
 * DeviceTool's cached values before any activity is built; tearDown deletes city 201, which only
 * the first test adds. Most tests wait by polling, with a 10 ms sleep for background threads and
 * then a main looper run, under a fixed cap on rounds.
 */
package com.dradenix.mjad.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.DeviceTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** The weather page asks the ad stand-in for its positions and shows the ads it gets; a closed one stays away. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageAdsTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // ads are asked for once the agreement is behind
        new DefaultPrefer().setTutorialAgreeShown();
        // the screen width and device class are kept once found; an earlier test's smaller screen
        // is dropped
        for (String kept : new String[]{"isLowEndDeviceCache", "portraitWidth"}) {
            // Field.set with a null instance writes the static value; int fields are set to 0 and
            // fields of any other type to null.
            Field field = DeviceTool.class.getDeclaredField(kept);
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) 0 : null);
        }
    }

    @After
    public void tearDown() {
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(201));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi") // 720 pixels wide: no low-end device, which gets no top ad
    public void theTopBannerShowsTheStandInsAdUntilItIsClosed() throws Exception {
        // City 201 is saved before the activity is built, so the weather page has a city page to
        // show; tearDown deletes it.
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        // The stub's ad routes keep their statistics in a static map. It is read by reflection and
        // cleared here, so only this test's requests fill it.
        Field stats = Class.forName("com.dradenix.stub.routes.AdsRoutes").getDeclaredField("sAdStats");
        stats.setAccessible(true);
        java.util.Map<?, ?> counted = (java.util.Map<?, ?>) stats.get(null);
        counted.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // processPermission is handed an event built with null. The looper then runs again, so
        // what it posts is done before the fragments are looked up.
        activity.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        // The weather tab is reached through fragment tags: first the main fragment in the
        // activity, then the tab in that fragment's child manager.
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
        TabWeatherFragment tab = (TabWeatherFragment) main.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);

        View top = null;
        // Runs up to 300 rounds, each a 10 ms sleep plus 100 ms of main looper time. The page view
        // is looked up again every round because getCurrentPageView may still return null.
        for (int i = 0; i < 300 && (top == null || !top.isShown() || top.findViewById(R.id.iv_moji_ad_pic) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            top = tab.getCurrentPageView() == null ? null : tab.getCurrentPageView().findViewById(R.id.ad_front_top);
        }
        assertTrue("the top ad shows", top.isShown());
        assertTrue(top.findViewById(R.id.iv_moji_ad_pic).isShown());
        // the page's ad statistics reach the stand-in's ad-statistics endpoint, which counts them by position
        for (int i = 0; i < 300 && counted.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The map's contents serve as the failure message, so a failed run shows which positions
        // were counted.
        assertFalse(counted.toString(), counted.isEmpty());

        // closing it hides it, and it stays away for the day
        View close = top.findViewById(R.id.iv_moji_ad_close);
        assertTrue(close.isShown());
        // The click is followed by an idle so the close's posted work has run before visibility is
        // checked. After that, isPositionNotShownToday must return false for the top position.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.isShown());
        assertFalse(AdUtil.isPositionNotShownToday(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP));
    }

    /** The stand-in's bottom ad opens a WeChat mini program; without WeChat the code's message shows. */
    @Test
    public void theBottomAdsMiniProgramNeedsWeChat() throws Exception {
        // A bare Activity hosts the view, so no weather page or its own ad loading takes part.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CommonAdView view = new CommonAdView(activity);
        // A one-element array lets the anonymous listener set a flag that the test reads after the
        // loop.
        final boolean[] visible = new boolean[1];
        view.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(view) {
            @Override
            public void onAdVisible() {
                visible[0] = true;
            }
        }, AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM);
        for (int i = 0; i < 300 && !visible[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The ad's first child takes the click, and the idle runs what the click posted before the
        // toast is read.
        view.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // ShadowToast gives the last toast shown. Its content text must be the
        // launch_mini_program_err string, and no activity may have been started.
        android.widget.TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(com.dradenix.tool.R.id.content);
        assertEquals(activity.getString(com.dradenix.share.R.string.launch_mini_program_err), toast.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aThirdPartyAdThatIsNotFilledLeavesItsPlaceHidden() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CommonAdView view = new CommonAdView(activity);
        // Both callbacks are recorded, so the loop can stop on either outcome and the asserts can
        // tell which one came.
        final MojiAdGoneType[] gone = new MojiAdGoneType[1];
        final boolean[] visible = new boolean[1];
        // the stand-in hands this position to the GDT SDK, whose stand-in has no ad
        view.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(view) {
            @Override
            public void onAdGone(MojiAdGoneType goneType) {
                gone[0] = goneType;
            }

            @Override
            public void onAdVisible() {
                visible[0] = true;
            }
        }, AdCommonInterface.AdPosition.POS_BELOW_CITY_SELECTION);
        for (int i = 0; i < 300 && gone[0] == null && !visible[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(visible[0]);
        assertTrue(gone[0] != null);
        // The load must end with a gone type reported, no visible call, and the view itself set to
        // GONE.
        assertEquals(View.GONE, view.getVisibility());
    }

    /** A background ad's expiry saved again under the same key replaces the first row. */
    @Test
    public void aBackgroundAdsExpirySavedTwiceIsKeptOnceWithTheLaterTime() {
        // Saving twice under key bg-7, first with 1000 and then with 2000, must leave one row
        // holding 2000. Because queryAll returns every row, the count of one also relies on no
        // other key being stored.
        com.dradenix.mjad.common.db.AdBackgroundDBManager db = new com.dradenix.mjad.common.db.AdBackgroundDBManager();
        com.dradenix.mjad.common.data.AdDynamicExpiration first = new com.dradenix.mjad.common.data.AdDynamicExpiration();
        first.expireKey = "bg-7";
        first.lastEndTime = 1000L;
        db.saveExpiration(first);
        com.dradenix.mjad.common.data.AdDynamicExpiration again = new com.dradenix.mjad.common.data.AdDynamicExpiration();
        again.expireKey = "bg-7";
        again.lastEndTime = 2000L;
        db.saveExpiration(again);

        java.util.List<com.dradenix.mjad.common.data.AdDynamicExpiration> rows = db.queryAll();
        assertEquals(1, rows.size());
        assertEquals(2000L, rows.get(0).lastEndTime);
        // The row is removed by its key after the checks.
        db.deleteByMdPsw("bg-7");
    }

    /** A top ad slid away comes back into place when it is shown again. */
    @Test
    public void aTopAdSlidAwaySlidesBackWhenShownAgain() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.RelativeLayout parent = new android.widget.RelativeLayout(activity);
        View ad = new View(activity);
        // The child is 200 by 120 pixels. Idling after setContentView lets layout run, so
        // getHeight reports 120 before any animation.
        parent.addView(ad, new android.widget.RelativeLayout.LayoutParams(200, 120));
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, ad.getHeight());

        com.dradenix.mjad.common.view.multi.anim.MultiAdViewAnimGenerator.Builder hide =
                new com.dradenix.mjad.common.view.multi.anim.MultiAdViewAnimGenerator.Builder();
        hide.setPosition(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP).setGoneType(MojiAdGoneType.GONE_WITH_NORMAL)
                .setVisibility(View.GONE).setView(ad);
        // Idling the main looper for 1000 ms of virtual time lets the hide animation finish. It
        // must end with the view GONE and topMargin at -120, its full height above the top.
        hide.build().animate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(-120, ((android.widget.RelativeLayout.LayoutParams) ad.getLayoutParams()).topMargin);

        com.dradenix.mjad.common.view.multi.anim.MultiAdViewAnimGenerator.Builder show =
                new com.dradenix.mjad.common.view.multi.anim.MultiAdViewAnimGenerator.Builder();
        // The show builder sets no gone type. After another 1000 ms the view must be VISIBLE with
        // topMargin back at 0.
        show.setPosition(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP).setVisibility(View.VISIBLE).setView(ad);
        show.build().animate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(0, ((android.widget.RelativeLayout.LayoutParams) ad.getLayoutParams()).topMargin);
    }

    /** An ad shown again from its kept view still goes through its style's own show, marked as already in place. */
    @Test
    public void aCachedShowGoesThroughTheStylesShowAndKeepsItsViewInPlace() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The Boolean array has three states: null until showAd runs, then whatever attached flag
        // showAd saw.
        final Boolean[] shownAttached = new Boolean[1];
        com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater style =
                new com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater(activity) {
                    @Override
                    public View createView(com.dradenix.mjad.common.data.AdCommon ad, String id) {
                        return null;
                    }

                    @Override
                    public void showAd(com.dradenix.mjad.common.data.AdCommon ad, String id) {
                        // super.showAd runs first, so the value recorded is attached as the base
                        // class left it at that point.
                        super.showAd(ad, id);
                        shownAttached[0] = attached;
                    }
                };
        // A direct showAd must see attached false. The slot is then reset to null, so the next
        // check proves that showCachedAd went through showAd while seeing true, and that attached
        // stays true afterwards.
        style.showAd(new com.dradenix.mjad.common.data.AdCommon(), "fresh");
        assertEquals(Boolean.FALSE, shownAttached[0]);
        shownAttached[0] = null;
        style.showCachedAd(new com.dradenix.mjad.common.data.AdCommon(), "cached");
        assertEquals(Boolean.TRUE, shownAttached[0]);
        assertTrue(style.attached);
    }

    /** A background ad whose one picture fails before the other loads ends in the default background, as when it fails last. */
    @Test
    public void aBackgroundAdPictureThatFailsFirstStillLeavesTheDefaultBackground() throws Exception {
        // The body runs twice, once with each target failing first. A new creater each round keeps
        // one round's state out of the other.
        for (String failing : new String[]{"normalTarget", "blurTarget"}) {
            final java.util.List<Boolean> defaults = new java.util.ArrayList<>();
            com.dradenix.mjad.background.creater.BgAdViewCreater creater =
                    new com.dradenix.mjad.background.creater.BgAdViewCreater(RuntimeEnvironment.getApplication());
            // The callback records every setAdVisible value; the test expects exactly one call,
            // with true.
            creater.setCallback(new com.dradenix.mjad.background.interfaces.IBgAdCtrl() {
                public void showBgAd(com.dradenix.mjad.background.data.AdBg bgAdData) {
                }

                public void setAdVisible(boolean visible) {
                    defaults.add(visible);
                }

                public void setAvatarShown(boolean avatarShow) {
                }

                public void setViewCreater(com.dradenix.mjad.background.creater.BgAdViewCreater adBgViewCreater) {
                }
            });
            // The two targets are private fields, read by reflection and chosen by the round's
            // field name.
            Field normal = creater.getClass().getDeclaredField("normalTarget");
            Field blur = creater.getClass().getDeclaredField("blurTarget");
            normal.setAccessible(true);
            blur.setAccessible(true);
            com.squareup.picasso.Target failed = (com.squareup.picasso.Target) (failing.equals("normalTarget") ? normal : blur).get(creater);
            com.squareup.picasso.Target loaded = (com.squareup.picasso.Target) (failing.equals("normalTarget") ? blur : normal).get(creater);
            // the failed half first, then the other loads
            failed.onBitmapFailed(null);
            loaded.onBitmapLoaded(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888),
                    com.squareup.picasso.Picasso.LoadedFrom.NETWORK);
            // The failing field's name is the assertion message, so a failure names its round.
            assertEquals(failing, java.util.Collections.singletonList(true), defaults);
        }
    }

    /** A weather egg's zip that a download cut short left behind is fetched again and unpacked. */
    @Test
    public void anEggZipLeftByACutDownloadIsFetchedAgainAndUnpacked() throws Exception {
        // An in-memory zip with one entry, egg/egg.json holding {}, is the full body the stub
        // route serves.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("egg/egg.json"));
            zip.write("{}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        final byte[] body = bytes.toByteArray();
        // The body's MD5 is written as 32 lowercase hex digits. BigInteger with signum 1 keeps the
        // value positive, and %032x pads the leading zeros that a shorter number would lose.
        String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(body)));
        StubServer.start().route("ads/egg.zip", r -> new StubServer.Response(200, "application/zip", body));
        // The egg's folder is adVideoDir followed by the ad id 9301. The first half of the body is
        // written there under the digest's name, the file a cut download would leave.
        java.io.File dir = new java.io.File(AdUtil.adVideoDir + 9301);
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, md5 + ".zip").toPath(), java.util.Arrays.copyOf(body, body.length / 2));

        com.dradenix.mjad.base.data.AdPublish egg = new com.dradenix.mjad.base.data.AdPublish();
        egg.adId = 9301;
        // The md5 parameter carries the digest of the full body, the same name the half file has
        // on disk.
        egg.url = "https://ad-image.weather-service.example/ads/egg.zip?md5=" + md5;
        egg.endTime = 4100000000L;
        // The download runs in the background. Each round asks a new HandleAdEgg for the local
        // folder until egg/egg.json exists there, for up to 1000 rounds.
        new com.dradenix.mjad.common.preload.HandleAdEgg().downloadPublishes(java.util.Collections.singletonList(egg));
        String folder = null;
        for (int i = 0; i < 1000 && (folder == null || !new java.io.File(folder, "egg/egg.json").isFile()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            folder = new com.dradenix.mjad.common.preload.HandleAdEgg().getLocalFilePath(egg.url, "9301");
        }
        assertTrue("the egg is unpacked", folder != null && new java.io.File(folder, "egg/egg.json").isFile());
    }
}
