/*
 * Click-data control for the blocking icon. It maps the two blocking positions to icon show and
 * click events and leaves close handling to the parent class.
 */
package com.dradenix.mjad.tab.control;

import android.content.Context;

import com.dradenix.mjad.base.AdClickDataControl;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.statistics.EVENT_TAG;

public class BlockingIconControl extends AdClickDataControl<MojiClickData> {


    /**
     * construct
     *
     * @param context context for reference
     */
    public BlockingIconControl(Context context) {
        super(context);
    }

    /**
     * Time page and my page each get their own icon show event. Other positions return null.
     */
    @Override
    public EVENT_TAG getShowTagFromPos(MojiAdPosition adPositionFromPage) {
        switch (adPositionFromPage) {
            case POS_BLOCKING_TAB_TIME_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKINGICON_LIVEVIEW_SHOW;
            case POS_BLOCKING_TAB_MY_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKINGICON_ME_SHOW;
            default:
                return null;
        }
    }

    /**
     * Adds nothing; the close event comes from AdClickDataControl's own mapping.
     */
    @Override
    protected EVENT_TAG getCloseTagFromPos(MojiAdPosition adPositionFromPage) {
        return super.getCloseTagFromPos(adPositionFromPage);
    }

    /**
     * Click events for the icon on the two blocking pages. Other positions return null.
     */
    @Override
    protected EVENT_TAG getClickTagFromPos(MojiAdPosition adPositionFromPage) {
        switch (adPositionFromPage) {
            case POS_BLOCKING_TAB_TIME_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKINGICON_LIVEVIEW_CLICK;
            case POS_BLOCKING_TAB_MY_PAGE:
                return EVENT_TAG.NEW_AD_BLOCKINGICON_ME_CLICK;
            default:
                return null;
        }
    }
}
