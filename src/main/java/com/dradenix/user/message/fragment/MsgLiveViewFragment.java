/*
 * Hosts the message screen's two tabs, praise at index 0 and comments at index 1, in a ViewPager
 * under a title bar whose "clear all" action goes to the current tab's fragment. onCreateView
 * reads the arguments, builds the views and pages, then attaches the page listener. msgType must
 * be read before setupPages because it picks the starting tab and the first red point to clear.
 * Child fragments call updateTitleBarAction after loading or deleting. On a page switch the
 * listener does the same only once the selected child is initialized, and the first switch clears
 * the other red point once.
 */
package com.dradenix.user.message.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJFragment;
import com.dradenix.mjweather.ipc.view.IndicatorView;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.MsgDetailActivity;
import com.dradenix.user.message.MsgLiveViewPagerAdapter;

public class MsgLiveViewFragment extends MJFragment implements View.OnClickListener {
    private View rootView;
    private MJTitleBar titleBar;
    private ViewPager viewPager;
    /**
     * Receives the clear-all click; set in setupPages and then on every page selection.
     */
    private BaseMsgFragment currentFragment;
    /**
     * Maps the page index to its fragment and is shared with the pager adapter, so indices 0 and 1
     * must match the tab order.
     */
    private SparseArray<BaseMsgFragment> fragments = new SparseArray<>();

    /**
     * A value of 1 opens the comment tab first; any other value, including the default 0 when the
     * argument is absent, opens the praise tab.
     */
    public int msgType;

    /**
     * Becomes true after the first page switch, so the second red point is cleared only once.
     */
    public boolean pointReported;

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            msgType = arguments.getInt(MsgDetailActivity.TYPE_COMMENT);
        }
    }

    private void initViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = fragments.get(position);
                // With msgType 1, setup already cleared red point 2, so the first switch clears 3;
                // otherwise the reverse.
                if (!pointReported) {
                    if (msgType == 1) {
                        RedPointManager.getInstance().clearRedPoint(3);
                    } else {
                        RedPointManager.getInstance().clearRedPoint(2);
                    }
                    pointReported = true;
                }
                // Before a child's first load completes, its emptiness is not yet known, so the
                // actions are left as they were.
                if (currentFragment.initialized) {
                    if (currentFragment.isEmpty()) {
                        titleBar.hideActions();
                    } else {
                        titleBar.showActions();
                    }
                }
                if (position == 1) {//留言
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_COMMENT_TAB_CLICK);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupPages() {
        MsgLiveViewPraiseFragment praiseFragment = new MsgLiveViewPraiseFragment();
        MsgLiveViewCommentFragment commentFragment = new MsgLiveViewCommentFragment();
        fragments.put(0, praiseFragment);
        fragments.put(1, commentFragment);
        MsgLiveViewPagerAdapter adapter = new MsgLiveViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        if (msgType == 1) {
            // The page listener is attached after setupPages, so this jump fires no
            // onPageSelected; currentFragment is therefore set here by hand.
            viewPager.setCurrentItem(1);
            currentFragment = commentFragment;
            RedPointManager.getInstance().clearRedPoint(2);
        } else {
            currentFragment = praiseFragment;
            RedPointManager.getInstance().clearRedPoint(3);
        }
    }

    private void initViews() {
        titleBar = (MJTitleBar) rootView.findViewById(R.id.title_layout);
        titleBar.setTitleText(R.string.title_liveview);
        titleBar.setActionTextColor(0xff4294ea);//清空全部
        titleBar.addAction(new MJTitleBar.ActionText(R.string.clear_all) {
            @Override
            public void onClick(View view) {
                currentFragment.showClearDialog();
            }
        });
        // Starts hidden until a child reports a non-empty list.
        titleBar.hideActions();
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        IndicatorView indicatorView = (IndicatorView) rootView.findViewById(R.id.v_indicator);
        indicatorView.setData(DeviceTool.getStringArray(R.array.liveview_msg_tab));
        indicatorView.setViewPager(viewPager);
        indicatorView.setSurportedRedPoint(true);
        setupPages();
    }

    /**
     * Called by the child fragments; an empty list hides "clear all" so it cannot act on nothing.
     */
    public void updateTitleBarAction(boolean empty) {
        if (empty) {
            titleBar.hideActions();
        } else {
            titleBar.showActions();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msg_liveview, container, false);
        // Arguments must come first because setupPages reads msgType, and initViews must run
        // before initViewPager because it assigns viewPager.
        readArguments();
        initViews();
        initViewPager();
        return rootView;
    }
}
