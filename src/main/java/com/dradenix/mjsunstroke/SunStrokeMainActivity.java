/*
 * Drives a four-tab index screen with a city picker, a paged article feed and a share-as-image
 * action. onCreate sizes the tabs and builds the views, then initData picks a city from the launch
 * intent or the area manager and starts three requests: the current tab's data, the city list and
 * feed page 1. Presenter callbacks answer these requests: they switch the shared status layout
 * between loading, content, empty, error and no-network states and fill the fragment chosen by the
 * static type field. Tabs other than 0 load only for VIP users. Scroll, tab-switch and lifecycle
 * hooks drive exposure events and per-tab stay-time totals.
 */
package com.dradenix.mjsunstroke;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.base.MJActivity;
import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sunstroke.bean.SunstrokeArticleBean;
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.mjsunstroke.adapter.SunstrokeArticleAdapter;
import com.dradenix.mjsunstroke.fragment.SunStrokeTabFragment;
import com.dradenix.mjsunstroke.presenter.CitysPresenter;
import com.dradenix.mjsunstroke.presenter.SunstrokeMainPresenter;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.router.annotation.Router;
import com.dradenix.scrollview.ScrollViewMonitor;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tablayout.TabLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 中暑首页
 *
 */
@Router
public class SunStrokeMainActivity extends MJActivity implements SunstrokeMainPresenter.MainCallback, View.OnClickListener, ShareListener, CitysPresenter.MainCallback {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Base tab image size in pixels, set by initTabSize before any view is built; a selected tab
     * is drawn at 1.1 times this size.
     */
    private int tabItemWidth;
    private int tabItemHeight;
    /**
     * Maps tab index 0..3 to the four fixed fragment instances, so fragments.get(type) finds the
     * fragment for the static type; filled in initData before any load starts.
     */
    private SparseArray<Fragment> fragments;
    private MJTitleBar titleBar;
    private MJMultipleStatusLayout statusLayout;
    /**
     * Created eagerly and returned directly by the pager adapter, so the same instances receive
     * updateData, banners and share snapshots.
     */
    private SunStrokeTabFragment firstTabFragment = new SunStrokeTabFragment();
    private SunStrokeTabFragment secondTabFragment = new SunStrokeTabFragment();
    private SunStrokeTabFragment thirdTabFragment = new SunStrokeTabFragment();
    private SunStrokeTabFragment fourthTabFragment = new SunStrokeTabFragment();
    private SunstrokeMainPresenter mainPresenter;
    private CitysPresenter citysPresenter;
    /**
     * Draft text from the last successful main response, kept static next to
     * SunStrokeHelper.imageUrl.
     */
    public static String draft;
    public static final int SUNSTROKE_OPEN_VIP = 1;
    public static final int SUNSTROKE_OPEN_SUBSCRIBE = 2;
    private TextView mainTitleView;
    private SunstrokeArticleAdapter articleAdapter;
    private RecyclerView articleRecycler;
    private RelativeLayout feedNewsLayout;
    private ScrollViewMonitor scrollMonitor;
    /**
     * Next feed page to request; starts at 1, grows only after a non-empty page arrives, and
     * scrolling stops requesting once it reaches 3.
     */
    private int pageNumber = 1;
    private SunstrokePrefer sunstrokePrefer;
    /**
     * Every feed item loaded so far; each page is appended and the whole list is handed to the
     * adapter.
     */
    private List<SunstrokeArticleBean.Article> articles;
    private TextView otherAreaView;
    private ImageView arrowIcon;
    private LinearLayout shareTopLayout;
    /**
     * City list grouped by key in insertion order, shared statically with the picker; replaced on
     * a non-empty city response, then cleared and set to null in onDestroy.
     */
    public static LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>> mLinkedCityMap =  new LinkedHashMap<>();
    /**
     * City whose data is shown; static, so it outlives the activity and is read by loadTabData,
     * changeCity and setMainTitle.
     */
    public static int mCityId;
    private RelativeLayout areaLayout;
    // 页面停留的时间记录
    private long pageStartTime;
    // 当前tab
    private int currentTab = 0;
    /**
     * Milliseconds spent on tabs 0..3; recordTabSwitch and accumulateStayTime add to them, and
     * they are reported in whole seconds and never reset.
     */
    private long stayTime0;
    private long stayTime1;
    private long stayTime2;
    private long stayTime3;
    /**
     * Source of the VIP flag that gates every tab except 0.
     */
    private ProcessPrefer processPrefer = new ProcessPrefer();

    // grade 对应的指数描述
    public static SparseArray<SunstrokeMainBean.gradeRelation> sGradeRelationDesMap;
    /**
     * Index of the selected tab, 0..3; static and shared by the load, callback and timing code,
     * reset to 0 in onCreate.
     */
    public static int type;
    /**
     * Levels from the last successful response for the four tabs, stored by setLevelCovers.
     */
    public static int adultLevel;
    public static int seniorChildLevel;
    public static int outdoorLevel;
    public static int petLevel;
    /**
     * Compared with trendOffset in onScrollStopped; at density 3 this is 120 px.
     */
    private int scrollThreshold = DeviceTool.dpToPx(40);//趋势区域离顶部超过该值时，上报日志
    // 标志是否已经上报过，保证每次进入显示区域只上报一次
    boolean micropediaShown = false;
    boolean hotLevelShown = false;
    boolean reportShown = false;
    // 趋势、报告、小科普距顶部的高度
    int trendOffset = 0;
    int reportOffset = 0;
    int micropediaOffset = 0;
    /**
     * Status bar plus title bar height, set in locateTrendAndReport; subtracted from window
     * coordinates so offsets start below the title bar, and reused as the header band height in
     * the share image.
     */
    int titleBarTotalHeight = 0;

