/*
 * Shows one coterie's topics in four fragment tabs (all, new, essence, hot), tagged tab_all,
 * tab_new, tab_essence and tab_hot. The tab strip is switched from a drop-down popup anchored to
 * the coterie name. Clicks on the name, the new-topic button, the celebrity icon and the four
 * popup rows all land in onClick, which dispatches by view id. The arrow beside the name tracks
 * popup state: up while open, down after dismissal, and none once setMenuVisiable(false) disables
 * the popup. initListeners and initData use coterieNameView, so they need initView to have run
 * first. onResume and onPause bracket the time on screen for a statistics event.
 */
package com.dradenix.forum.ui;

import com.dradenix.base.MJFragmentTabHost;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.base.ForumPrefer;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class TopicListActivity extends ForumBaseActivity {
    public MJFragmentTabHost mTabHost;
    /**
     * This and the next four fields are overwritten in initData by getStringExtra, which returns
     * null for a missing extra, so the empty defaults do not survive a launch without those
     * extras.
     */
    public String mCoterieId = "";
    public String mCoterieName = "";
    public String mCoterieColor = "";
    public String mCoterieDesc = "";
    public String mCoterieIcon = "";
    /**
     * Read from the city_topic extra; it stays false when that extra is absent.
     */
    public boolean mIsCityTopic;
    private TextView coterieNameView;
    private TextView newTopicView;
    private LinearLayout popupView;
    private LinearLayout allItemLayout;
    private ImageView allItemIcon;
    private LinearLayout newItemLayout;
    private ImageView newItemIcon;
    private LinearLayout essenceItemLayout;
    private ImageView essenceItemIcon;
    private LinearLayout hotItemLayout;
    private ImageView hotItemIcon;
    private PopupWindow popupWindow;
    /**
     * Both arrow drawables are loaded lazily and cached, with bounds set, because
     * setCompoundDrawables needs bounded drawables.
     */
    private Drawable downDrawable;
    private Drawable upDrawable;
    /**
     * Gates showTopicPopup; it starts true and is changed only through setMenuVisiable.
     */
    private boolean menuVisible = true;
    /**
     * Set in onResume and subtracted in onPause to get the stay duration.
     */
    private long resumeTime;

    /**
     * Called from initView before coterieNameView is assigned; this is fine because the dismiss
     * listener only reads that view later, when the popup closes.
     */
    private void initPopupWindow() {
        this.popupView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.topic_list_select_popupwindow, null);
        this.allItemLayout = (LinearLayout) this.popupView.findViewById(R.id.ll_all_item);
        this.allItemIcon = (ImageView) this.popupView.findViewById(R.id.iv_all_item);
        this.newItemLayout = (LinearLayout) this.popupView.findViewById(R.id.ll_new_item);
        this.newItemIcon = (ImageView) this.popupView.findViewById(R.id.iv_new_item);
        this.essenceItemLayout = (LinearLayout) this.popupView.findViewById(R.id.ll_essence_item);
        this.essenceItemIcon = (ImageView) this.popupView.findViewById(R.id.iv_essence_item);
        this.hotItemLayout = (LinearLayout) this.popupView.findViewById(R.id.ll_hot_item);
        this.hotItemIcon = (ImageView) this.popupView.findViewById(R.id.iv_hot_item);
        // The four rows share this activity as listener, so a row tap goes through onClick, which
        // switches the tab and dismisses the popup.
        this.allItemLayout.setOnClickListener(this);
        this.newItemLayout.setOnClickListener(this);
        this.essenceItemLayout.setOnClickListener(this);
        this.hotItemLayout.setOnClickListener(this);
        // The height is fixed at 193dp converted to pixels. The last argument makes the popup
        // focusable so it takes touches first.
        this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (ResUtil.getDensity() * 193.0f), true);
        // A background drawable, here fully transparent, is set so the popup can be dismissed by
        // outside touches together with setOutsideTouchable.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setOutsideTouchable(true);
        // Runs on every dismissal, whether from a row click or an outside tap, and restores the
        // down arrow that showTopicPopup swapped for the up arrow.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (TopicListActivity.this.downDrawable == null) {
                    TopicListActivity.this.downDrawable = TopicListActivity.this.getResources().getDrawable(R.drawable.coterie_name_more_icon_down);
                    TopicListActivity.this.downDrawable.setBounds(0, 0, TopicListActivity.this.downDrawable.getIntrinsicWidth(), TopicListActivity.this.downDrawable.getIntrinsicHeight());
                }
                TopicListActivity.this.coterieNameView.setCompoundDrawables(null, null, TopicListActivity.this.downDrawable, null);
            }
        });
    }

    private void showTopicPopup() {
        // When the menu is hidden, tapping the name does nothing.
        if (this.menuVisible) {
            if (this.upDrawable == null) {
                this.upDrawable = getResources().getDrawable(R.drawable.coterie_name_more_icon_up);
                this.upDrawable.setBounds(0, 0, this.upDrawable.getIntrinsicWidth(), this.upDrawable.getIntrinsicHeight());
            }
            this.coterieNameView.setCompoundDrawables(null, null, this.upDrawable, null);
            // Every row is first reset to its selector icon and background. Only the row whose tag
            // matches the current tab is then switched to the selected look, so exactly one row is
            // highlighted for the four known tags.
            this.allItemIcon.setImageResource(R.drawable.all_topic_tab_selector);
            this.newItemIcon.setImageResource(R.drawable.new_topic_tab_selector);
            this.essenceItemIcon.setImageResource(R.drawable.essence_topic_tab_selector);
            this.hotItemIcon.setImageResource(R.drawable.hot_topic_tab_selector);
            this.allItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_selector);
            this.newItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_selector);
            this.essenceItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_selector);
            this.hotItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_selector);
            if (this.mTabHost.getCurrentTabTag().equals("tab_all")) {
                this.allItemIcon.setImageResource(R.drawable.all_topic_tab_select);
                this.allItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_bg);
            } else if (this.mTabHost.getCurrentTabTag().equals("tab_new")) {
                this.newItemIcon.setImageResource(R.drawable.new_topic_tab_select);
                this.newItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_bg);
            } else if (this.mTabHost.getCurrentTabTag().equals("tab_hot")) {
                this.hotItemIcon.setImageResource(R.drawable.hot_topic_tab_select);
                this.hotItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_bg);
            } else if (this.mTabHost.getCurrentTabTag().equals("tab_essence")) {
                this.essenceItemIcon.setImageResource(R.drawable.essence_topic_tab_select);
                this.essenceItemLayout.setBackgroundResource(R.drawable.topic_list_select_popupwindow_item_bg);
            }
            // The x offset shifts the popup left so its centre lines up with the name's centre.
            // For example, at density 3.0 the 177dp popup width is 531 px and half of it is 265.
            // With a 200 px wide name this gives 265 - 100, so the offset is -165. The y offset of
            // -10dp (-30 px here) pulls the popup up over the anchor's bottom edge.
            this.popupWindow.showAsDropDown(this.coterieNameView, -((int) (((float) (((int) ResUtil.getDensity()) * 177)) / 2.0f) - (this.coterieNameView.getWidth() / 2)), (int) (-10.0f * ResUtil.getDensity()));
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_topic_list);
        ForumPrefer.getInstance();
    }

    @Override
    protected void initView() {
        findTitleViews();
        initPopupWindow();
        this.coterieNameView = (TextView) findViewById(R.id.tv_coterie_name);
        this.newTopicView = (TextView) findViewById(R.id.tv_new_topic);
        this.mTabHost = (MJFragmentTabHost) findViewById(android.R.id.tabhost);
        this.mTabHost.setup(this, getSupportFragmentManager(), R.id.topiclisttabcontent);
        TabHost.TabSpec tab_all = this.mTabHost.newTabSpec("tab_all").setIndicator("tab_all");
        TabHost.TabSpec tab_new = this.mTabHost.newTabSpec("tab_new").setIndicator("tab_new");
        TabHost.TabSpec tab_hot = this.mTabHost.newTabSpec("tab_hot").setIndicator("tab_hot");
        TabHost.TabSpec tab_essence = this.mTabHost.newTabSpec("tab_essence").setIndicator("tab_essence");
        // Tabs are added in the order all, new, essence, hot, which sets their indexes. The popup
        // and onClick select tabs only by tag.
        this.mTabHost.addTab(tab_all, AllTopicListFragment.class, null);
        this.mTabHost.addTab(tab_new, NewTopicListFragment.class, null);
        this.mTabHost.addTab(tab_essence, EssenceTopicListFragment.class, null);
        this.mTabHost.addTab(tab_hot, HotTopicListFragment.class, null);
        // Removes the dividers the tab widget would draw between indicators.
        this.mTabHost.getTabWidget().setDividerDrawable(null);
        findViewById(R.id.iv_celebraty).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        this.coterieNameView.setOnClickListener(this);
        this.newTopicView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            this.mCoterieId = getIntent().getStringExtra("coterie_id");
            this.mCoterieName = getIntent().getStringExtra("coterie_name");
            this.mCoterieColor = getIntent().getStringExtra("coterie_color");
            this.mCoterieDesc = getIntent().getStringExtra("coterie_desc");
            this.mCoterieIcon = getIntent().getStringExtra("coterie_icon");
            this.mIsCityTopic = getIntent().getBooleanExtra("city_topic", false);
            this.coterieNameView.setText(this.mCoterieName);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click before the id dispatch below.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_coterie_name) {
            showTopicPopup();
        } else if (id == R.id.tv_new_topic) {
            // Without an SNS login, the composer is not opened and the user is logged out instead.
            if (ForumUtil.isSnsLogin()) {
                Intent intent = new Intent(this, NewTopicActivity.class);
                // The coterie id and colour carry the board context into the new-topic screen.
                intent.putExtra("coterie_id", this.mCoterieId);
                intent.putExtra("coterie_color", this.mCoterieColor);
                startActivity(intent);
                return;
            }
            ForumUtil.logout(this);
        } else if (id == R.id.ll_all_item) {
            //商业统计
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.TAB_ALL_CLICK, "1");
            this.mTabHost.setCurrentTabByTag("tab_all");
            // Dismissing fires the popup's dismiss listener, which puts the down arrow back on the
            // name.
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
        } else if (id == R.id.ll_new_item) {
            //商业统计
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.TAB_ALL_CLICK, "2");
            this.mTabHost.setCurrentTabByTag("tab_new");
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
        } else if (id == R.id.ll_essence_item) {
            //商业统计
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.TAB_ALL_CLICK, "3");
            this.mTabHost.setCurrentTabByTag("tab_essence");
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
        } else if (id == R.id.ll_hot_item) {
            //商业统计
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.TAB_ALL_CLICK, "4");
            this.mTabHost.setCurrentTabByTag("tab_hot");
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
        } else if (id == R.id.iv_celebraty) {
            //商业统计
            EventManager.getInstance().onEvent(EVENT_TAG.PLATE_RANKING_MEMBER_CLICK);
            // Opens the member ranking for the current coterie id.
            CelebrityActivity.startMe(this, this.mCoterieId);
        }
    }

    @Override
    protected void onPause() {
        //商业统计，板块停留时长
        EventManager.getInstance().onEventWithDuration(EVENT_TAG.CIRCLE_FORUM_STAY_TIME, this.mCoterieId, System.currentTimeMillis() - this.resumeTime);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken after super.onResume, so the duration measures the time the screen was resumed.
        this.resumeTime = System.currentTimeMillis();
    }

    /**
     * Only changes the arrow and the menuVisible flag; it neither opens nor closes the popup.
     * Passing false removes the arrow, and showTopicPopup then does nothing. Passing true restores
     * the down arrow, loading and bounding it on first use.
     */
    public void setMenuVisiable(boolean visiable) {
        this.menuVisible = visiable;
        if (this.menuVisible) {
            if (this.downDrawable == null) {
                this.downDrawable = getResources().getDrawable(R.drawable.coterie_name_more_icon_down);
                this.downDrawable.setBounds(0, 0, this.downDrawable.getIntrinsicWidth(), this.downDrawable.getIntrinsicHeight());
            }
            this.coterieNameView.setCompoundDrawables(null, null, this.downDrawable, null);
            return;
        }
        this.coterieNameView.setCompoundDrawables(null, null, null, null);
    }
}
