/*
 * Shows the assistant shop screen: a looping banner carousel above a two-tab pager of avatar
 * fragments, inside a drag layout. onCreate reads the starting tab from the intent, then inflates
 * the layout, finds views, wires listeners and builds the tabs. initData also posts the banner
 * request to run after the pager's first layout. Results come back through the listener registered
 * on the shared AssistShopManager: success builds banner pages and shows content, and failures
 * switch the status layout. onClick and the page-change callbacks keep the tab radios, the
 * TabHost, the scroller bar and the ViewPager in step, and the recorded position routes drag-panel
 * state to the matching fragment.
 */
package com.dradenix.mjweather.assshop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJActivity;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AssistBanner;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.adapter.AssistShopTabsAdapter;
import com.dradenix.mjweather.assshop.adapter.AssistSlipPagerAdapter;
import com.dradenix.mjweather.assshop.control.AvatarStateControl;
import com.dradenix.mjweather.assshop.data.AssistHeaderData;
import com.dradenix.mjweather.assshop.fragment.AvatarMoFragment;
import com.dradenix.mjweather.assshop.fragment.AvatarStarFragment;
import com.dradenix.mjweather.assshop.view.AssistIndexControlView;
import com.dradenix.mjweather.assshop.view.AssistScrollerControl;
import com.dradenix.mjweather.assshop.view.AssistSlipViewPager;
import com.dradenix.mjweather.assshop.view.DragTopLayout;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.push.PushType;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 小助手商店首页
 *
 */
