/*
 * Home-page variant of the feed proxy, with bottom refresh and video buttons but no back button.
 * The constructor sets pageType 1, and initSubViews binds the views and sets the indicator
 * colours. initData attaches this proxy as their click listener, and onClick lets the base class
 * see each click before handling refresh and the video tab. setOnPageChangedListener lets the host
 * observe page changes on the pager.
 */
package com.dradenix.mjweather.feed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Description: fds 首页fragment
 */
public class FeedHomeProxy extends ZakerRootBaseProxy {
    private View     refreshView;
    private View     videoView;
    private ImageView         refreshIcon;

    public FeedHomeProxy(Context context, FragmentManager fragmentManager, AdCommonInterface.AdPosition adPosition) {
        super(context, fragmentManager, adPosition);
        pageType = 1;
    }

    /**
     * Adds a listener rather than replacing one, so repeated calls register several.
     */
    public void setOnPageChangedListener(RecyclerViewPager.OnPageChangedListener onPageChangedListener) {
        viewPager.addOnPageChangedListener(onPageChangedListener);
    }

    @Override
    protected void initSubViews(View child) {
        indicator.setTitleColors(0xFF999999, 0xFF323232);
        indicator.setIndicatorColors(0, 0xFF323232);
        refreshView = child.findViewById(R.id.ll_bottom_click_refresh);
        refreshIcon = (ImageView) child.findViewById(R.id.iv_bottom_click_refresh);
        videoView = child.findViewById(R.id.ll_bottom_click_video);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Refresh releases all playing videos, spins the icon one full turn over 600 ms and logs
        // the current category id.
        if (viewId == R.id.ll_bottom_click_refresh) {
            //刷新
            JCVideoPlayer.releaseAllVideos();

            // Runs after JCVideoPlayer.releaseAllVideos(); the category id is only used for the load-click event.
            int id = getCategoryIdAtPosition(viewPager.getCurrentPosition());


            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(600);
            refreshIcon.startAnimation(animation);

            EventManager.getInstance().logEventWithParams(EVENT_TAG.FEEDS_CATEGORYL_TAB2_LOAD_CLICK, "" + id);
        } else if (viewId == R.id.ll_bottom_click_video) {
            // Same video-tab logic as the channel page: if category 113 is current, its id is
            // looked up again; if it exists elsewhere, the pager scrolls to it. Otherwise a tab
            // with id 113 titled 视频 is added and scrolled to. Each case logs the video click.
            if (isCurrentCategory(113)) {
                //已在视频页面 刷新当前页
                getCategoryIdAtPosition(viewPager.getCurrentPosition());
            } else if (hasCategory(113)) {
                //有（VIDEO）页面 但不在当前页面
                scrollToCategory(113);
            } else {
                //没有视频页面
                addItem(113, "视频", 7);
                scrollToCategory(113);
            }
            EventManager.getInstance().logEvent(EVENT_TAG.FEEDS_CATEGORYL_TAB2_VIDEO_CLICK);
        }
    }

    @Override
    protected void initData() {
        // Needs the views bound in initSubViews, so that method must have run first.
        refreshView.setOnClickListener(this);
        videoView.setOnClickListener(this);
    }

}
