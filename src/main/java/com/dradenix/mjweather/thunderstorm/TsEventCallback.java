/*
 * The callback through which TsEventPresenter hands the thunder page its operation event.
 */
package com.dradenix.mjweather.thunderstorm;

import com.dradenix.base.MJPresenter;
import com.dradenix.opevent.model.OperationEvent;

/**
 * Receives the thunder page's operation event for the current city.
 */
interface TsEventCallback extends MJPresenter.ICallback {
    void showOperationEvent(OperationEvent event);
}
