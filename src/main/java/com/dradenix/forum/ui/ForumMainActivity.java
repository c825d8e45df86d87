/*
 * Hosts the forum's home screen: a two-page ViewPager, two tabs and a sliding indicator kept in
 * step with the pager, a message entry, and a new-topic button. The message entry is visible only
 * while the forum message badge count is above zero; both initView and onResume check this.
 * initListeners uses msgIcon, which initView assigns, so it must run after initView. The time from
 * each onResume to the next onPause is logged as stay time, labelled by the entry source read from
 * the intent in initData.
 */
package com.dradenix.forum.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeUtil;
import com.dradenix.badge.BadgeView;
import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

@Router
public class ForumMainActivity extends ForumBaseActivity implements View.OnClickListener {

    /**
     * Intent extra that carries one of the FROM constants below; onPause uses it to label the
     * stay-time event.
     */
    public static final String FORUM_FROM = "from";
    public static final int FROM_ZHISHU = 1;
    public static final int FROM_FEEDS = 2;
    public static final int FROM_MESSAGE = 3;
    /**
     * Stays -1 when the extra is missing, and -1 matches none of the FROM constants.
     */
    private int fromSource = -1;
    private ImageView msgIcon;
    private View msgContainer;
    private HomePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View homeTab;
    private View groupTab;
    private View controlView;
    private long lastResumeTime;

    public static void startMe(Context context, int from) {
        Intent intent = new Intent(context, ForumMainActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FORUM_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void initListeners() {
        msgIcon.setOnClickListener(this);
        findViewById(R.id.tv_new_topic).setOnClickListener(this);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_forum_main);
    }

    /**
     * Page index 1 is the same page the group tab selects.
     */
    public void goCoterieMore() {
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void initData() {
        RedPointManager.getInstance().requestAvatarRedPoint();
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra(FORUM_FROM, -1);
        }
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive rather than destroying them.
        viewPager.setOffscreenPageLimit(2);
        View view = findViewById(R.id.focus);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        homeTab = findViewById(R.id.tab_home);
        groupTab = findViewById(R.id.tab_group);
        homeTab.setSelected(true);
        homeTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        final View indicator = findViewById(R.id.indicator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator moves by (position + offset) times the free width of the control
                // bar. For example, with a 400px control and a 200px indicator, halfway between
                // pages 0 and 1 gives 0.5 × 200 = 100px, and page 1 gives 200px. controlView is
                // read when the callback runs; it is assigned further down in this method.
                indicator.setTranslationX(position * (controlView.getWidth() - indicator.getWidth()) + positionOffset * (controlView.getWidth() - indicator.getWidth()));
            }

            @Override
            public void onPageSelected(int position) {
                // Only page 1 records the slide event and selects the group tab; every other page
                // selects the home tab.
                if (position == 1) {
                    EventManager.getInstance().recordEvent(EVENT_TAG.SLIDE_INTO_MORE);
                    homeTab.setSelected(false);
                    groupTab.setSelected(true);
                } else {
                    homeTab.setSelected(true);
                    groupTab.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        controlView = findViewById(R.id.control);

        msgContainer = findViewById(R.id.rl_forum_msg);
        msgContainer.setOnClickListener(this);
        msgIcon = (ImageView) findViewById(R.id.iv_forum_msg);
        BadgeView badge = new BadgeView(this);
        badge.setBadgeStyle(1);
        badge.setTargetView(msgIcon);
        badge.setBadgeType(BadgeEvent.TYPE.MESSAGE_NUM_FORUM);
        // Shows the message entry only while the forum message badge count is above zero.
        if (BadgeUtil.getBadgeNum(this, BadgeEvent.TYPE.MESSAGE_NUM_FORUM) > 0) {
            msgContainer.setVisibility(View.VISIBLE);
        } else {
            msgContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (v.getId() == R.id.iv_title_back) {
            EventManager.getInstance().recordEventWithValue(EVENT_TAG.BACK_TO_BTN_CLICK, String.valueOf(viewPager.getCurrentItem()));
            finish();
        } else if (vId == R.id.tab_group) {
            viewPager.setCurrentItem(1);
        } else if (vId == R.id.tab_home) {
            viewPager.setCurrentItem(0);
        } else if (vId == R.id.tv_new_topic) {
            // The page is logged 1-based, so page 0 logs "1" and page 1 logs "2".
            EventManager.getInstance().recordEventWithValue(EVENT_TAG.BTN_POST_CLICK, String.valueOf(viewPager.getCurrentItem() + 1));
            // Posting needs a forum login; otherwise ForumUtil.logout is called.
            if (ForumUtil.isSnsLogin()) {
                NewTopicSelectCoterieActivity.startMe(ForumMainActivity.this);
            } else {
                ForumUtil.logout(ForumMainActivity.this);
            }
        } else if (vId == R.id.rl_forum_msg) {
            ForumUtil.openMessageDetail(this);
        } else if (vId == R.id.iv_forum_msg) {
            // Tapping the icon hides the message entry, clears red point 11, and opens the message
            // detail screen by class name with the same type 11.
            msgContainer.setVisibility(View.GONE);
            EventManager.getInstance().recordEvent(EVENT_TAG.FORUM_CIRCLE_CLICK_ENVELOPE);
            RedPointManager.getInstance().clearRedPoint(11);
            Intent intent = new Intent();
            intent.putExtra("OwnerMessageTypes", 11);
            intent.setComponent(new ComponentName(ForumMainActivity.this, "com.dradenix.user.message.MsgDetailActivity"));
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        // Milliseconds since the last onResume. For example, a resume at 10,000 ms and a pause at
        // 15,000 ms logs 5,000.
        long time = System.currentTimeMillis() - lastResumeTime;
        // The label string equals the matching FROM constant's value; a source of -1 or any other
        // value logs nothing.
        if (FROM_ZHISHU == fromSource) {
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.CIRCLE_HOMEPAGE_STAY_TIME, "1", time);
        } else if (FROM_FEEDS == fromSource) {
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.CIRCLE_HOMEPAGE_STAY_TIME, "2", time);
        } else if (FROM_MESSAGE == fromSource) {
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.CIRCLE_HOMEPAGE_STAY_TIME, "3", time);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the interval that onPause measures, then refreshes the message entry, because the
        // badge count may change while the screen is not visible.
        lastResumeTime = System.currentTimeMillis();
        if (BadgeUtil.getBadgeNum(this, BadgeEvent.TYPE.MESSAGE_NUM_FORUM) > 0) {
            msgContainer.setVisibility(View.VISIBLE);
        } else {
            msgContainer.setVisibility(View.GONE);
        }
    }
}
