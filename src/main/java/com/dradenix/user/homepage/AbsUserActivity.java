/*
 * Hosts a titled, tabbed user screen: subclasses supply the title, the tab labels and the
 * fragments keyed by integer, and this base wires them to a title bar, an indicator and a
 * ViewPager. initContentView sets the layout and reads nick name, sns id and start tab from the
 * launching intent, and initView needs that start tab to select the first page. The time between
 * each resume and the following pause is reported as a duration event.
 */
package com.dradenix.user.homepage;

import android.content.Intent;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.mjweather.ipc.view.IndicatorView;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.user.R;
import com.dradenix.user.homepage.fragment.UserCenterBaseFragment;

public abstract class AbsUserActivity extends BaseLiveViewActivity {
    private MJTitleBar titleBar;
    private ViewPager viewPager;
    public static String NICK_NAME = "nick_name";
    public static String SNS_ID = "sns_id";
    public static String POSITION = "position";
    protected String nickName = "";
    protected long snsId;
    protected int position;
    private long resumeTime;//用于统计时长

    public abstract ArrayMap<Integer, UserCenterBaseFragment> getFragmentList();

    public abstract String[] getTabsString();

    public abstract String getTitleName();

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_abs_user);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, replacing the empty default; a
            // missing sns id or position falls back to 0.
            nickName = intent.getStringExtra(NICK_NAME);
            snsId = intent.getLongExtra(SNS_ID, 0);
            position = intent.getIntExtra(POSITION, 0);
        }
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.title_layout);
        titleBar.setTitleText(getTitleName());

        viewPager = (ViewPager) findViewById(R.id.vp);
        IndicatorView indicator = (IndicatorView) findViewById(R.id.v_indicator);
        indicator.setData(getTabsString());
        indicator.setViewPager(viewPager);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getFragmentList());
        viewPager.setAdapter(adapter);
        // ViewPager clamps an out-of-range start position into the available pages.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Example: resumed at 10000 ms and paused at 25000 ms reports 15000 ms, with an empty
        // label.
        long resumeDuration = System.currentTimeMillis() - resumeTime;
        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_DURATION, "", resumeDuration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }
}
