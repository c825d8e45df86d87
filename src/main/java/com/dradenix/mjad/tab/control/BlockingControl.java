/*
 * Ad control for the blocking pop-up. It maps the time-page and my-page blocking positions to
 * their statistics events for show, close and click.
 */
package com.dradenix.mjad.tab.control;

import android.content.Context;

import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.statistics.EVENT_TAG;

public class BlockingControl extends CommonAdControl {
    /**
     * construct
     *
     * @param context context for reference
     */
    public BlockingControl(Context context) {
        super(context);
    }

    /**
     * Picks the show event per page. Any other position returns null, so no event is mapped for
     * it.
     */
    @Override
    public EVENT_TAG getShowTagFromPos(MojiAdPosition adPositionFromPage) {
        switch (adPositionFromPage) {
            case POS_BLOCKING_TAB_TIME_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKING_LIVEVIEW_SHOW;
            case POS_BLOCKING_TAB_MY_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKING_ME_SHOW;
            default:
                return null;
        }
    }

    /**
     * Same mapping as show, but for the close events of the two blocking pages. Other positions
     * return null.
     */
    @Override
    protected EVENT_TAG getCloseTagFromPos(MojiAdPosition adPositionFromPage) {
        switch (adPositionFromPage) {
            case POS_BLOCKING_TAB_TIME_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKING_LIVEVIEW_CLOSE;
            case POS_BLOCKING_TAB_MY_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKING_ME_CLOSE;
            default:
                return null;
        }
    }

    /**
     * Click events for the two blocking pages. Other positions return null.
     */
    @Override
    protected EVENT_TAG getClickTagFromPos(MojiAdPosition adPositionFromPage) {
        switch (adPositionFromPage) {
            case POS_BLOCKING_TAB_TIME_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKING_LIVEVIEW_CLICK;
            case POS_BLOCKING_TAB_MY_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKING_ME_CLICK;
            default:
                return null;
        }
    }
}
