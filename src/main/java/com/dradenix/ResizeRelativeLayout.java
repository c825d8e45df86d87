/*
 * Forwards onSizeChanged to an optional listener after RelativeLayout has handled it, so the
 * listener sees the new and old width and height once per size change.
 */
package com.dradenix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports each size change, e.g. when the soft keyboard shrinks the window.
 */
public class ResizeRelativeLayout extends RelativeLayout {

  public interface OnResizeListener {
    /**
     * Sizes are in pixels, and the old values are 0 at the first layout.
     */
    void onResize(int w, int h, int oldw, int oldh);
  }

  private OnResizeListener onResizeListener;

  public ResizeRelativeLayout(Context context) {
    super(context);
  }

  public ResizeRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setOnResizeListener(OnResizeListener listener) {
    onResizeListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (onResizeListener != null) {
      onResizeListener.onResize(w, h, oldw, oldh);
    }
  }
}
