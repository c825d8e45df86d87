/*
 * Animates the scene detail pager as pages are selected: the newly selected page scales back to
 * full size and its two neighbours shrink, then a slide event is logged with the background id. It
 * finds the fragments by calling the adapter's getItem, which for SceneDetailAdapter returns the
 * cached instances it already handed to the pager.
 */
package com.dradenix.mjweather.scenestore;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

/**
 * 正在显示的界面放大倍数设置
 *
 */
public class BgDetailPageChangeListener implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private int backGroundId;

    public BgDetailPageChangeListener(ViewPager viewPager, int backGroundId) {
        this.viewPager = viewPager;
        this.backGroundId = backGroundId;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float position, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // At index 0 the left neighbour is -1 and comes back null; likewise the last page has no
        // right neighbour.
        DetailPageFragment leftFragment = getFragmentAt(index - 1, adapter);
        DetailPageFragment fragment = getFragmentAt(index, adapter);
        DetailPageFragment rightFragment = getFragmentAt(index + 1, adapter);

        if (null != leftFragment) {
            leftFragment.scaleDown();
        }
        if (null != fragment) {
            fragment.onShow();
        }
        if (null != rightFragment) {
            rightFragment.scaleDown();
        }
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WEATHER_BACKGROUND_PICTURE_SLIDE, String.valueOf(backGroundId));
    }

    @Nullable
    private DetailPageFragment getFragmentAt(int index, FragmentStatePagerAdapter adapter) {
        return index >= 0 && index < adapter.getCount() ?
                (DetailPageFragment) adapter.getItem(index) : null;
    }

}
