/*
 * Title bar action that records an add-city statistics event and then hands the click to the
 * owning AreaManageActivity.
 */
package com.garvenia.area;

import android.view.View;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;

/**
 * This title bar icon forwards clicks to addCityClick. activity must be assigned before the first
 * click, or that call throws.
 */
class AddCityActionIcon extends MJTitleBar.ActionIcon {
    AreaManageActivity activity;

    protected AddCityActionIcon() {
        super(0);
    }

    @Override
    public void onClick(final View v) {
        // This logs the same add-city event as the footer button.
        EventManager.getInstance().onEvent(EVENT_TAG.CITY_ADD_CLICK);
        // The event is sent before this call, so it is logged even when addCityClick fails.
        this.activity.addCityClick();
    }
}
