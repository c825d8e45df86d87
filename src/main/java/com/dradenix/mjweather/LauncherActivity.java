package com.dradenix.mjweather;

import android.app.Activity;
import android.os.Bundle;

import com.dradenix.router.MJRouter;

/**
 * Started by WelcomeActivity once the agreement is settled: opens the home screen through its
 * route and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MJRouter.getInstance().build("weather/mainActivity").navigate(this);
        finish();
    }
}
