/*
 * Screen that shows one MJSceneFragment in the fl_container view of activity_scene_preview, added
 * through a single fragment transaction in onCreate.
 */
package com.dradenix.dorsaren.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJActivity;
import com.dradenix.dorsaren.MJSceneFragment;
import com.dradenix.dorsaren.R;

public class ScenePreviewActivity extends MJActivity {

    /**
     * Passes straight through to the base class; the layout and fragment setup happen only in the
     * one-argument overload.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_preview);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_scene);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        MJSceneFragment sceneFragment = new MJSceneFragment();


        transaction.add(R.id.fl_container, sceneFragment);
        // commit schedules the add rather than running it, so the fragment is not yet attached
        // when onCreate returns.
        transaction.commit();

    }
}
