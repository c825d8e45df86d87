/*
 * Runs the first-use tutorial: three fragment pages in a ViewPager, with an indicator image
 * updated by the page listener. The pages call back into isFirstRun and the intent methods.
 * Leaving through intentToMainActivity records the tutorial as shown, opens the home screen
 * through the router, and closes this screen.
 */
package com.dradenix.novice.tutorial;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.novice.R;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.novice.tutorial.adapter.FragmentPageAdapter;
import com.dradenix.novice.tutorial.fragment.TutorialFragmentBase;
import com.dradenix.novice.tutorial.fragment.TutorialFragmentFirst;
import com.dradenix.novice.tutorial.fragment.TutorialFragmentLast;
import com.dradenix.novice.tutorial.fragment.TutorialFragmentSecond;
import com.dradenix.novice.tutorial.listener.OnFragmentPageChangeListener;
import com.dradenix.router.MJRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导: the tutorial pages with their indicator. Its last page leaves for the home screen, and
 * once left the tutorial counts as shown.
 */
public class TutorialActivity extends FragmentActivity {
    /** Whether the app starts for the first time; without it, a tutorial not yet shown counts as one. */
    public static final String EXTRA_FIRST_RUN = "first_run";

    /**
     * Fixed once in onCreate, and read by the pages through isFirstRun.
     */
    private boolean firstRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // An explicit extra always wins. Without it, the run counts as first exactly when the
        // preference does not yet record the tutorial as shown.
        firstRun = getIntent().getBooleanExtra(EXTRA_FIRST_RUN, !new UserGuidePrefence().isTutorialShow());
        List<TutorialFragmentBase> pages = new ArrayList<>();
        pages.add(new TutorialFragmentFirst());
        pages.add(new TutorialFragmentSecond());
        pages.add(new TutorialFragmentLast());
        FragmentPageAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager(), pages);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_tutorial);
        pager.setAdapter(adapter);
        // The listener gets the indicator view and the adapter, so it can match the indicator to
        // the page being shown.
        pager.addOnPageChangeListener(new OnFragmentPageChangeListener((ImageView) findViewById(R.id.iv_tutorial_indicator), adapter));
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void intentToMainActivity() {
        // The flag is written before navigating, so any later start already sees the tutorial as
        // shown.
        new UserGuidePrefence().setBoolean(UserGuidePrefence.KeyConstant.TUTORIAL_SHOW, true);
        MJRouter.getInstance().build("weather/mainActivity").navigate(this);
        // Closing this screen keeps back navigation from the home screen from returning to the
        // tutorial.
        finish();
    }

    public void intentToNewFunctionActivity() {
        // Takes exactly the same path as intentToMainActivity.
        intentToMainActivity();
    }
}
