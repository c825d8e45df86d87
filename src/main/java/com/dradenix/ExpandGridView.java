/*
 * A GridView that is measured with an AT_MOST height this large, so it reports the full height of
 * all rows. This lets it sit inside a scrolling parent without scrolling itself.
 */
package com.dradenix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 无需设置高度，可自适应高度的GridView
 *
 */

public class ExpandGridView extends GridView {

  public ExpandGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits; shifting
    // MAX_VALUE right by two gives the largest allowed size.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
