/*
 * Covers the first-run path: WelcomeActivity shows the AgreeDialog until DefaultPrefer records
 * agreement, then finishes and starts LauncherActivity. Cancelling finishes without recording, so
 * the next start asks again. LauncherActivity opens TutorialActivity until UserGuidePrefence's
 * TUTORIAL_SHOW is set, and MainActivity after that.
 */
package com.dradenix.mjweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dradenix.mjweather.view.AgreeDialog;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.novice.tutorial.TutorialActivity;
import com.dradenix.preferences.DefaultPrefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Returns null both when the latest dialog is not an AgreeDialog and when it is no longer
     * showing, so assertNull covers both cases.
     */
    private AgreeDialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AgreeDialog && dialog.isShowing() ? (AgreeDialog) dialog : null;
    }

    @Test
    public void firstRunConfirmRecordsAgreementAndStartsLauncher() {
        WelcomeActivity activity = start();
        AgreeDialog dialog = agreement();
        assertTrue(dialog != null);

        dialog.findViewById(R.id.agree_confirm).performClick();

        assertTrue(new DefaultPrefer().isTutorialAgreeShown());
        assertFalse(dialog.isShowing());
        // Confirming both records the agreement and finishes the welcome screen, handing over to
        // LauncherActivity.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelFinishesWithoutRecordingAndAsksAgain() {
        WelcomeActivity activity = start();
        agreement().findViewById(R.id.agree_cancel).performClick();

        assertTrue(activity.isFinishing());
        // No activity is started after cancel, so the app simply closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new DefaultPrefer().isTutorialAgreeShown());
        // Nothing was recorded, so a fresh start must show the dialog again.
        start();
        assertTrue(agreement() != null);
    }

    @Test
    public void laterRunSkipsTheDialog() {
        new DefaultPrefer().setTutorialAgreeShown();
        WelcomeActivity activity = start();

        assertNull(agreement());
        assertTrue(activity.isFinishing());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherOpensTheTutorialOnTheFirstRunOnly() {
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Setting TUTORIAL_SHOW marks the tutorial as seen, which sends the launcher to
        // MainActivity.
        new UserGuidePrefence().setBoolean(UserGuidePrefence.KeyConstant.TUTORIAL_SHOW, true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling runs any work the launcher posted before its finish and the next activity are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
