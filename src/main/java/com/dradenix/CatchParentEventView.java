/*
 * Lets its children keep a whole touch gesture away from enclosing scrollable parents. On
 * ACTION_DOWN it asks the parent not to intercept the rest of the gesture. It always reports the
 * event as consumed, whether or not a child handled it.
 */
package com.dradenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 拦截父类事件
 *
 */

public class CatchParentEventView extends FrameLayout {

  public CatchParentEventView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CatchParentEventView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    if (ev.getAction() == MotionEvent.ACTION_DOWN)
      getParent().requestDisallowInterceptTouchEvent(true);

    super.dispatchTouchEvent(ev);

    return true;
  }
}
