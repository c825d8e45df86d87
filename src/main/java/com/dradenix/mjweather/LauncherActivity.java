/*
 * Decides the first screen after start: the home route when the tutorial has been shown, otherwise
 * the tutorial marked as first run. Then it closes itself.
 */
package com.dradenix.mjweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.novice.tutorial.TutorialActivity;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.router.MJRouter;

/**
 * Started by WelcomeActivity once the agreement is settled: opens the home screen through its
 * route with the extras it was started with (a tapped push's), or the tutorial first while it
 * has not been shown, and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new UserGuidePrefence().isTutorialShow()) {
            Bundle extras = getIntent().getExtras();
            // The extras are handed on as they came, or an empty Bundle when there are none.
            MJRouter.getInstance().build("weather/mainActivity").withExtras(extras == null ? new Bundle() : extras).navigate(this);
        } else {
            startActivity(new Intent(this, TutorialActivity.class).putExtra(TutorialActivity.EXTRA_FIRST_RUN, true));
        }
        // Finished in both cases, so going back from the next screen does not return here.
        finish();
    }
}