    /**
     * Used both by the status layout's retry button and by the no-network state, it repeats the
     * three startup requests, with the feed restarting at page 1.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            statusLayout.showLoadingView();
            loadTabData(mCityId, type);
            // 重试中暑城市列表
            citysPresenter.requestCitys();
            // 重试 Feed 流的请求
            pageNumber = 1;
            mainPresenter.loadArticle(pageNumber);
        }
    };

    /**
     * Height modes for setStatusLayout: FULL fills the screen below the status and title bars,
     * WRAP_CONTENT fits the content, HALF is half the screen height.
     */
    enum MULT_SIZE {
        FULL, WRAP_CONTENT, HALF
    }

    /**
     * Which view setStatusLayout shows; NO_NET also wires retryClickListener to the no-network
     * view.
     */
    enum MULT_STATUS {
        SHOW_CONTENT, NO_NET, SERVER_ERROR, SHOW_EMPTY
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * 设置多布局的大小和状态
     */
    private void setStatusLayout(MULT_SIZE sizeType, MULT_STATUS statusType) {
        // The cast requires the status layout's parent to be a LinearLayout; any other parent
        // throws ClassCastException.
        ViewGroup.LayoutParams statusLayoutParams = statusLayout.getLayoutParams();
        LinearLayout.LayoutParams statusLayoutLayoutParams = (LinearLayout.LayoutParams) statusLayoutParams;
        statusLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (sizeType == MULT_SIZE.FULL) {
            // Example: screen height 2340 with a 144 px title bar and a 72 px status bar gives a
            // 2124 px status layout.
            statusLayoutLayoutParams.height = DeviceTool.getScreenHeight() - titleBar.getTitleBarHeight() - titleBar.getStatusBarHeight();
        } else if (sizeType == MULT_SIZE.WRAP_CONTENT) {
            statusLayoutLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            statusLayoutLayoutParams.height = DeviceTool.getScreenHeight() / 2;
        }
        statusLayout.setLayoutParams(statusLayoutLayoutParams);
        if (statusType == MULT_STATUS.SHOW_CONTENT) {
            statusLayout.showContentView();
        } else if (statusType == MULT_STATUS.NO_NET) {
            statusLayout.showNoNetworkListener(retryClickListener);
        } else if (statusType == MULT_STATUS.SERVER_ERROR) {
            statusLayout.showErrorView();
        } else if (statusType == MULT_STATUS.SHOW_EMPTY) {
            statusLayout.showEmpty();
        }
    }

    @Override
    public void onSuccess(SunstrokeMainBean bean) {
        // Code 0 means data, -1 means no data for this city; a null bean or any other code is
        // shown as a server error.
        if (bean != null && bean.getCode() == 0) {
            // A reply for a locked tab is dropped when the user is not VIP, so no UI state changes
            // and the no-VIP view stays.
            if (type != 0 && !processPrefer.isVip()) {
                return;
            }
            setStatusLayout(MULT_SIZE.WRAP_CONTENT, MULT_STATUS.SHOW_CONTENT);
            // Action 0 is share and 1 is subscribe, in the order initView added them; both
            // reappear once data is shown.
            if (titleBar != null && titleBar.getActionCount() > 0 ) {
                titleBar.showAction(0);
                titleBar.showAction(1);
            }
            if (bean.gradeRelation != null && bean.gradeRelation.size() > 0) {
                // Entries are keyed by grade: a repeated grade overwrites the earlier entry, and
                // grades absent from this response keep their previous values.
                for (int i = 0; i < bean.gradeRelation.size(); i++) {
                    SunstrokeMainBean.gradeRelation relation = bean.gradeRelation.get(i);
                    sGradeRelationDesMap.put(relation.grade, relation);
                }
            }
            // 请求成功后数据处理
            SunStrokeHelper.imageUrl = bean.imageUrl;
            draft = bean.draft;
            // 设置四个模块的指数，显示对应的图片
            setLevelCovers(bean.adult, bean.seniorchild, bean.outdoor, bean.pet);
            // Picks the fragment for the tab that is current when the reply arrives.
            SunStrokeTabFragment fragment = (SunStrokeTabFragment) fragments.get(type);
            // 数据填充
            fragment.updateData(bean);
            // 记录趋势和报告区域的位置
            locateTrendAndReport(fragment);
            // 设置运营位数据
            requestOperationEvent();
        } else if (bean != null && bean.getCode() == -1) {
            if (titleBar != null && titleBar.getActionCount() > 0) {
                titleBar.hideAction(0);
                titleBar.hideAction(1);
            }
            // Same half-screen empty state that loadCityData shows for city id 0, with both
            // actions hidden.
            LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
            statusParams.height = DeviceTool.getScreenHeight() / 2;
            statusLayout.setLayoutParams(statusParams);
            statusLayout.showStatusMode(R.drawable.view_icon_empty, getString(R.string.city_no_date), "", 1);
        } else {
            setStatusLayout(MULT_SIZE.HALF, MULT_STATUS.SERVER_ERROR);
        }
    }

