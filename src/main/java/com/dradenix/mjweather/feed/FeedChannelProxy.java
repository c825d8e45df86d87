/*
 * Channel-page variant of the feed proxy, with a back button and bottom refresh and video buttons.
 * The constructor sets pageType 0 and logs the tab event. initSubViews binds the views and sets
 * the indicator colours, and initData attaches this proxy as their click listener. onClick lets
 * the base class see each click, then handles back, refresh and the video tab.
 */
package com.dradenix.mjweather.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.drawable.MJStateDrawable;

/**
 * Description:
 * fds  频道
 */
public class FeedChannelProxy extends ZakerRootBaseProxy implements View.OnClickListener {
    private ImageView backButton;

    private View     refreshView;
    private View     videoView;
    private ImageView refreshIcon;

    public FeedChannelProxy(Context context, FragmentManager fragmentManager, AdCommonInterface.AdPosition adPosition) {
        super(context, fragmentManager, adPosition);
        pageType = 0;
        EventManager.getInstance().logEvent(EVENT_TAG.FEEDS_CATEGORYL_TAB2);
    }

    /**
     * Uses the views found in initSubViews, so that method must have run first.
     */
    @Override
    protected void initData() {
        backButton.setImageDrawable(new MJStateDrawable(R.drawable.title_bar_back_btn_normal));
        backButton.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        videoView.setOnClickListener(this);
    }

    @Override
    protected void initSubViews(View child) {
        indicator.setTitleColors(0xFF999999, 0xFF000000);
        indicator.setIndicatorColors(0, 0xFF323232);
        backButton = (ImageView) child.findViewById(R.id.iv_title_back);
        refreshView = child.findViewById(R.id.ll_bottom_click_refresh);
        refreshIcon = (ImageView) child.findViewById(R.id.iv_bottom_click_refresh);
        videoView = child.findViewById(R.id.ll_bottom_click_video);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Back finishes the hosting screen only when the context is an Activity.
        if (viewId == R.id.iv_title_back) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else if (viewId == R.id.ll_bottom_click_refresh) {
            //刷新
            int id = getCategoryIdAtPosition(viewPager.getCurrentPosition());
            // Refresh spins the icon one full turn around its centre over 600 ms and logs the
            // current category id with the load-click event.
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(600);
            refreshIcon.startAnimation(animation);

            EventManager.getInstance().logEventWithParams(EVENT_TAG.FEEDS_CATEGORYL_TAB2_LOAD_CLICK, "" + id);
        } else if (viewId == R.id.ll_bottom_click_video) {
            // Video button: if category 113 is current, its id is looked up again; if it exists
            // elsewhere, the pager scrolls to it. Otherwise a tab with id 113 titled 视频 is added
            // and then scrolled to. Each case logs the video-click event.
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
}
