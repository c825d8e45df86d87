/*
 * Shows the detail screen for one or more typhoons: a swipeable row of top cards, one per detail
 * record, above three tabs (live, feed, history) inside a custom scroll view. onCreate reads the
 * typhoon number, feed id and year from the intent, builds the views, then creates the presenter
 * before initData, because initData asks that presenter for the tab fragments. The presenter's
 * load reports back through the success, failure and network-error callbacks, which switch the
 * status layout and fill the card pager. Analytics events record the screen being shown, tab and
 * card changes, and the time spent on the screen.
 */
package com.dradenix.mjweather.typhoon;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJActivity;
import com.dradenix.http.show.TyphoonDetailInfo;
import com.dradenix.mjweather.typhoon.adapter.TyphoonDetailPagerAdapter;
import com.dradenix.mjweather.typhoon.presenter.TyphoonTopCardPresenter;
import com.dradenix.sakura.main.SimpleViewPagerIndicator;
import com.dradenix.mjweather.typhoon.view.TyphoonScrollView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewpager.ScrollEnableViewPager;
import com.dradenix.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@Router
public class TyphoonDetailActivity extends MJActivity implements TyphoonTopCardPresenter.TyphoonTopCardCallBack {
    private MJMultipleStatusLayout statusLayout;
    private MJTitleBar titleBar;
    private LinearLayout topViewContainer;
    /**
     * Filled in initData with three titles whose order matches the tab indices 0, 1 and 2 checked
     * in onPageSelected.
     */
    private String[] titles = null;
    private ViewPager contentViewPager;
    private SimpleViewPagerIndicator titleIndicator;
    private FragmentStatePagerAdapter contentPagerAdapter;
    /**
     * Holds the last non-empty list passed to loadTyphoonTopCardSuccess.
     */
    private List<TyphoonDetailInfo> typhoonDetailInfos;
    /**
     * Set at the end of onCreate so onDestroy can report the elapsed milliseconds.
     */
    private long startTime;

    private List<Fragment> contentFragments;
    private TyphoonTopCardPresenter topCardPresenter;

    private String typhoonNum; // typhoon_num 可能有多个，以逗号分隔

    private int feedId; // feed 的 id
    private int typhoonYear; // 台风年份

    /**
     * Given to topCardPagerAdapter in initData and appended to on each successful load, after
     * which the adapter and indicator are notified.
     */
    private List<TyphoonTopCardFragment> topCardFragments = new ArrayList<>();
    private TyphoonDetailPagerAdapter topCardPagerAdapter;

    private ScrollEnableViewPager topCardPager;
    private CirclePageIndicator topCardPagerIndicator;

    private TyphoonScrollView scrollView;

    /**
     * Actions stay hidden until a successful load calls showActions.
     */
    private void setupTitleBar(MJTitleBar titleBar) {
        if (titleBar == null) {
            return;
        }
        titleBar.setTitleText(R.string.typhoon_detail_title);
        titleBar.hideActions();
    }