    /**
     * 设置四个元素的蒙层图片
     */
    private void setLevelCovers(int adultLevel, int seniorChildLevel, int outdoorLevel, int petLevel) {
        // Tab order is fixed: 0 adult, 1 senior and child, 2 outdoor, 3 pet; each level is turned
        // into a cover background by SunStrokeHelper.getLevelCover.
        SunStrokeMainActivity.adultLevel = adultLevel;
        SunStrokeMainActivity.seniorChildLevel = seniorChildLevel;
        SunStrokeMainActivity.outdoorLevel = outdoorLevel;
        SunStrokeMainActivity.petLevel = petLevel;
        tabLayout.getTabAt(0).getCustomView().findViewById(R.id.img_title).setBackgroundResource(SunStrokeHelper.getLevelCover(adultLevel));
        tabLayout.getTabAt(1).getCustomView().findViewById(R.id.img_title).setBackgroundResource(SunStrokeHelper.getLevelCover(seniorChildLevel));
        tabLayout.getTabAt(2).getCustomView().findViewById(R.id.img_title).setBackgroundResource(SunStrokeHelper.getLevelCover(outdoorLevel));
        tabLayout.getTabAt(3).getCustomView().findViewById(R.id.img_title).setBackgroundResource(SunStrokeHelper.getLevelCover(petLevel));
    }

    @Override
    public void onFail() {
        // A failed main request shows the same half-screen server error as an unexpected code.
        setStatusLayout(MULT_SIZE.HALF, MULT_STATUS.SERVER_ERROR);
    }

