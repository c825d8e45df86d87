/*
 * A base class for tabs whose reload defaults to onRefreshStart, an empty hook; the feed and
 * history tabs override reload itself.
 */
package com.dradenix.mjweather.typhoon;

import com.dradenix.base.MJFragment;

/**
 * A tab of the typhoon screen. The screen's retry calls reload on every tab, which starts the
 * tab's refresh; a tab that keeps its own retry leaves onRefreshStart as it is.
 */
public abstract class BaseTabFragment extends MJFragment {

    public void reload() {
        onRefreshStart();
    }

    public void onRefreshStart() {
    }
}
