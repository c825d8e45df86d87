/*
 * Each time the ad is shown, the subclass hook receives the stored index.
 */
package com.dradenix.mjad.common.view.multi;

public abstract class AbsMultiViewVisibleListenerWithIndex extends AbsMultiViewVisibleListenerImpl {
  /**
   * The index stays -1 until setIndex is called, so onIndexVisible receives -1 before that.
   */
  private int index = -1;

  public abstract void onIndexVisible(final int index);

  public AbsMultiViewVisibleListenerWithIndex(MultiAdView vg) {
    super(vg);
  }

  @Override
  public void notifyVisible() {
    onIndexVisible(index);
  }

  public void setIndex(final int index) {
    this.index = index;
  }
}
