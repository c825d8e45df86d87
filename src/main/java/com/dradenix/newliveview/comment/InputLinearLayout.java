/*
 * A LinearLayout whose top offset can be capped. updateAvailableHeight stores the screen height
 * minus a top and a bottom reserve. onLayout passes the smaller of the real top and that value to
 * the normal layout, or zero when the value is not positive.
 */
package com.dradenix.newliveview.comment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dradenix.mjweather.ipc.utils.GlobalUtils;

public class InputLinearLayout extends LinearLayout {

    private int availableHeight;

    public InputLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: screen 2400, topPos 1000, and a 145 dp bottom reserve of 435 px at 3× density gives
     * 965, so a top of 1200 is laid out at 965.
     */
    public void updateAvailableHeight(Activity activity, int topPos, int bottomPos) {
        availableHeight = GlobalUtils.getScreenHeight(activity) - topPos - bottomPos;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, availableHeight > 0 ? Math.min(t, availableHeight) : 0, r, b);
    }

    public InputLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
