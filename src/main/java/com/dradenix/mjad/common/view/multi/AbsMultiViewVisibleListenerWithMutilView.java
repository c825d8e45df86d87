/*
 * Each time the ad is shown, the subclass hook receives the MultiAdView that this listener was
 * built with.
 */
package com.dradenix.mjad.common.view.multi;

/**
 * 需要依赖 广告多View的表现形式。
 */
public abstract class AbsMultiViewVisibleListenerWithMutilView extends AbsMultiViewVisibleListenerImpl{

  public AbsMultiViewVisibleListenerWithMutilView(final MultiAdView vg) {
    super(vg);
  }

  @Override
  public void notifyVisible() {
    onViewVisible(adView);
  }

  public abstract void onViewVisible(MultiAdView vg);
}
