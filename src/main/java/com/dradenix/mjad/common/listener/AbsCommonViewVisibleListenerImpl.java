/*
 * The two interface methods start a chain: visible goes to onAdViewVisible(), then
 * onAdCommonViewVisible, onVisible, and finally the empty onAdVisible. Gone runs
 * onAdViewGone(type), onAdCommonViewGone, onGone, and the empty onAdGone. Overriding a link
 * without calling super cuts off every later link. The request key reaches only the view group,
 * not the hooks.
 */
package com.dradenix.mjad.common.listener;

import com.dradenix.mjad.base.view.BaseAdViewGroup;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.enumdata.MojiAdGoneType;

/**
 * Bridges an ad control's visible/gone events to the ad view that owns it (which first shows or
 * hides itself), then to the caller's hooks. The hooks go by several names; each hands on to the
 * next, so a caller overrides whichever pair it uses.
 */
public abstract class AbsCommonViewVisibleListenerImpl implements AdViewShownListener {
    protected BaseAdViewGroup viewGroup;

    /**
     * The view group may be null, or may not implement AdViewShownListener; in both cases it is
     * skipped and only the hooks run.
     */
    public AbsCommonViewVisibleListenerImpl(BaseAdViewGroup vg) {
        this.viewGroup = vg;
    }

    @Override
    public void onAdViewVisible(AbsAdStyleViewCreater creater) {
        // The view group hears first, so the hooks run after it has shown itself.
        if (viewGroup instanceof AdViewShownListener) {
            ((AdViewShownListener) viewGroup).onAdViewVisible(creater);
        }
        onAdViewVisible();
    }

    @Override
    public void onAdViewGone(MojiAdGoneType goneType, String requestKey) {
        // The goneType is forwarded to both the view group and the hooks, but requestKey is not
        // passed on.
        if (viewGroup instanceof AdViewShownListener) {
            ((AdViewShownListener) viewGroup).onAdViewGone(goneType, requestKey);
        }
        onAdViewGone(goneType);
    }

    public void onAdViewVisible() {
        onAdCommonViewVisible();
    }

    public void onAdViewGone(MojiAdGoneType goneType) {
        onAdCommonViewGone(goneType);
    }

    public void onAdCommonViewVisible() {
        onVisible();
    }

    public void onAdCommonViewGone(MojiAdGoneType goneType) {
        onGone(goneType);
    }

    public void onVisible() {
        onAdVisible();
    }

    public void onGone(MojiAdGoneType goneType) {
        onAdGone(goneType);
    }

    public void onAdVisible() {
    }

    public void onAdGone(MojiAdGoneType goneType) {
    }
}
