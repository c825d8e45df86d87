/*
 * Event object carrying a curve type, a sender code and an index; type and from are public and
 * mutable, while index is fixed at construction.
 */
package com.dradenix.mjweather.dailydetail.event;

import com.dradenix.mjweather.dailydetail.utils.CurveDrawer;

/**
 * Asks a curve page to scroll: the curve type, who posted it (-1 for the tide page itself) and
 * the index of the curve on that page.
 */
public class CurveScrollEvent {
    public CurveDrawer.TYPE type;
    public int from;
    /**
     * Readable only through getIndex, so it cannot change after the event is built.
     */
    private int index;

    public CurveScrollEvent(CurveDrawer.TYPE type, int from, int index) {
        this.type = type;
        this.from = from;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