@Router
public class AssistShopActivity extends MJActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    // header部分
    private final List<AssistHeaderData> headerDataList = new ArrayList<>(); // header数据
    private RelativeLayout bannerContainer; // Banner的容器
    private AssistSlipViewPager bannerPager; // Banner的ViewPager
    private AssistIndexControlView bannerIndexControl; // Banner的指示器view
    /**
     * Created lazily by getDefaultDrawable and shared as the placeholder for every banner image.
     */
    private ColorDrawable defaultDrawable; // Banner图片的默认背景
    private AssistSlipPagerAdapter bannerAdapter; // Banner的ViewPager的adapter

    private MJTitleBar titleBar; // titlebar
    private MJMultipleStatusLayout statusLayout; // 状态布局
    public DragTopLayout mDragLayout; // 上层滑动控件
    private AssistShopTabsAdapter tabsAdapter; // 选项卡的适配器
    private TabHost tabHost;
    private AssistScrollerControl scrollerControl;
    private RadioGroup tabRadioGroup; // Tab切换的RadioGroup
    private RadioButton recommendRadio; // 推荐
    private RadioButton starRadio; // 明星形象
    private ViewPager viewPager; // 滑动的Viewpager
    /**
     * onCreate overwrites this from the ITEM_INDEX extra, which defaults to 0, before initData
     * uses it for the TabHost and the scroller.
     */
    private int initialItem = 1; // 当前项
    /**
     * Last page index reported by onPageSelected; onStateChanged uses it to pick which fragment
     * receives the panel state.
     */
    public int mPosition; // 当前页的position

    /**
     * 加载界面
     */
    private void setContentLayout() {
        setContentView(R.layout.activity_assist_shop);
    }

    /**
     * 获取banner数据
     */
    private void requestBanners() {
        // Without a connection no request is made and the status layout shows the offline view;
        // the retry button calls this again.
        if (!DeviceTool.isConnected()) {
            statusLayout.showNetworkUnavailable();
            return;
        }
        // The result arrives asynchronously through whatever listeners the manager holds at that
        // moment, not through a return value.
        AssistShopManager.getInstance().loadAssistDetail();
    }

    /**
     * 初始化view
     */
    private void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.assist_title_bar);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        mDragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        mDragLayout.setAutoRefresh(false);
        // 选项卡
        tabHost = findViewById(R.id.tabhost_move);
        tabHost.setup();

        viewPager = (ViewPager) findViewById(R.id.vp_avatar_shop);
        // 选项卡滚动条
        scrollerControl = (AssistScrollerControl) findViewById(R.id.sc_scrollercontrol_move);
        // Two pages, matching the two tabs added in initData; onPageScrolled splits the scroller
        // width by the same 2.
        scrollerControl.setNumPages(2);
        recommendRadio = (RadioButton) findViewById(R.id.rb_mo_recommend_move);
        starRadio = (RadioButton) findViewById(R.id.rb_star_figure_move);
        tabRadioGroup = (RadioGroup) findViewById(R.id.rg_move);
        // Recommend starts checked here; after this only onPageSelected re-checks a radio to match
        // the page.
        tabRadioGroup.check(R.id.rb_mo_recommend_move);

        bannerContainer = (RelativeLayout) findViewById(R.id.rl_banner_header);
        bannerPager = (AssistSlipViewPager) findViewById(R.id.banner_viewpager);
        bannerIndexControl = (AssistIndexControlView) findViewById(R.id.as_banner_index_control);
        // The adapter gets the same list instance, so addBannerViews appends straight into the
        // pager's data and only notifyDataSetChanged is needed afterward.
        bannerAdapter = new AssistSlipPagerAdapter(headerDataList, bannerPager, bannerIndexControl);
        bannerPager.setAdapter(bannerAdapter);

        // 判断此activity的启动从push进来的，如果是的话增加一个push统计点
        if (getIntent() != null) {
            String where = getIntent().getStringExtra("where");
            if (!TextUtils.isEmpty(where)) {
                // Only the exact value "push" logs the push-open event; the isEmpty check above
                // also rules out null.
                if ("push".equals(where)) {
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.PUSH_OPEN_SUCCESS, PushType.AVATAR_SHOP.getTag());
                }
            }
        }
    }

    /**
     * 添加Banner页面
     *
     * @param banners 组装data
     */
    private void addBannerViews(List<AssistBanner> banners) {
        // Views are appended and never replaced, so a second call without clearing headerDataList
        // adds a second full set, as showBanners does on purpose for two banners.
        for (int i = 0; i < banners.size(); i++) {
            final AssistBanner banner = banners.get(i);
            // Null entries are skipped but i still advances, so the image tag is the index in
            // banners, not in headerDataList.
            if (banner == null) {
                continue;
            }

            if (banner.avatarData != null) {
                AvatarInfo avatarInfo = banner.avatarData;
                // An empty prefix is filled with the numeric id, e.g. id 12 gives "12", before the
                // avatar is handed to the state control.
                if (TextUtils.isEmpty(avatarInfo.prefix)) {
                    avatarInfo.prefix = String.valueOf(avatarInfo.id);
                }
                // 获取Banner下载状态
                AvatarStateControl control = new AvatarStateControl(banner.avatarData, this);
                // The click handler below reads banner.avatarData.status and ignores taps while it
                // is AVATAR_STATE_DOWNLOADING.
                control.setAvatarStatus();
            }
            // Inflated with no parent; the view is only stored in headerDataList for the adapter.
            @SuppressLint("InflateParams") RelativeLayout avatarShopBanner = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.banner_avatar_shop, null);
            ImageView avatarBannerImg = (ImageView) avatarShopBanner.findViewById(R.id.iv_avs_banner);

            // Picasso shows the shared default drawable until the image at bannerUrl loads into
            // the view.
            RequestCreator creator = Picasso.with(this).load(banner.bannerUrl);
            creator.placeholder(getDefaultDrawable());
            creator.into(avatarBannerImg);

            headerDataList.add(new AssistHeaderData(avatarShopBanner));

            avatarBannerImg.setTag(i);
            avatarBannerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty jumpUrl opens the avatar detail dialog; otherwise jumpType 0 opens
                    // the in-app browser, 1 the system browser, and any other type does nothing.
                    if (TextUtils.isEmpty(banner.jumpUrl)) {
                        try {
                            // 点击跳转详情
                            if (banner.avatarData != null && !TextUtils.isEmpty(banner.avatarData.cardurl) && banner.avatarData.status != AVATAR_STATUS.AVATAR_STATE_DOWNLOADING) {
                                Intent intent = new Intent(AssistShopActivity.this, AvatarDialogActivity.class);
                                Bundle bundle = new Bundle();
                                // The avatar is wrapped in a Bundle stored under the same key as
                                // the extra itself.
                                bundle.putSerializable("avatar_dialog_data", banner.avatarData);
                                intent.putExtra("avatar_dialog_data", bundle);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            MJLogger.e("AssistShopActivity", e);
                        }
                    } else {
                        if (banner.jumpType == 0) {
                            // h5
                            Intent intent = new Intent(AssistShopActivity.this, BrowserActivity.class);
                            intent.putExtra("title", "");
                            intent.putExtra("target_url", banner.jumpUrl);
                            startActivity(intent);
                        } else if (banner.jumpType == 1) {
                            // 系统浏览器
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Trimmed so stray spaces around the URL do not end up in the Uri.
                            intent.setData(Uri.parse(banner.jumpUrl.trim()));
                            // Without an app to handle the URL, startActivity would throw
                            // ActivityNotFoundException, so a toast is shown instead.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                ToastTool.showToast(R.string.about_activity_no_web_tips);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 展示banner
     *
     * @param assistBanners banner集合
     */
    private void showBanners(List<AssistBanner> assistBanners) {
        // A null or empty list hides the whole banner area.
        if (assistBanners != null && assistBanners.size() > 0) {
            bannerContainer.setVisibility(View.VISIBLE);
            // 获取到的Banner赋值
            addBannerViews(assistBanners);
            // Set before any doubling, so the indicator counts the real banners: two banners give
            // two dots even though four pages follow.
            bannerIndexControl.setPages(headerDataList.size(), 0);

            // With exactly two pages the list is doubled, e.g. [A, B] becomes [A, B, A, B], and
            // the adapter is told the real count is 2.
            if (headerDataList.size() == 2) {
                // 如果只有两页的话，再增加两页
                bannerAdapter.setRealCount(2);
                addBannerViews(assistBanners);
            }
            bannerAdapter.notifyDataSetChanged();

            if (headerDataList.size() > 1) {
                bannerIndexControl.setVisibility(View.VISIBLE);
                // 设置一个很大的数字，使得ViewPager可以向前向后循环滑动
                bannerPager.setCurrentItem(headerDataList.size() * 1000, false);
            } else {
                bannerIndexControl.setVisibility(View.GONE);
            }
            // The input list was non-empty, but if every entry was null headerDataList stays empty
            // and the container is hidden again here.
            if (headerDataList.size() > 0) {
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
            // Auto-scroll is started in every non-empty case, including a single banner.
            bannerAdapter.startAutoScroll(8000);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {

        mDragLayout.setPanelListener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onStateChanged(DragTopLayout.PanelState state) {
                // Acts only once both tabs exist; the fragment at mPosition gets the new state,
                // cast to the class initData added for that index, and any playing voice stops.
                if (tabsAdapter != null && tabsAdapter.getCount() > 1) {
                    if (mPosition == 0) {
                        if (tabsAdapter.findFragment(0) != null) {
                            ((AvatarMoFragment) tabsAdapter.findFragment(0)).panelState = state;
                        }
                    } else if (mPosition == 1) {
                        if (tabsAdapter.findFragment(1) != null) {
                            ((AvatarStarFragment) tabsAdapter.findFragment(1)).panelState = state;
                        }
                    }
                    WeatherAvatarUtil.getInstance().stopVoice();
                }
            }

            @Override
            public void onSlide(float slideOffset) {

            }
        });
        // 选项卡点击
        recommendRadio.setOnClickListener(this);
        starRadio.setOnClickListener(this);

        viewPager.setOnPageChangeListener(this);
        // 官方公司
        titleBar.addAction(new MJTitleBar.ActionText(R.string.avatar_shop_company) {
            @Override
            public void onClick(View view) {
                NavigationManager.openAvatarManage(AssistShopActivity.this);
                EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_MANAGE_USEING);
            }
        });

        // 重试
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingView();
                // Clearing first matters because addBannerViews only appends; otherwise a
                // successful retry would add banners after the old ones.
                headerDataList.clear();
                requestBanners();
            }
        });
    }

    /**
     * 获取默认背景
     */
    public Drawable getDefaultDrawable() {
        if (defaultDrawable == null) {
            defaultDrawable = new ColorDrawable(0xfff2f4f8);
        }
        return defaultDrawable;
    }

    protected void initData() {
        // The order of the addTab calls fixes the indices used elsewhere: 0 is AvatarMoFragment
        // and 1 is AvatarStarFragment, matching the casts in onStateChanged and onPageSelected.
        tabsAdapter = new AssistShopTabsAdapter(this, tabHost, viewPager);

        tabsAdapter.addTab(tabHost.newTabSpec("mo_recommend").setIndicator(DeviceTool.getString(R.string.avatar_mo_remmend)), AvatarMoFragment.class, null);

        tabsAdapter.addTab(tabHost.newTabSpec("star_figure").setIndicator(DeviceTool.getString(R.string.avatar_star_figure)), AvatarStarFragment.class, null);

        // The same index drives the scroller below, so bar and tab agree at start.
        tabHost.setCurrentTab(initialItem);

        scrollerControl.setCurrentPage(initialItem);
        // The loading view stays until the banner listener reports success or one of the handled
        // errors.
        statusLayout.showLoadingView();
        // Fills the manager's single banner slot, replacing any earlier listener; onDestroy clears
        // it.
        AssistShopManager.getInstance().setBannerListener(new AssistShopManager.IAvatarBannerListener() {
            @Override
            public void onError(ERROR_CODE code) {
                // NONET, TIMEOUT and SOCKET_FAIL show the no-network view and NODATA shows the
                // error view; any other code leaves the loading view up.
                switch (code) {
                    case NONET:
                        statusLayout.showNoNetwork();
                        break;
                    case NODATA:
                        statusLayout.showErrorView();
                        break;
                    case TIMEOUT:
                    case SOCKET_FAIL:
                        statusLayout.showNoNetwork();
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(List<AssistBanner> banners) {
                // Banners are built before content is shown, so a null or empty list still reveals
                // the content with the banner area hidden.
                showBanners(banners);
                statusLayout.showContentView();
            }
        });
        // The pages set their listeners when the pager first lays them out; an answer that came
        // before would reach the banners alone, so the request waits for that layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                requestBanners();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each radio moves both the TabHost and the pager; if the page changes, the pager fires
        // onPageSelected, which records mPosition.
        switch (v.getId()) {
            case R.id.rb_mo_recommend_move:
                tabHost.setCurrentTabByTag("mo_recommend");
                viewPager.setCurrentItem(0);
                break;

            case R.id.rb_star_figure_move:
                tabHost.setCurrentTabByTag("star_figure");
                viewPager.setCurrentItem(1);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始选中的选项卡
        initialItem = getIntent().getIntExtra(ITEM_INDEX, 0);
        // 先初始化layout
        setContentLayout();
        // 初始化基本view
        initView();
        // 绑定事件
        bindListeners();
        // 初始化banner
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeatherAvatarUtil.getInstance().stopVoice();
        // Clears all three listener slots, including those the fragments set, so later responses
        // reach none of them.
        AssistShopManager.getInstance().clearListeners();
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (viewPager != null & tabHost != null) {
            int mPosition = viewPager.getCurrentItem();
            // Re-applies the pager's current page to the scroller bar after an orientation change.
            scrollerControl.setCurrentPage(mPosition);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each tab owns half the scroller width: the bar sits at position times half the width,
        // plus half the pixel offset capped at half the width. Example: width 400, position 1,
        // offset 100 gives 200 + 50 = 250.
        int x = scrollerControl.getWidth() * position / 2;
        int x2 = positionOffsetPixels / 2;

        if (x2 > scrollerControl.getWidth() / 2) {
            x2 = scrollerControl.getWidth() / 2;
        } else if (x2 < 0) {
            x2 = 0;
        }
        scrollerControl.setPosition(x + x2);
    }

    @Override
    public void onPageSelected(int position) {
        // fix the problem of bad tab focus.
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Descendant focus is blocked only while the TabHost switches, then the saved setting is
        // restored.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
        // Every page change re-enables interception in the drag layout.
        mDragLayout.setInterceptEnabled(true);
        mPosition = position;

        // For the new page the tab and radio are synced, that fragment's needsScrollSync is set if
        // it exists, and any playing voice stops.
        switch (mPosition) {
            case 0:
                tabHost.setCurrentTabByTag("mo_recommend");
                tabRadioGroup.check(R.id.rb_mo_recommend_move);
                // 停止播放，重置状态
                if (tabsAdapter.findFragment(0) != null) {
                    ((AvatarMoFragment) tabsAdapter.findFragment(0)).needsScrollSync = true;
                }
                WeatherAvatarUtil.getInstance().stopVoice();
                break;
            case 1:
                tabHost.setCurrentTabByTag("star_figure");
                tabRadioGroup.check(R.id.rb_star_figure_move);
                if (tabsAdapter.findFragment(1) != null) {
                    ((AvatarStarFragment) tabsAdapter.findFragment(1)).needsScrollSync = true;
                }
                WeatherAvatarUtil.getInstance().stopVoice();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Intent extra key for the starting tab index read in onCreate.
     */
    public static final String ITEM_INDEX = "ITEM_INDEX";

    @Override
    protected void onResume() {
        super.onResume();
    }
}
