/*
 * Mask contract implemented by AbsAdMaskView: countdown, height scaling, fades, visibility and the
 * IAdMask click callback.
 */
package com.dradenix.mjad.view;

public interface IAbstractMask {
    public void cancelCountDown();

    public void setMaskHeight(int height);

    public void startCountDown();

    void animateAlpha(float start, float end);

    int getAbsVisibility();

    void setAbsVisibility(int visibility);

    void setIAdMaskCallback(IAdMask adMaskCallBack);

}
