/*
 * The layout calls createView once. During a drag it calls onPull and setTipText. When a refresh
 * starts it calls prepareRefresh and then startRefreshAnimation. After the header has slid away it
 * calls reset. getHeaderHeight sizes the header and the open offset, and getRefreshDistance is the
 * release threshold.
 */
package com.dradenix.swiperefreshlayout;

import android.view.View;

import androidx.annotation.StringRes;

/**
 * The header that {@link SwipeRefreshLayout} shows above its content while it is pulled and while
 * it refreshes.
 */
public interface ViewControl {

    View createView();

    /** Called with the pulled distance divided by the refresh distance, 0 and up. */
    void onPull(float percent);

    void setTipText(@StringRes int resId);

    /** Called once the pull has passed the refresh distance and was released. */
    void prepareRefresh();

    void startRefreshAnimation();

    void reset();

    int getHeaderHeight();

    int getRefreshDistance();
}
