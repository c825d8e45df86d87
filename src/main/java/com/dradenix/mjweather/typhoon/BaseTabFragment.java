package com.dradenix.mjweather.typhoon;

import com.dradenix.base.MJFragment;

/**
 * A tab of the typhoon screen. The screen's retry calls reload on every tab; a tab that keeps its
 * own retry leaves it as it is.
 */
public abstract class BaseTabFragment extends MJFragment {

    public void reload() {
    }
}
