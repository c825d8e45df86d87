/*
 * Callbacks for an ad going hidden or being shown, each with a duration and the ad URL; shown also
 * passes the style view creator.
 */
package com.dradenix.mjad.common.view.multi.interfaces;

import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.enumdata.MojiAdGoneType;

public interface IMultiVisibilityObserver {

    void onAdGone(MojiAdGoneType type, int duration,String adUrl);

    void onAdShown(AbsAdStyleViewCreater adStyleViewCreater,int duration,String adUrl);

}
