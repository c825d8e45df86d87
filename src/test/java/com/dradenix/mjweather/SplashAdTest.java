package com.dradenix.mjweather;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.service.MJAdService;
import com.dradenix.mjad.splash.data.AdMojiSplash;
import com.dradenix.mjad.splash.network.AdSplashRequestCallback;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.garvenia.area.AreaManagePrefer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The splash of a later start: the main screen asks the ad stand-in for the splash ad, shows it
 * with its countdown and skip, and goes on to the home when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubServer.start();
        // the agreement and the first run's permission layer are behind
        AreaManagePrefer.getInstance().setHideFirstRunPermissionDialogForever(1);
        new DefaultPrefer().setTutorialAgreeShown();
    }

    /** Runs the main looper until the splash skip text shows or the splash is gone. */
    private static TextView waitForSkip(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView skip = activity.findViewById(R.id.tv_splash_skip);
            if (skip != null && skip.isShown() && skip.getText().length() > 0) {
                return skip;
            }
            if (activity.getSupportFragmentManager().findFragmentByTag("splash_fragment") == null) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theSplashAdShowsWithItsCountdownThenTheHomeOpens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView skip = waitForSkip(activity);

        assertNotNull("the splash ad shows", skip);
        assertTrue(skip.getText().toString(), skip.getText().toString().startsWith("5 "));
        assertTrue(activity.findViewById(R.id.iv_splash_logo).getVisibility() == View.VISIBLE);
        // the ad's picture takes its click area above the logo bar, and covers the third-party
        // splash layer, which the countdown shows too, with its own skip label
        View picture = activity.findViewById(R.id.imageView_bg);
        assertTrue(activity.findViewById(R.id.click_view).getHeight() > activity.findViewById(R.id.layout_bottom).getHeight());
        ViewGroup layers = (ViewGroup) picture.getParent();
        assertTrue(picture.isShown() && layers.indexOfChild(picture) > layers.indexOfChild(activity.findViewById(R.id.rl_gdt_full_splash)));
        ((View) skip.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash_fragment"));
        assertTrue("moji".equals(activity.getSplashType()));
    }

    @Test
    public void comingBackFromTheBackgroundTheAdServiceShowsTheSplashAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForSkip(controller.get());
        // MainActivity starts the ad service; Robolectric creates no service by itself
        Robolectric.buildService(MJAdService.class).create();
        // the home key stops the screen, the launcher icon brings it back
        controller.pause().stop();
        controller.restart().resume();
        Intent splash = null;
        for (int i = 0; i < 300 && splash == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; splash == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                splash = TableScreenActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()) ? next : null;
            }
        }
        assertNotNull("the splash screen opens", splash);
        assertNotNull("the manifest holds the splash screen", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(splash, 0));
        TableScreenActivity screen = Robolectric.buildActivity(TableScreenActivity.class, splash).setup().get();
        assertTrue("it shows the ad", !screen.isFinishing() && ((android.view.ViewGroup) screen.findViewById(R.id.ll_splash_view)).getChildCount() == 1);
        // the countdown starts once the ad's picture is set: it shows scaled to the screen's
        // width over the whole click area above the logo bar
        for (int i = 0; i < 100 && !screen.findViewById(R.id.tv_splash_skip).isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView picture = screen.findViewById(R.id.imageView_bg);
        RectF drawn = new RectF(picture.getDrawable().getBounds());
        picture.getImageMatrix().mapRect(drawn);
        int area = screen.findViewById(R.id.click_view).getHeight();
        assertTrue(drawn + " in " + picture.getHeight(), picture.isShown() && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null
                && picture.getHeight() >= area && drawn.contains(0, 0, picture.getWidth(), area));
    }

    /** A small GDT splash that the ad service names, with its permissions held, is answered at once. */
    @Test
    public void aSmallGdtSplashIsAnsweredWithThePermissionsHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final AdMojiSplash[] answer = new AdMojiSplash[1];
        AdSplashRequestCallback callback = new AdSplashRequestCallback() {
            @Override
            public void onResult(AdMojiSplash ad, String sessionId) {
                answer[0] = ad;
            }

            @Override
            public void onFailure(ERROR_CODE code, String sessionId) {
            }
        };
        callback.setContext(RuntimeEnvironment.getApplication());
        callback.onResponse(AdCommonInterface.AdResponse.newBuilder().setAdSplashDetail(AdCommonInterface.AdSplashDetail.newBuilder()
                .setPosStat(AdCommonInterface.AdPositionStat.AD_THIRD_SDK_PRIORITY)
                .setController(AdCommonInterface.ThirdAdControl.newBuilder().setPartener(AdCommonInterface.AdPartener.PARTENER_GDT)
                        .setAppId("1101").setPartenerId("2202").setSplashShowType(4))).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the splash is answered", answer[0]);
        assertTrue(answer[0].isSmallThirdGdtAd());
    }
}
