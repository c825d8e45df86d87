/*
 * A ScrollView that reports each new vertical offset to a listener. After startScrollStopCheck is
 * called, it samples the offset every 10 ms until two samples match, then reports that scrolling
 * stopped. The caller decides when the check begins.
 */
package com.dradenix.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dradenix.tool.log.MJLogger;

public class ScrollViewMonitor extends ScrollView {

  private OnScrollListener scrollListener;

  private int lastScrollY;

  /**
   * Milliseconds between samples of the stop check.
   */
  private int checkDelay = 10;

  public ScrollViewMonitor(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrollViewMonitor(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Records the starting offset so the first sample can compare against it.
   */
  public void startScrollStopCheck() {
    lastScrollY = this.getScrollY();
    postDelayed(scrollStopRunnable, checkDelay);
  }

  public interface OnScrollListener {
    void onScrollStopped();

    void onScroll(int y);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      scrollListener.onScroll(getScrollY());
    }
  }
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    MJLogger.logDebug("lijf", "onSizeChanged: " + h);
  }
  private Runnable scrollStopRunnable = new Runnable() {
    @Override
    public void run() {
      int currScrollY = getScrollY();
      int offset = lastScrollY - currScrollY;
      // Example: samples 500, 480, 480 repost twice and then call onScrollStopped.
      if (offset == 0) {
        if (scrollListener != null) {
          scrollListener.onScrollStopped();
        }
      } else {
        lastScrollY = getScrollY();
        postDelayed(scrollStopRunnable, checkDelay);
      }
    }
  };

  public void setOnScrollListener(OnScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }
}