    /**
     * Needs initView and the presenter to have run first, since it uses the pagers, the indicator
     * and topCardPresenter.
     */
    private void initData() {
        titles = new String[]{
                getString(R.string.live_room),//台风直播
                getString(R.string.typhoon_feed), getString(R.string.history_typhoon)
        };
        titleIndicator.setTitles(titles);

        // The presenter builds the tab fragments from typhoonNum and feedId, which
        // readIntentExtras has already set.
        contentFragments = topCardPresenter.createTabFragments(typhoonNum, feedId);

        // getCount and getItem read contentFragments directly, so the page count is the size of
        // the list the presenter returned.
        contentPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return contentFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return contentFragments.get(position);
            }
        };
        contentViewPager.setAdapter(contentPagerAdapter);
        contentViewPager.setCurrentItem(0);
        // A limit of 3 with three tabs keeps every tab's page instantiated while switching.
        contentViewPager.setOffscreenPageLimit(3);

        topCardPagerAdapter = new TyphoonDetailPagerAdapter(getSupportFragmentManager(), topCardFragments);
        topCardPager.setAdapter(topCardPagerAdapter);
        topCardPager.setOffscreenPageLimit(1);
        topCardPagerIndicator.setViewPager(topCardPager);
        topCardPagerIndicator.setCentered(true);
    }


    private void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.typhoon_title);
        titleIndicator = (SimpleViewPagerIndicator) findViewById(R.id.activity_typhoon_indicator);
        topViewContainer = (LinearLayout) findViewById(R.id.activity_typhoon_top_view);
        contentViewPager = (ViewPager) findViewById(R.id.activity_typhoon_viewpager);
        scrollView = (TyphoonScrollView) findViewById(R.id.typhoon_scrollview);
        topCardPager = (ScrollEnableViewPager) findViewById(R.id.typhoon_top_pager);
        // A negative page margin pulls neighbouring cards 30 dp closer so that they overlap.
        topCardPager.setPageMargin(DeviceTool.dpToPx(-30.0F));
        topCardPagerIndicator = (CirclePageIndicator) findViewById(R.id.typhoon_top_pager_indicator);
        // Posted so it runs after layout, when heights are known; the top child's height is only
        // logged. The content pager is sized to the scroll view minus 40 dp, e.g. a 1200 px scroll
        // view at density 3 gives 1200 − 120 = 1080 px.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout child = (LinearLayout) scrollView.getChildAt(0);
                if (child != null) {
                    View childTop = child.getChildAt(0);
                    if (childTop != null) {
                        int height = childTop.getHeight();
                        MJLogger.log("TyphoonDetailActivity", height + "");
                    }
                }
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) contentViewPager.getLayoutParams();
                layoutParam.height = scrollView.getHeight() - DeviceTool.dpToPx(40.0F);
                contentViewPager.setLayoutParams(layoutParam);
            }
        });

        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);


        setupTitleBar(titleBar);
        // Retry repeats the initial top-card load and also calls reload on each tab that is a
        // BaseTabFragment.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingMessage(getString(R.string.loading));
                topCardPresenter.loadDetailForLocation(AppDelegate.getAppContext(), typhoonNum, typhoonYear);

                if (contentFragments != null && !contentFragments.isEmpty()) {
                    for (Fragment item : contentFragments) {
                        if (item != null && item instanceof BaseTabFragment) {
                            ((BaseTabFragment) item).reload();
                        }
                    }
                }
            }
        });
    }


    /**
     * 返回逗号分隔的 typhoon_num 中指定位置的编号
     */
    private String getTyphoonNumAt(int position) {
        // Null or empty input gives "". A single number is returned for any position. For "A,B",
        // position 1 gives "B" and position 2 falls through to "".
        if (!TextUtils.isEmpty(typhoonNum)) {
            if (!typhoonNum.contains(",")) {
                return typhoonNum;
            } else {
                String[] paras = typhoonNum.split(",");
                if (paras != null && position < paras.length) {
                    return paras[position];
                }
            }
        }
        return "";
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without the typhoon_num extra, typhoonNum stays null and feedId and typhoonYear stay 0.
        if (intent != null && intent.hasExtra("typhoon_num")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                typhoonNum = bundle.getString("typhoon_num");
                feedId = bundle.getInt("feed_id");
                typhoonYear = bundle.getInt("typhoon_year");

                // Logged once per read with the raw, possibly comma-separated number string.
                EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_SHOW, typhoonNum);
            }
        }
    }

    private void bindListeners() {
        contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                titleIndicator.updateOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Each tab change scrolls down by the top container's height, moving the top area
                // out of view so the tab content sits at the top.
                scrollView.animateScrollTo(0, topViewContainer.getHeight());
                // Indices follow the titles array: 0 live room, 1 feed, 2 history.
                if (position == 0) {
                    EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_LIVE, typhoonNum);
                } else if (1 == position) {
                    EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_NEWS, typhoonNum);
                } else if (2 == position) {
                    EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_HISTORY, typhoonNum);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        titleIndicator.setOnItemClickListener(new SimpleViewPagerIndicator.IndicatorItemOnClickListener()
        {
            @Override
            public void onItemClick(int pos)
            {
                // Only moves the pager; the pager's own listener then updates the indicator and
                // logs the tab event.
                contentViewPager.setCurrentItem(pos);
            }
        });

        topCardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports the typhoon number matching the card position, via getTyphoonNumAt.
                EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_SLIDE, getTyphoonNumAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void loadTyphoonTopCardFailed() {
        // Actions are hidden again, matching the state before any load succeeded.
        statusLayout.showError();
        titleBar.hideActions();

    }

    @Override
    public void loadTyphoonTopCardSuccess(List<TyphoonDetailInfo> typhoonDetailInfos) {
        // Content is shown and actions enabled even when the list is empty; in that case no cards
        // are built.
        statusLayout.showContent();
        titleBar.showActions();
        if (typhoonDetailInfos == null || typhoonDetailInfos.isEmpty()) {
            return;
        }
        this.typhoonDetailInfos = typhoonDetailInfos;
        // One card: the dots are hidden, the pager's margins are cleared and the top area is 445
        // dp. Two or more cards show the dots and use 465 dp.
        if (typhoonDetailInfos.size() <= 1) {
            topCardPagerIndicator.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) topCardPager.getLayoutParams();
            layoutParam.setMargins(0, 0, 0, 0);
            topCardPager.setLayoutParams(layoutParam);
            scrollView.setTopViewHeight(DeviceTool.dpToPx(445.0F));
        } else {
            topCardPagerIndicator.setVisibility(View.VISIBLE);
            scrollView.setTopViewHeight(DeviceTool.dpToPx(465.0F));
        }
        // Appends one card fragment per record in list order, passing its index and the total
        // count to the presenter.
        if (topCardPagerAdapter != null) {
            for (int i = 0; i < typhoonDetailInfos.size(); i++) {
                TyphoonTopCardFragment cardFragment = topCardPresenter.createTopCardFragment(i, typhoonDetailInfos.size(), typhoonDetailInfos.get(i));
                topCardFragments.add(cardFragment);
            }
            topCardPagerAdapter.notifyDataSetChanged();
            topCardPagerIndicator.notifyDataSetChanged();
        }
    }

    @Override
    public void newtWorkError() {
        // Shows the no-network state instead of the general error view.
        statusLayout.showNoNetwork();
        titleBar.hideActions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a translucent window format before the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Must come before initView and initData so typhoonNum and feedId are set when the tab
        // fragments are created.
        readIntentExtras();
        setContentView(R.layout.activity_typhoon_detail);

        initView();
        // Created after initView and before initData, which calls createTabFragments on it; the
        // activity is passed in as the callback.
        topCardPresenter = new TyphoonTopCardPresenter(this);
        initData();
        bindListeners();

        // The loading message stays until one of the three callbacks switches the status layout.
        statusLayout.showLoadingMessage(getString(R.string.loading));
        topCardPresenter.loadDetailForLocation(AppDelegate.getAppContext(), typhoonNum, typhoonYear);

        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Duration is in milliseconds since the end of onCreate, sent as a string.
        EventManager.getInstance().onEvent(EVENT_TAG.TYPHOON_DURATION, String.valueOf(System.currentTimeMillis() - startTime));
    }
}
