/*
 * Turns setUserVisibleHint changes into onShow and onHide calls; both are empty here, so
 * subclasses override only what they need.
 */
package com.dradenix.mjweather.feed;

import com.dradenix.base.MJFragment;

/**
 * Base of the channel pages: onShow and onHide follow the page becoming the visible one.
 */
public abstract class FeedBaseFragment extends MJFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes that arrive before the fragment is resumed produce no callback at all, so
        // the first showing is not reported through onShow.
        if (isResumed()) {
            if (isVisibleToUser) {
                onShow();
            } else {
                onHide();
            }
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
