/*
 * Turns fragment lifecycle callbacks into one onShow/onHide pair for subclasses, covering both the
 * view being rebuilt and the fragment being hidden.
 */
package com.dradenix.mjweather;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;

/**
 * A fragment shown as one tab of MainFragment: told when the tab host shows or hides it. The tab
 * host attaches the tab's fragment when its tab is selected and detaches it when another one is,
 * so the fragment's view comes and goes with the tab.
 */
public abstract class TabFragment extends MJFragment {

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs each time the view is rebuilt, after its saved state is back in place, so onShow
        // fires on every attach of the tab.
        onShow();
    }

    @Override
    public void onDestroyView() {
        // Called before super so the subclass still has its view when it hides.
        onHide();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    protected abstract void onShow();

    protected abstract void onHide();
}
