/*
 * The visible call hands over the creater that built the view; the gone call carries a
 * MojiAdGoneType.
 */
package com.dradenix.mjad.common.listener;

import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.enumdata.MojiAdGoneType;

/**
 * Told when an ad's view is ready to show, or when the ad goes away (with why and the request's
 * key).
 */
public interface AdViewShownListener {
    void onAdViewVisible(AbsAdStyleViewCreater creater);

    void onAdViewGone(MojiAdGoneType goneType, String requestKey);
}
