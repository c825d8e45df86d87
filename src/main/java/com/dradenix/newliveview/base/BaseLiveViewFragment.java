/*
 * Calls onFragmentShow whenever the fragment is both resumed and marked visible, whichever of the
 * two happens second.
 */
package com.dradenix.newliveview.base;

import com.dradenix.base.LazyFragment;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;

/**
 * Base of the live-view detail and user-page fragments: onFragmentShow runs each time the
 * fragment becomes visible to the user.
 */
public abstract class BaseLiveViewFragment extends LazyFragment {

    protected MJMultipleStatusLayout statusLayout;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility change before resume is left to onResume, so the hook never runs before the
        // fragment has resumed.
        if (isVisibleToUser && isResumed()) {
            onFragmentShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also fires on every return to the foreground while the fragment is visible.
        if (getUserVisibleHint()) {
            onFragmentShow();
        }
    }

    protected void onFragmentShow() {
    }

    protected void lazyLoad() {
    }

    protected void showErrorView() {
        statusLayout.showError();
    }
}
