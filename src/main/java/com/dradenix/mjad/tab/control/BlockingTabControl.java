/*
 * Data control for the blocking tab. It maps the two blocking positions to tab show and click
 * events and leaves close handling to AbsAdDataControl.
 */
package com.dradenix.mjad.tab.control;

import android.content.Context;

import com.dradenix.mjad.base.AbsAdDataControl;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.statistics.EVENT_TAG;

public class BlockingTabControl extends AbsAdDataControl<MojiClickData> {

    /**
     * construct
     *
     * @param context context for reference
     */
    public BlockingTabControl(Context context) {
        super(context);
    }

    /**
     * Show events for the tab on the time page and my page. Other positions return null.
     */
    @Override
    public EVENT_TAG getShowTagFromPos(MojiAdPosition adPositionFromPage) {
        switch (adPositionFromPage) {
            case POS_BLOCKING_TAB_TIME_PAGE:
                return EVENT_TAG.NEW_AD_TAB_LIVEVIEW_SHOW;
            case POS_BLOCKING_TAB_MY_PAGE:
                return EVENT_TAG.NEW_AD_TAB_ME_SHOW;
            default:
                return null;
        }
    }

    /**
     * Adds nothing; the close event comes from the parent's mapping.
     */
    @Override
    protected EVENT_TAG getCloseTagFromPos(MojiAdPosition adPositionFromPage) {
        return super.getCloseTagFromPos(adPositionFromPage);
    }

    /**
     * Click events for the tab on the two pages. Other positions return null.
     */
    @Override
    protected EVENT_TAG getClickTagFromPos(MojiAdPosition adPositionFromPage) {
        switch (adPositionFromPage) {
            case POS_BLOCKING_TAB_TIME_PAGE:
                return EVENT_TAG.NEW_AD_TAB_LIVEVIEW_CLICK;
            case POS_BLOCKING_TAB_MY_PAGE:
                return EVENT_TAG.NEW_AD_TAB_ME_CLICK;
            default:
                return null;
        }
    }
}
