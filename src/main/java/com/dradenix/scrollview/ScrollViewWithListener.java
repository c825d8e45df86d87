/*
 * A ScrollView that passes its vertical offset to an optional listener on every scroll change;
 * horizontal and previous offsets are not forwarded.
 */
package com.dradenix.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithListener extends ScrollView {

  private OnScrollListener scrollListener;

  public ScrollViewWithListener(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 自定义滚动事件
   */
  public interface OnScrollListener {
    void onScroll(int y);
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // With no listener set, scroll changes are simply not reported.
    if (scrollListener != null) {
      scrollListener.onScroll(getScrollY());
    }
  }

  public void setOnScrollListener(OnScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }
}
