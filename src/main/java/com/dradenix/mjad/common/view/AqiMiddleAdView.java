/*
 * Middle banner ad view for the POS_AIR_INDEX_MIDDLE_BANNER position, with a 10 dp top padding.
 * Whether it counts as shown is decided from its on-screen y position, which must lie below the
 * maximum screen size and above a lower bound set by a top line. The code-only constructor also
 * registers a visible listener that runs this check once, with top 0.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.tool.DeviceTool;

public class AqiMiddleAdView extends CommonAdView {

    /**
     * True until the first visible callback, which clears it so that later callbacks do nothing.
     */
    private boolean hasShown = true;

    /**
     * Only this constructor registers the visible listener; the two constructors used by layout
     * inflation set the padding alone.
     */
    public AqiMiddleAdView(Context context) {
        super(context);
        setPadding(0, DeviceTool.dpToPx(10.0F), 0, 0);
        setVisibleListener(AdCommonInterface.AdPosition.POS_AIR_INDEX_MIDDLE_BANNER, new AbsCommonViewVisibleListenerImpl(this) {
            @Override
            public void onVisible() {
                if (hasShown) {
                    hasShown = false;
                    AqiMiddleAdView.this.updateVisibilityAt(0);
                }
                //只展示一次
            }

            @Override
            public void onGone(MojiAdGoneType goneType) {

            }
        });
    }

    /**
     * @param top top =0 表示顶部位置 top>0 时以 top 判断上边距
     */
    public void updateVisibilityOnScroll(boolean visibility, int top) {
        int[] adsPos = new int[2];
        this.getLocationOnScreen(adsPos);
        // The lower bound is 0 when top is 0, otherwise top minus the view height. With top 200
        // and height 80, y must exceed 120, so the bottom edge must be below the top line. Both
        // bounds are strict, so a y of exactly 0 counts as hidden.
        if (visibility && adsPos[1] < DeviceTool.getMaxScreenSize() && adsPos[1] > (top == 0 ? 0 : top - this.getHeight())) {
            super.applyVisibility(true);
        } else {
            super.applyVisibility(false);
        }
    }

    /**
     * Uses the same position test as the scroll method, but refreshes the show state instead of
     * only applying visibility.
     */
    public void updateVisibilityAt(int top) {
        int[] adsPos = new int[2];
        this.getLocationOnScreen(adsPos);
        if (adsPos[1] < DeviceTool.getMaxScreenSize() && adsPos[1] > (top == 0 ? 0 : top - this.getHeight())) {
            super.refreshShowState(true, true);
        } else {
            super.refreshShowState(false, true);
        }
    }

    public AqiMiddleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, DeviceTool.dpToPx(10.0F), 0, 0);
    }

    public AqiMiddleAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding(0, DeviceTool.dpToPx(10.0F), 0, 0);
    }

}
