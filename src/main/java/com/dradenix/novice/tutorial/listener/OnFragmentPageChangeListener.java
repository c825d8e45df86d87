/*
 * Listens to the tutorial ViewPager. It slides a 10 dp indicator dot with the scroll, and on each
 * selection it stores the adapter's fragment for that page and calls its onSelected. scrollState,
 * from onPageScrollStateChanged, gates the check that tells TutorialFragmentLast the user is
 * dragging while resting on the final page.
 */
package com.dradenix.novice.tutorial.listener;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.novice.tutorial.adapter.FragmentPageAdapter;
import com.dradenix.novice.tutorial.fragment.TutorialFragmentBase;
import com.dradenix.novice.tutorial.fragment.TutorialFragmentLast;
import com.dradenix.tool.DeviceTool;

/**
 * 新手引导
 */
public class OnFragmentPageChangeListener implements ViewPager.OnPageChangeListener {

    private ImageView indicator;
    private TutorialFragmentBase currentFragment;
    private FragmentPageAdapter adapter;
    private boolean pendingReset;
    // 画廊滑动状态
    private int scrollState;

    public OnFragmentPageChangeListener(ImageView indicator, FragmentPageAdapter adapter) {
        this.indicator = indicator;
        this.adapter = adapter;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 待处理时，在滑动静止后重新选中第一页
        if (pendingReset && positionOffset == 0.0f && positionOffsetPixels == 0) {
            // When pendingReset is set, the next fully settled scroll callback re-selects page 0
            // and clears the flag, so this runs once.
            onPageSelected(0);
            pendingReset = false;
        }
        int pxw = DeviceTool.dpToPx(10.0f);
        int pxh = DeviceTool.dpToPx(10.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pxw, pxh);
        // Dots are 20 dp apart. For example, position 1 with offset 0.5 gives 1.5 × 20 dp = 30 dp,
        // halfway between the second and third dots.
        params.leftMargin = (int) ((position + positionOffset) * DeviceTool.dpToPx(20.0f));
        indicator.setLayoutParams(params);
        // 已到最后页
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && position == adapter.getCount() - 1
                && positionOffset == 0 && positionOffsetPixels == 0) {
            if (currentFragment instanceof TutorialFragmentLast) {
                ((TutorialFragmentLast) currentFragment).onLastPageReached();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The cast requires every page the adapter returns to extend TutorialFragmentBase.
        currentFragment = (TutorialFragmentBase) adapter.getItem(position);
        currentFragment.onSelected();
    }
}
