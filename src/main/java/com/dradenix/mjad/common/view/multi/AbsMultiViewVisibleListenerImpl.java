/*
 * Forwards visibility events from a child ad to a MultiAdView, then to a subclass hook. onAdGone
 * passes only the normal and click-close gone types on to the view, but it always calls
 * handleGone. onAdShown forwards to the view before it calls notifyVisible.
 */
package com.dradenix.mjad.common.view.multi;

import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.multi.interfaces.IMultiVisibilityObserver;
import com.dradenix.mjad.enumdata.MojiAdGoneType;

public abstract class AbsMultiViewVisibleListenerImpl implements IMultiVisibilityObserver {
  protected MultiAdView adView;

  public abstract void handleGone(final MojiAdGoneType goneType);
  public abstract void notifyVisible();

  public AbsMultiViewVisibleListenerImpl(MultiAdView vg) {
    super();
    this.adView = vg;
  }

  @Override
  public void onAdGone(MojiAdGoneType goneType, int height, String adTitle) {
    // Any other gone type, including null, skips the view's gone animation but still reaches
    // handleGone.
    if (goneType != null && (goneType.equals(MojiAdGoneType.GONE_WITH_NORMAL) || goneType.equals(MojiAdGoneType.GONE_WITH_CLICK_CLOSE))) {
      adView.onAdGone(goneType, height, adTitle);
    }
    handleGone(goneType);
  }

  @Override
  public void onAdShown(AbsAdStyleViewCreater creater, int height, String adTitle) {
    adView.onAdShown(creater, height, adTitle);
    notifyVisible();
  }



}
