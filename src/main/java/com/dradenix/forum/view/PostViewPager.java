/*
 * ViewPager that caps its height at the screen height minus the status bar and 87 dp. It answers
 * no to any horizontal scroll query.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.tool.DeviceTool;

public class PostViewPager extends ViewPager {

    public PostViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int screenHeight = DeviceTool.getScreenHeight();
        int statusBarHeight = DeviceTool.getStatusBarHeightLegacy();
        // Example: screen 1920 px, status bar 60 px, 87 dp = 261 px at density 3. The cap is 1599
        // px.
        int height = screenHeight - statusBarHeight - DeviceTool.dpToPx(87.0F);
        // The incoming height spec is ignored. AT_MOST allows the pager to be shorter than the cap
        // but not taller.
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

}
