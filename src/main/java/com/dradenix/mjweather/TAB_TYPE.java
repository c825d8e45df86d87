/*
 * Each constant pairs a selector icon and a label string with a tab id, and picks the fragment
 * class that tab shows. The fragment for the me tab depends on the app language at the moment of
 * the call.
 */
package com.dradenix.mjweather;

import com.dradenix.mjweather.tabme.TabMeFragment;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;

/**
 * The tabs of the home screen, in the order they show. Each tab id is the constant's own name, so
 * TAB_TYPE.valueOf(tabId) finds the tab again.
 */
public enum TAB_TYPE {
    WEATHER_TAB(R.drawable.weather_tab_weather_selector, R.string.main_tab_weather),
    LIVE_VIEW_TAB(R.drawable.weather_tab_live_selector, R.string.main_tab_live_view),
    ME_TAB(R.drawable.weather_tab_me_selector, R.string.main_tab_me);

    public final int mIconResID;
    public final int mTextID;
    public final String mTabID;

    TAB_TYPE(int iconResID, int textID) {
        mIconResID = iconResID;
        mTextID = textID;
        // name() gives ids such as "ME_TAB", so renaming a constant changes its tab id and breaks
        // valueOf on any id saved under the old name.
        mTabID = name();
    }

    /**
     * The me tab is TabMeFragment in Chinese and TabPropertyFragment in every other language.
     */
    public Class<? extends TabFragment> getFragmentClz() {
        switch (this) {
            case WEATHER_TAB:
                return TabWeatherFragment.class;
            case LIVE_VIEW_TAB:
                return TabNewLiveViewFragment.class;
            default:
                // The language is read on every call, so a change takes effect only for fragments
                // created afterwards.
                return SettingCenter.getInstance().getLanguage() == ELanguage.CN ? TabMeFragment.class : TabPropertyFragment.class;
        }
    }
}
