package com.dradenix.mjweather;

import com.dradenix.base.MJFragment;

/**
 * A fragment shown as one tab of MainFragment: told when the tab host shows or hides it.
 */
public abstract class TabFragment extends MJFragment {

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
