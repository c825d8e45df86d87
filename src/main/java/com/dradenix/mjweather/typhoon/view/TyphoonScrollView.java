/*
 * Clamps every scroll to topViewHeight once it is set, for both direct and animated scrolls.
 */
package com.dradenix.mjweather.typhoon.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The typhoon screen's outer scroll view: it scrolls at most the height of the top cards, so the
 * tab strip stays at the top once they are scrolled away.
 */
public class TyphoonScrollView extends ScrollView {

    /**
     * -1 means no limit until setTopViewHeight is called.
     */
    private int topViewHeight = -1;

    public TyphoonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopViewHeight(int height) {
        topViewHeight = height;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (topViewHeight >= 0 && y > topViewHeight) {
            // Example: with a top height of 600, scrollTo(0, 900) scrolls to 600.
            y = topViewHeight;
        }
        super.scrollTo(x, y);
    }

    public void animateScrollTo(int x, int y) {
        if (topViewHeight >= 0 && y > topViewHeight) {
            y = topViewHeight;
        }
        // The animation moves scrollY from the current offset over 250 ms.
        ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(250).start();
    }
}
