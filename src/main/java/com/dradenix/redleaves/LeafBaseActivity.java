/*
 * createView runs after MJActivity's onCreate, so the base setup is done first, and before the
 * rest of a subclass's onCreate. Status-bar immersion is on only for screens that override
 * isTitleBarEnabled to return true.
 */
package com.dradenix.redleaves;

import android.os.Bundle;

import com.dradenix.base.MJActivity;

/**
 * Base of the red-leaves screens. Once the window is set up, onCreate calls createView, where a
 * screen sets its content and looks up its views, so a subclass's own onCreate can use them. A
 * screen whose own title bar reaches under the status bar says so with isTitleBarEnabled.
 */
public abstract class LeafBaseActivity extends MJActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createView();
    }

    /**
     * Sets the content view; screens that set it in their own onCreate leave this empty.
     */
    public void createView() {
    }

    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean useStatusBarImmersion() {
        return isTitleBarEnabled();
    }
}