    @Override
    public void onGetSubscribesSuccess(SunstrokeSubscribeBean bean) {
        // A non-empty subscription list opens the list screen with the bean attached; an empty one
        // goes straight to the subscribe screen.
        if (bean.mSubInfoList != null && bean.mSubInfoList.size() > 0) {
            Intent intent = new Intent(this, SubscribeListActivity.class);
            intent.putExtra("SunstrokeSubscribeBean", bean);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, SunstrokeSubscribeActivity.class));
        }

    }

    /**
     * 获取资讯数据失败
     */
    @Override
    public void getArticleFail() {
        // 获取资讯失败，隐藏精彩资讯的数据
        feedNewsLayout.setVisibility(View.GONE);
    }

    @Override
    public void getArticleSuccess(SunstrokeArticleBean bean) {
        // A null bean or a non-zero code changes nothing, so the feed keeps what it shows.
        if (bean != null && bean.getCode() == 0) {
            // 如果返回的数据 code 值为 0
            if (bean.article_list != null && bean.article_list.size() > 0) {
                // 获取返回数据中的 Feeds 数据
                pageNumber++;
                // 如果之前资讯隐藏着，此时有数据，显示出来
                if (feedNewsLayout.getVisibility() != View.VISIBLE) {
                    feedNewsLayout.setVisibility(View.VISIBLE);
                }
                // Pages accumulate in articles; the adapter is created on the first non-empty
                // page, and later pages hand it the full list with a full refresh.
                articles.addAll(bean.article_list);
                if (articleAdapter == null) {
                    articleAdapter = new SunstrokeArticleAdapter(articles, this);
                    articleRecycler.setAdapter(articleAdapter);
                } else {
                    articleAdapter.setArticles(articles);
                    articleAdapter.notifyDataSetChanged();
                }
            } else {
                // 没有新的 Feeds 数据需要显示
                if (articleAdapter != null) {
                    // An empty page only changes the footer; pageNumber stays, so reaching the
                    // bottom again repeats the same request while pageNumber is below 3.
                    articleAdapter.updateFooter(getString(R.string.no_more_news));
                }
            }
        }
    }

    @Override
    public void getCitysFail() {
        setOtherAreaEnabled(false);
    }

    @Override
    public void getCitysSuccess(LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>> mLinkedCityMap) {
        // The parameter hides the static field; the static map is replaced only for a non-empty
        // result, otherwise the old map stays and the picker entry is dimmed.
        if (mLinkedCityMap != null && !mLinkedCityMap.isEmpty()) {
            setOtherAreaEnabled(true);
            // 接口返回城市数据
            SunStrokeMainActivity.mLinkedCityMap = mLinkedCityMap;
        } else {
            setOtherAreaEnabled(false);
        }
    }

    /**
     * 是否可以选择其他城市
     */
    private void setOtherAreaEnabled(boolean isShow) {
        // The disabled state dims label and arrow to 40% and makes the label unclickable, so
        // onClick cannot open the picker.
        if (isShow) {
            otherAreaView.setAlpha(1);
            otherAreaView.setClickable(true);
            arrowIcon.setAlpha(1);
        } else {
            otherAreaView.setAlpha(0.4f);
            otherAreaView.setClickable(false);
            arrowIcon.setAlpha(0.4f);
        }
    }

    @Override
    public void onSuccess(ShareChannelType type) {
        // Value 1 marks a finished share; shareScreenshot logs the click itself with 0.
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_SHARE_CLICK, "1");
    }

    @Override
    public void onCancel(ShareChannelType type) {

    }

    @Override
    public void onError(ShareChannelType type) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunstroke_main);
        pageStartTime = System.currentTimeMillis();
        // type is static and may still hold a previous instance's tab, so it is reset before any
        // view or load uses it.
        type = 0;
        // initTabSize must run before initView, which sizes the tab views from it, and initView
        // before initData, which uses the tab layout, title and location views.
        initTabSize();
        initView();
        initData();
    }

    private void initData() {
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TAB_DETAIL_SHOW, "0");
        sunstrokePrefer = new SunstrokePrefer(AppDelegate.getAppContext());
        // Fragments, presenters and the article list are created before any load call further down
        // needs them.
        fragments = new SparseArray<>();
        fragments.put(0, firstTabFragment);
        fragments.put(1, secondTabFragment);
        fragments.put(2, thirdTabFragment);
        fragments.put(3, fourthTabFragment);
        sGradeRelationDesMap = new SparseArray<>();
        mainPresenter = new SunstrokeMainPresenter(this);
        citysPresenter = new CitysPresenter(this);
        articles = new ArrayList<>();
        Intent intent = getIntent();
        int cityId = intent.getIntExtra("cityId", 0);// 传入的城市id，为0时使用当前城市
        String source = intent.getStringExtra("source");
        String cityName = intent.getStringExtra("cityName");
        String from = intent.getStringExtra("from");//是否是推送进入
        String typeExtra = intent.getStringExtra("type");
            // A push launch trusts the intent's city id and name and skips the area lookup; other
            // launches log the source and resolve an area.
            if (TextUtils.equals(from, "push")){
                mCityId = cityId;
                setMainTitle(cityName);
                EventManager.getInstance().onEvent(EVENT_TAG.HOT1_DETAIL_SHOW, "push");
            }else {
                EventManager.getInstance().onEvent(EVENT_TAG.HOT1_DETAIL_SHOW, source);
                AreaInfo areaInfo = null;
                AreaInfo locationArea = MJAreaManager.getLocationArea();
                AreaInfo defaultArea = MJAreaManager.getCurrentArea();
                try {
                    // These sources use the current area; every other source, null included,
                    // prefers the location area and falls back to the current one.
                    if (TextUtils.equals("homepage_top", source) || TextUtils.equals("homepage_horn", source) || TextUtils.equals("weather_card", source) ||
                            TextUtils.equals("live_index", source) || TextUtils.equals("everyday_detail_banner", source)) {
                        if (defaultArea == null) {
                            areaInfo = null;
                        } else {
                            areaInfo = defaultArea;
                        }
                    } else {
                        areaInfo = locationArea != null ? locationArea : defaultArea;
                    }
                } catch (Exception e) {
                    MJLogger.e("SunStrokeMainActivity",e);
                }

                // An intent city id other than 0 wins over the area's id, and a non-empty intent
                // name wins over the area's name; with no area, mCityId and the title are not set
                // here.
                if (areaInfo != null) {
                    if (cityId != 0) {
                        mCityId = cityId;
                    } else {
                        mCityId = areaInfo.cityId;
                    }
                    if (!TextUtils.isEmpty(cityName)) {
                        setMainTitle(cityName);
                    } else {
                        setMainTitle(areaInfo.cityName);
                    }
                    if (areaInfo.isLocation) {
                        locationIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        // A type extra picks the starting tab; Integer.valueOf throws NumberFormatException on
        // non-numeric text. Both branches select and load the tab with the same calls.
        if (!TextUtils.isEmpty(typeExtra)) {
            type = Integer.valueOf(typeExtra);
            updateTab(tabLayout.getTabAt(type), true);
            loadTabData(mCityId, type);
        } else {
            updateTab(tabLayout.getTabAt(type), true);
            loadTabData(mCityId, type);
        }
        // 开始请求城市列表
        citysPresenter.requestCitys();
        // 开始请求 Feed 流
        mainPresenter.loadArticle(pageNumber);
    }

    private void requestOperationEvent() {
        // Uses the current area from the area manager, not mCityId, so the banner follows that
        // area even after another city is picked; with no area the banner is cleared.
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        // The fragment is captured now, so the answer lands on the tab that was current when the
        // request started.
        SunStrokeTabFragment fragment = (SunStrokeTabFragment) fragments.get(type);
        if(areaInfo == null){
            fragment.updateBanner(null);
            return;
        }

        OperationEventManager.getInstance().requestEvents(areaInfo, OperationEventPage.P_SUNSTROKE_MAIN.getPageStr(), new OperationEventUpdateListener() {
            @Override
            public void onSuccess() {
                OperationEvent operationEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_SUNSTROKE_MAIN, OperationEventRegion.R_SUNSTROKE_BANNER));
                // An event without a picture path counts as no banner.
                if(operationEvent == null || TextUtils.isEmpty(operationEvent.picturePath)){
                    fragment.updateBanner(null);
                }else {
                    fragment.updateBanner(operationEvent);
                }
            }

            @Override
            public void onFailed() {
                fragment.updateBanner(null);
                MJLogger.info("SunStrokeMainActivity","sunstroke main requestOPEvent fail");
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        areaLayout = findViewById(R.id.area_layout);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.setOnRetryClickListener(retryClickListener);
        titleBar = findViewById(R.id.sunstroke_title_bar);
        titleBar.setTitleText(R.string.sunstroke_forecast);
        // Added first, so this share icon is action 0, the one other code hides and shows.
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View view) {
                shareScreenshot();
            }
        });
        // Action 1: non-VIP users go to the subscription list with request code 2, and
        // onActivityResult reloads once they are VIP; VIP users fetch their subscriptions,
        // answered by onGetSubscribesSuccess.
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.sunstroke_subscribe_icon) {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().onEvent(EVENT_TAG.HOT1_VIP_CLICK, "0");
                if (!processPrefer.isVip()) {
                    Intent intent = new Intent(SunStrokeMainActivity.this, SubscribeListActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    mainPresenter.loadSubscribes();
                }
            }
        });
        mainTitleView = findViewById(R.id.sunstroke_main_title);
        articleRecycler = findViewById(R.id.article_recycler);
        articleRecycler.setHasFixedSize(true);
        // 禁用 Feed 流的嵌套滚动
        articleRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(AppDelegate.getAppContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        articleRecycler.setLayoutManager(manager);
        feedLineView = findViewById(R.id.feed_line);
        locationIcon = findViewById(R.id.iv_location_icon);
        scrollMonitor = findViewById(R.id.main_scroll);
        // onScrollStopped reports each area once per appearance: a flag is set when the area is
        // seen and cleared when it leaves the visible range, so scrolling away and back reports it
        // again.
        scrollMonitor.setOnScrollListener(new ScrollViewMonitor.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                // 滚动停止，来进行监听
                // 判断趋势区域是否展示
                if (trendLineView != null && trendLineView.getVisibility() == View.VISIBLE) {
                    // 获取趋势区域在窗口中的坐标，减去标题栏高度
                    trendLineView.getLocationInWindow(trendLocation);
                    // Example: trend line at window y 900 with a 216 px header gives 684; with an
                    // 1800 px scroll view and a 120 px threshold it is reported, then
                    // hotLevelShown blocks repeats until the offset leaves 0..1800.
                    trendOffset = trendLocation[1] - titleBarTotalHeight;
                    if (trendOffset >= 0 && trendOffset <= scrollMonitor.getHeight()) {
                        // 未上报并且距顶部超过阈值则上报
                        if (trendOffset > scrollThreshold && !hotLevelShown) {
                            hotLevelShown = true;
                            EventManager.getInstance().notifyEvent(EVENT_TAG.HOT1_HOTLEVEL_SHOW);
                        }
                    } else {
                        hotLevelShown = false;
                    }
                }
                // 反馈区域出现，才能进行逻辑处理
                if (feedLineView != null && feedLineView.getVisibility() == View.VISIBLE) {
                    feedLineView.getLocationInWindow(feedLocation);
                    reportOffset = feedLocation[1] - titleBarTotalHeight;
                    if (reportOffset >= 0 && reportOffset <= scrollMonitor.getHeight()) {
                        // 此时 report item 必须显示才能上报
                        if (reportItemView != null && reportOffset > reportItemView.getHeight() && !reportShown) {
                            reportShown = true;
                            EventManager.getInstance().notifyEvent(EVENT_TAG.HOT1_REPORT_SHOW);
                        }
                    } else {
                        reportShown = false;
                    }
                }
                // 准备上报小科普
                if (feedNewsLayout.getVisibility() == View.VISIBLE) {
                    feedNewsLayout.getLocationInWindow(micropediaLocation);
                    micropediaOffset = micropediaLocation[1] - titleBarTotalHeight;
                    // Example with an 1800 px scroll view: offset 1900 resets the flag, offset 500
                    // is under 600 and reports once; offsets from 600 to 1800 leave the flag as it
                    // is.
                    if (micropediaOffset > scrollMonitor.getHeight()) {
                        micropediaShown = false;
                    } else if (micropediaOffset < scrollMonitor.getHeight() / 3 && !micropediaShown) {
                        // 进入显示区域的上 1/3 时上报
                        micropediaShown = true;
                        EventManager.getInstance().notifyEvent(EVENT_TAG.HOT1_MICROPEDIA_SHOW);
                    }
                }
            }

            @Override
            public void onScroll(int scrollY) {
                View contentView = scrollMonitor.getChildAt(0);
                // 滑动到底部加载更多
                if (scrollMonitor.getHeight() + scrollY == contentView.getHeight()) {
                    if (pageNumber < 3) {
                        mainPresenter.loadArticle(pageNumber);
                    } else {
                        if (articleAdapter != null) {
                            articleAdapter.updateFooter(getString(R.string.no_more_news));
                        }
                    }
                }
            }
        });
        scrollMonitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger lift the monitor starts checking for the end of the fling, which later
                // fires onScrollStopped; returning false leaves the touch to the scroll view
                // itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    view.performClick();
                    scrollMonitor.startScrollStopCheck();
                }
                return false;
            }
        });
        feedNewsLayout = findViewById(R.id.feednews_layout);
        otherAreaView = findViewById(R.id.main_other_area);
        otherAreaView.setOnClickListener(this);
        arrowIcon = findViewById(R.id.blue_arrow_right);
        shareTopLayout = findViewById(R.id.share_top);
        tabLayout = findViewById(R.id.tl_tab);
        ViewGroup.LayoutParams tabLayoutParams = tabLayout.getLayoutParams();
        // Leaves room for a selected tab at 1.1 times the height plus 15dp. Example: tab height
        // 252 px and 15dp as 45 px give (int)(277.2 + 45) = 322.
        tabLayoutParams.height = (int) (tabItemHeight * 1.1f + DeviceTool.dpToPx(15));
        viewPager = findViewById(R.id.vp_pager);
        // A limit of 3 with four pages keeps all fragments attached, so the fixed instances stay
        // usable for updates and snapshots.
        viewPager.setOffscreenPageLimit(3);
        // Returns the fixed instances by position; any position above 2 gives the fourth.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return firstTabFragment;
                } else if (position == 1) {
                    return secondTabFragment;
                } else if (position == 2) {
                    return thirdTabFragment;
                } else {
                    return fourthTabFragment;
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        // Each tab is a custom view with an image and a cover of the base size; the image comes
        // from SunStrokeHelper.getTabImage by index.
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_tab, tabLayout, false);
            ImageView imageView = view.findViewById(R.id.img_title);
            View tabCover = view.findViewById(R.id.view_cover);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = tabItemHeight;
            params.width = tabItemWidth;
            ViewGroup.LayoutParams coverParams = tabCover.getLayoutParams();
            coverParams.height = tabItemHeight;
            coverParams.width = tabItemWidth;
            // The last tab gets 16dp of trailing padding against 4dp on the leading side.
            if (i == 3)
                view.setPadding(DeviceTool.dpToPx(4), 0, DeviceTool.dpToPx(16), 0);
            imageView.setImageDrawable(ContextCompat.getDrawable(AppDelegate.getAppContext(), SunStrokeHelper.getTabImage(i)));
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }

        // Selection stores the new index in type before updateTab runs and then loads that tab;
        // unselect and reselect only resize the tab view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTab(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTab(tab, false);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                type = tab.getPosition();
                updateTab(tab, true);
                loadTabData(mCityId, type);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the tab indicator in step while the pager is swiped.
                tabLayout.setScrollPosition(position, positionOffset, true);
            }
        });
    }

    /**
     * 设置 tab 上的条目信息
     */
    private void updateTab(TabLayout.Tab tab, boolean isSelect) {
        // Timing, the tab-show event and the pager position use the static type, not the tab
        // passed in; only the cover and sizes below follow the tab argument, which is why
        // onTabSelected sets type first.
        recordTabSwitch(type);
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TAB_DETAIL_SHOW, type + "");
        viewPager.setCurrentItem(type);
        if (tab.getCustomView() != null) {
            View tabCover = tab.getCustomView().findViewById(R.id.view_cover);
            View imgTitle = tab.getCustomView().findViewById(R.id.img_title);
            if (tabCover != null && imgTitle != null){
                ViewGroup.LayoutParams params = tabCover.getLayoutParams();
                ViewGroup.LayoutParams titleParams = imgTitle.getLayoutParams();
                if (params != null && titleParams != null) {
                    // Selected tabs grow by 1.1, so 304 x 252 becomes 334 x 277, and their cover
                    // is hidden; unselected tabs return to base size with the cover shown.
                    if (isSelect) {
                        params.width = (int) (tabItemWidth * 1.1f);
                        params.height = (int) (tabItemHeight * 1.1f);
                        titleParams.width = (int) (tabItemWidth * 1.1f);
                        titleParams.height = (int) (tabItemHeight * 1.1f);
                    } else {
                        params.width = tabItemWidth;
                        params.height = tabItemHeight;
                        titleParams.width = tabItemWidth;
                        titleParams.height = tabItemHeight;
                    }
                }
            }
            if (tabCover != null) {
                tabCover.setVisibility(isSelect ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 设置 tab 的高度和宽度
     */
    private void initTabSize() {
        // About 3.1 tab widths fill the screen width less 45dp. Example: width 1080 px with 45dp
        // as 135 px gives (int)(945 / 3.1) = 304, and height (int)(304 * 0.8301887) = 252.
        int itemWidth = (int) ((DeviceTool.getScreenWidth() - DeviceTool.dpToPx(45)) / 3.1f);
        tabItemWidth = itemWidth;
        tabItemHeight = (int) (tabItemWidth * 0.8301887f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity reloads the current tab when the VIP flag is set, which unlocks
        // tabs other than 0 after subscribing.
        if (processPrefer.isVip()) {
            loadTabData(mCityId, type);
        }
    }

    /**
     * 获取不同 tab 对应下的数据
     */
    private void loadTabData(long cityId, int type) {
        // Offline hides tabs, area row and feed and shows the half-screen no-network view with
        // retry. Online, tab 0 always loads; other tabs load only for VIP users, else the fragment
        // shows its no-VIP view and share is hidden.
        if (DeviceTool.isConnected()) {
            tabLayout.setVisibility(View.VISIBLE);
            areaLayout.setVisibility(View.VISIBLE);
            // 如果该类型不是 0 并且此时没有订阅，则不取数据
            if (type == 0 || processPrefer.isVip()) {
                statusLayout.showLoadingView();
                loadCityData(cityId, type);
            } else {
                setStatusLayout(MULT_SIZE.WRAP_CONTENT, MULT_STATUS.SHOW_CONTENT);
                SunStrokeTabFragment fragment = (SunStrokeTabFragment) fragments.get(type);
                fragment.showNoVipView();
                titleBar.hideAction(0);
            }
        } else {
            tabLayout.setVisibility(View.INVISIBLE);
            areaLayout.setVisibility(View.INVISIBLE);
            feedNewsLayout.setVisibility(View.GONE);
            setStatusLayout(MULT_SIZE.HALF, MULT_STATUS.NO_NET);
        }
    }

    /**
     * 请求一级页面下数据
     */
    private void loadCityData(long cityId, int type) {
        // City id 0 means no city was resolved, so no request is made and the half-screen empty
        // state shows with share hidden.
        if (cityId != 0) {
            mainPresenter.loadMain(cityId, type);
        } else {
            titleBar.hideAction(0);
            LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
            statusParams.height = DeviceTool.getScreenHeight() / 2;
            statusLayout.setLayoutParams(statusParams);
            statusLayout.showStatusMode(R.drawable.view_icon_empty, getString(R.string.city_no_date), "", 1);
        }
    }

    /**
     * 记录 fragment 中趋势区域和报告区域的 View，用于曝光统计
     *
     */
    private void locateTrendAndReport(SunStrokeTabFragment mSunStrokeTabFragment) {
        // 标题栏和状态栏高度总和
        titleBarTotalHeight = titleBar.getTitleBarHeight() + titleBar.getStatusBarHeight();
        RecyclerView recyclerView = mSunStrokeTabFragment.getRecyclerView();
        // Rows are read after a post so the list has laid them out; nothing is located when the
        // list is missing or has no children yet.
        if (recyclerView != null && recyclerView.getChildCount() >= 1) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // 第三个条目中包含趋势线
                    View view = recyclerView.getChildAt(2);
                    // Row 2 holds the trend line; if it already sits within the scroll height plus
                    // 10dp it is reported at once and marked shown.
                    if (view != null) {
                        trendLineView = view.findViewById(R.id.trend_line);
                        trendLineView.getLocationInWindow(trendLocation);
                        trendOffset = trendLocation[1] - titleBarTotalHeight;
                        // 趋势区域在首屏内时直接上报
                        if (trendOffset < (scrollMonitor.getHeight() + DeviceTool.dpToPx(10))) {
                            hotLevelShown = true;
                            EventManager.getInstance().notifyEvent(EVENT_TAG.HOT1_HOTLEVEL_SHOW);
                        }
                    }
                    // Row 3 is the report item whose height onScrollStopped uses as the minimum
                    // report offset; getChildAt gives null when the list has fewer rows.
                    reportItemView = recyclerView.getChildAt(3);
                }
            });
        }
    }


    /**
     * Views and reused coordinate buffers for the exposure checks in onScrollStopped; the views
     * are found in locateTrendAndReport and initView.
     */
    private View trendLineView;
    private View feedLineView;
    private View reportItemView;
    private int[] trendLocation = new int[2];
    private int[] feedLocation = new int[2];
    private int[] micropediaLocation = new int[2];
    private ImageView locationIcon;

    /**
     * 设置主标题
     */
    public void setMainTitle(String cityName) {
        // Stores mCityId along with the name, so callers must set mCityId first, as updateCity and
        // initData do.
        sunstrokePrefer.setCurrentCityId(mCityId);
        sunstrokePrefer.setCurrentCityName(cityName);
        mainTitleView.setText(cityName);
    }

    /**
     * 切换城市，更新城市id和标题
     */
    private void updateCity(LocalCityDBHelper.CityInfo cityInfo) {
        // A null city or an empty name leaves the city and title unchanged.
        if (cityInfo != null && !TextUtils.isEmpty(cityInfo.cityName)) {
            // The location icon is hidden only when a different, non-zero city is chosen.
            if (cityInfo.cityId != 0 && mCityId != cityInfo.cityId) {
                // 所选城市不是当前城市时，隐藏定位图标
                locationIcon.setVisibility(View.GONE);
            }
            mCityId = cityInfo.cityId;
            String subColumn = "";
            //省份与城市同名时只显示城市名
            if (TextUtils.equals(cityInfo.remark, cityInfo.cityName)) {
                subColumn = cityInfo.cityName + "市";
            } else {
                subColumn = cityInfo.remark + " " + cityInfo.cityName + "市";
            }
            setMainTitle(subColumn.trim());
        }
    }

    @Override
    public void changeCity(LocalCityDBHelper.CityInfo cityInfo) {
        // 点击其他城市的回调，重新请求数据
        updateCity(cityInfo);
        // The title and mCityId change first; the data request is then skipped for locked tabs
        // without VIP, and offline only a toast shows.
        if (type != 0 && !processPrefer.isVip()) {
            MJLogger.info("SunStrokeMainActivity", "no vip no request");
            return;
        }
        if (DeviceTool.isConnected()) {
            loadCityData(cityInfo.cityId, type);
        } else {
            ToastTool.showToast(R.string.no_network);
        }
    }

    /**
     * app进入后台同步自埋点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventSyncClientID(AppIntoBackground event) {
        // Totals are cumulative and never reset, so each background report and the final one in
        // onDestroy send all time so far in whole seconds: 95500 ms is sent as 95.
        if (event != null && event.inBackground) {
            // 保存当前 type 的停留时间
            accumulateStayTime(type);

            EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "0", stayTime0 / 1000);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "1", stayTime1 / 1000);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "2", stayTime2 / 1000);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "3", stayTime3 / 1000);
        }
    }

    /**
     * 记录切换的 type
     */
    private void recordTabSwitch(int newTab) {
        // Only a real change counts: the time since pageStartTime goes to the tab being left and
        // the timer restarts. Example: start 10000, now 25000, leaving tab 0 adds 15000 to
        // stayTime0.
        long currentTime = System.currentTimeMillis();
        if (currentTab != newTab) {
            if (currentTab == 0) {
                stayTime0 += currentTime - pageStartTime;
            } else if (currentTab == 1) {
                stayTime1 += currentTime - pageStartTime;
            } else if (currentTab == 2) {
                stayTime2 += currentTime - pageStartTime;
            } else {
                stayTime3 += currentTime - pageStartTime;
            }
            currentTab = newTab;
            pageStartTime = System.currentTimeMillis();
        }
    }

    private void accumulateStayTime(int currentTab) {
        // Flushes the time since pageStartTime into a stay total and restarts the timer at the
        // same instant, so a later flush or tab switch counts only new time.
        long currentTime = System.currentTimeMillis();
        if (currentTab == 0) {
            stayTime0 += currentTime - pageStartTime;
        } else {
            if (this.currentTab == 1) {
                stayTime1 += currentTime - pageStartTime;
            } else if (this.currentTab == 2) {
                stayTime2 += currentTime - pageStartTime;
            } else {
                stayTime3 += currentTime - pageStartTime;
            }
        }
        pageStartTime = currentTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushes and reports the final stay totals, resets the feed page and drops the shared
        // city map; onClick handles the null map by requesting the list again.
        accumulateStayTime(type);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "0", stayTime0 / 1000);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "1", stayTime1 / 1000);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "2", stayTime2 / 1000);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_TIME_OF_STAY, "3", stayTime3 / 1000);
        pageNumber = 1;
        if (mLinkedCityMap != null) {
            mLinkedCityMap.clear();
            mLinkedCityMap = null;
        }
    }

    private void shareScreenshot() {
        if (!Utils.canClick()){
            return;
        }
        // Logs the share click with 0; onSuccess logs a finished share with 1.
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_SHARE_CLICK, "0");
        try {
        SunStrokeTabFragment fragment = (SunStrokeTabFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        // The city picker label and arrow are hidden during capture so they stay out of the image;
        // the finally block shows them again on every path.
        otherAreaView.setVisibility(View.INVISIBLE);
        arrowIcon.setVisibility(View.INVISIBLE);
        Bitmap top = ShareImageManager.createViewBitmap(shareTopLayout, shareTopLayout.getWidth(), shareTopLayout.getHeight(), true);
        Bitmap tab = fragment.getContentBitmap();
        // The image starts with a white band as tall as status plus title bar, holding the
        // centered title text drawn half a title bar height above the band's bottom.
        int dprotection = titleBarTotalHeight;
        // Example: band 216, header 1080 x 300 and tab content 1080 x 4000 give a 1080 x 4516
        // RGB_565 bitmap; the width follows the header snapshot.
        Bitmap share = Bitmap.createBitmap(top.getWidth(), dprotection + top.getHeight() + tab.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(share);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawColor(Color.WHITE);

        paint.setColor(DeviceTool.getColorById(R.color.setting_titiebar_color));
        paint.setTextSize(DeviceTool.dpToPx(16));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(DeviceTool.getStringById(R.string.sunstroke_forecast), shareTopLayout.getWidth() / 2, dprotection - titleBar.getTitleBarHeight() / 2, paint);

        canvas.drawBitmap(top, 0, dprotection, paint);
        canvas.drawBitmap(tab, 0, dprotection + top.getHeight(), paint);

        // Both source bitmaps are recycled once drawn; only the combined bitmap is kept for
        // saving.
        top.recycle();
        tab.recycle();

        MJThirdShareManager shareManager = new MJThirdShareManager(this, this);
        final String sharePath = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath() + File.separator + "SunStroke.png";
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("中暑预报", "中暑预报");
        builder.localImagePath(sharePath);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.QQ, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WB, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        builder.removeShareType(ShareChannelType.MESSAGE);
        ShareContentConfig config = builder.build();
        // The share flow starts before the file exists; the IO task writes the PNG and reports the
        // result through prepareSuccess.
        shareManager.doShare(ShareFromType.SunStroke, config, true);
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                // A recycled bitmap cannot be written, so the share is told preparation failed.
                if (share.isRecycled()) {
                    shareManager.prepareSuccess(false);
                    return;
                }
                ShareImageControl control = new ShareImageControl(share, R.color.white, null, true, sharePath);
                boolean saved = ShareImageManager.saveShareImage(SunStrokeMainActivity.this, control);
                shareManager.prepareSuccess(saved);
            }
        }, ThreadType.IO_THREAD);
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught as well because the combined bitmap can be very tall; the
            // user gets a failure toast.
            MJLogger.e("SunStrokeMainActivity",e);
            Toast.makeText(this, R.string.share_content_failed, Toast.LENGTH_SHORT).show();
        } finally {
            otherAreaView.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        // In this class only otherAreaView registers this listener.
        if (view.getId() == R.id.main_other_area) {
            EventManager.getInstance().notifyEvent(EVENT_TAG.HOT1_CITY_CLICK);
            // 城市列表为空时重新请求
            if (mLinkedCityMap != null && !mLinkedCityMap.isEmpty()) {
                citysPresenter.showCityPicker(this, mLinkedCityMap);
            } else {
                citysPresenter.requestCitys();
            }
        }
    }

    @Override
    public void onGetSubscribesFail() {

    }
}
