/*
 * Base for scene detail pages: scaleDown shrinks the view to 85% and onShow restores it, each over
 * 500 ms pivoting on the bottom edge, and both do nothing while there is no view.
 */
package com.dradenix.mjweather.scenestore;

import android.view.View;

import com.dradenix.base.MJFragment;

public abstract class DetailPageFragment extends MJFragment {
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;

    public void scaleDown() {
        View view = getView();
        if (view == null) return;
        view.setPivotY(view.getHeight());
        view.animate().scaleY(0.85f).scaleX(0.85f).setDuration(500).start();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void onShow() {
        View view = getView();
        if (view == null) return;
        view.setPivotY(view.getHeight());
        view.animate().scaleY(1f).scaleX(1f).setDuration(500).start();
    }
}
