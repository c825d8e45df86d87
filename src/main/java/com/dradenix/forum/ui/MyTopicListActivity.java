/*
 * Shows two fragment tabs, one listing topics and one listing comments, for the forum user whose
 * ids come in the launching intent. setContentLayout reads the extras. initView builds the tab
 * host and works out whether the viewer is looking at their own record. initListeners wires the
 * two click areas and keeps the tab labels and the sliding indicator in step with the current tab.
 * The hosted fragments read mUserId and the other public fields from this activity, so the extras
 * must be loaded before those fields are used.
 */
package com.dradenix.forum.ui;

import com.dradenix.base.MJFragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.scrollview.ScrollerControl;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class MyTopicListActivity extends ForumBaseActivity implements View.OnClickListener {
    public MJFragmentTabHost mTabHost;
    private ScrollerControl tabScroller;
    private View topicClickArea;
    private View commentClickArea;
    private TextView myTopicTab;
    private TextView myCommentTab;
    /**
     * Starts empty but is replaced by the extra, which is null when the intent lacks it.
     */
    public String mSnsId = "";
    public static final String SNS_ID = "sns_id";
    public static final String FORUM_ID = "forum_id";
    public String mUserId = "";
    /**
     * True when the signed-in forum sns id equals mSnsId; it picks the analytics parameter "1" for
     * the viewer's own record and "2" for someone else's.
     */
    protected boolean isOwnSns;
    public boolean mIsOtherTopic;

    @Override
    protected void initListeners() {
        topicClickArea.setOnClickListener(this);
        commentClickArea.setOnClickListener(this);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // These tags must match the ones given to newTabSpec in initView; any other tag
                // leaves the labels and the indicator unchanged.
                if (tabId.equals("tab_my_topic")) {
                    myTopicTab.setSelected(true);
                    myCommentTab.setSelected(false);
                    tabScroller.setPosition(0);
                } else if (tabId.equals("tab_my_comment")) {
                    myTopicTab.setSelected(false);
                    myCommentTab.setSelected(true);
                    // With two pages the indicator moves to half the scroller width, so a 720 px
                    // scroller puts it at 360.
                    tabScroller.setPosition((int) (tabScroller.getWidth() / 2.0F));
                }
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_topic_list);
        if (getIntent() != null) {
            // Read here, ahead of initView, because isOwnSns is computed there from mSnsId.
            mSnsId = getIntent().getStringExtra(SNS_ID);
            mUserId = getIntent().getStringExtra("other_user_id");
            mIsOtherTopic = getIntent().getBooleanExtra("other_topic", false);
        }
    }

    @Override
    protected void initView() {
        findTitleViews();
        tabScroller = (ScrollerControl) findViewById(R.id.tab_scrollercontrol);
        tabScroller.setNumPages(2);
        topicClickArea = findViewById(R.id.topic_click_area);
        commentClickArea = findViewById(R.id.comment_click_area);
        myTopicTab = (TextView) findViewById(R.id.tv_my_topic);
        myCommentTab = (TextView) findViewById(R.id.tv_my_comment);
        mTabHost = (MJFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab so the host knows which fragment manager and container
        // hold the tab fragments.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.topiclisttabcontent);
        //实例化两个TabSpec对象，设置好tab标签的名称和视图
        TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec("tab_my_topic").setIndicator("tab_my_topic");
        TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec("tab_my_comment").setIndicator("tab_my_comment");
        // 将两个TabSpec对象添加到tabHost中，同时绑定fragment
        mTabHost.addTab(tabSpec1, MyTopicListFragment.class, null);
        mTabHost.addTab(tabSpec2, MyCommentFragment.class, null);
        TabWidget widget = mTabHost.getTabWidget();
        widget.setDividerDrawable(null);
        myTopicTab.setSelected(true);
        // getSnsId() is the receiver of equals, so a null mSnsId from a missing extra just gives
        // false.
        isOwnSns = ForumUtil.getSnsId().equals(mSnsId);
        // Logged once on opening, because the topic tab is the one shown first.
        EventManager.getInstance().logEventWithParams(EVENT_TAG.FORUM_TAB_TOPICRECORD_CLICK, isOwnSns ? "1" : "2");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_my_topic || id == R.id.topic_click_area) {
            mTabHost.setCurrentTabByTag("tab_my_topic");
            EventManager.getInstance().logEventWithParams(EVENT_TAG.FORUM_TAB_TOPICRECORD_CLICK, isOwnSns ? "1" : "2");
        } else if (id == R.id.tv_my_comment || id == R.id.comment_click_area) {
            // The comment branch logs before switching, while the topic branch switches first;
            // either way each click logs one event, even when that tab is already current.
            EventManager.getInstance().logEventWithParams(EVENT_TAG.FORUM_TAB_CMTRECORD_CLICK, isOwnSns ? "1" : "2");
            mTabHost.setCurrentTabByTag("tab_my_comment");
        }
    }
}
