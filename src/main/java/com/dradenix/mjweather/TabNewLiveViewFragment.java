/*
 * Shows a two-column staggered feed for the live-view home page, filled first from a cached JSON
 * copy and then from a network request whose result is merged with LiveAdPresenter's banner,
 * module and city ads before LiveAdapter binds it. The visible flag, set by onShow and onHide,
 * gates onPause/onResume so page-duration statistics and hourly reloads run only while the tab is
 * shown. Bus events for channel change, connectivity, login and logout trigger reloads, and the
 * loading flag lets only one request run at a time. The fragment also fades a go-to-top button in
 * and out with scrolling, shows a timed photo-send tip after an album check, and presents a
 * blocking ad dialog that animates into a draggable float icon when closed.
 */
package com.dradenix.mjweather;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.camera.PhotoFragmentActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.snsforum.LiveHomeRequest;
import com.dradenix.http.snsforum.entity.City;
import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.LiveAdPresenter;
import com.dradenix.mjad.tab.BlockingViewCreater;
import com.dradenix.mjad.tab.control.BlockingControl;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.mjad.tab.db.BlockingDbManager;
import com.dradenix.mjad.view.DragFloatButton;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.newliveview.base.view.WaterFallItemDecoration;
import com.dradenix.newliveview.category.NearLiveActivity;
import com.dradenix.newliveview.channel.ChannelChangeEvent;
import com.dradenix.newliveview.channel.ChannelMangerActivity;
import com.dradenix.newliveview.channel.ShowChannelSelectTipEvent;
import com.dradenix.newliveview.home.adapter.LiveAdapter;
import com.dradenix.newliveview.home.presenter.CheckAlbumPresenter;
import com.dradenix.newliveview.home.presenter.NearLivePresenter;
import com.dradenix.newliveview.home.presenter.SendPictureTipPresenter;
import com.dradenix.newliveview.home.presenter.WordMomentPresenter;
import com.dradenix.newliveview.home.view.HomeTitleMessageLayout;
import com.dradenix.newliveview.search.ui.SearchActivity;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.redleaves.event.ConnectivityChangeEvent;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.user.message.MsgDetailActivity;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.garvenia.area.AreaManageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabNewLiveViewFragment extends TabFragment implements View.OnClickListener,
        LiveAdPresenter.ILiveAdBackAfaterFeed {

    /**
     * Pull-to-refresh container; onComplete is called on both the render and failure paths so the
     * spinner always stops.
     */
    private SwipeRefreshLayout refreshLayout;
    private MJMultipleStatusLayout statusLayout;
    private LiveAdPresenter adPresenter;
    private RecyclerView recyclerView;
    private ImageView takePhotoButton;
    /**
     * True between onShow and onHide; lifecycle callbacks, the photo tip and the guide all check
     * it so they act only while this tab is on screen.
     */
    private boolean visible;
    /**
     * Set after the first successful network response; after that a late cache read is not allowed
     * to replace the fresh data.
     */
    private boolean loaded;
    /**
     * Guards requestHomePage against overlapping requests; cleared on success and failure, and
     * forcibly by channelChange after it cancels the request.
     */
    private boolean loading;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Makes the selector-entrance event fire only once per fragment instance.
     */
    private boolean selectorEntranceShown;
    /**
     * Running sum of vertical scroll deltas, so it estimates the distance from the top;
     * scrollToTop resets it after jumping.
     */
    private int scrollOffset;
    private View rootView;
    private MJTitleBar titleBar;
    private View titleView;
    private HomeTitleMessageLayout titleMessageLayout;
    private DragFloatButton dragFloatButton;
    /**
     * Start of the current visible period in ms; 0 means no period is being timed.
     */
    private long pageStartTime;
    private boolean pictureTipShown;
    /**
     * Kept so channelChange can cancel a request still in flight.
     */
    private LiveHomeRequest homeRequest;

    /**
     * Called after checkAlbumPresenter.loadImages; the tip is inflated only if the album has a
     * photo, the tip was not yet shown by this instance and the page is visible, and message 100
     * is posted so FastScrollHandler hides it after 5000 ms.
     */
    private CheckAlbumPresenter.CheckAlbumPresenterCallback checkAlbumCallback = new CheckAlbumPresenter.CheckAlbumPresenterCallback() {
        @Override
        public void onCheckResult(boolean hasPhoto) {
            if (hasPhoto && !pictureTipShown && visible) {
                final ViewStub vs = (ViewStub) rootView.findViewById(R.id.vs_send_picture_tip);
                sendPictureTipPresenter.inflateTip(vs);
                handler.sendEmptyMessageDelayed(100, 5000);
                pictureTipShown = true;
                sendPictureTipPresenter.saveShownTime();
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PHOTOTIPS_SHOW);
            }
        }
    };
    private LiveAdapter adapter;
    private WordMomentPresenter wordMomentPresenter;
    /**
     * Bridges WordMomentPresenter to the adapter; login uses request code 101, which
     * onActivityResult answers with a success event when the user ends up logged in.
     */
    private WordMomentPresenter.WordMomentCallBack wordMomentCallback = new WordMomentPresenter.WordMomentCallBack() {
        @Override
        public void notifyItemRange(int start, int end) {
            adapter.notifyItemRangeChanged(start, end);
        }

        @Override
        public void onLoginRequired() {
            AccountProvider.getInstance().startLoginActivityForResultFromFragment(TabNewLiveViewFragment.this, 101);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");
        }

        @Override
        public int getTotalCount() {
            return adapter.getItemCount();
        }
    };
    /**
     * Bound in initViews; bindListeners and hideFastScrollButton assume it is non-null.
     */
    View fastScrollButton;
    /**
     * True while the fade-in runs, so scroll events do not restart it.
     */
    boolean fastScrollShowing;
    /**
     * True while the fade-out runs, so scroll events do not restart it.
     */
    boolean fastScrollHiding;
    /**
     * Makes the button VISIBLE at fade-in start, since it may be GONE and the fade begins from
     * alpha 0.
     */
    private final AnimatorListenerAdapter fastScrollShowListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            fastScrollShowing = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fastScrollShowing = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            fastScrollShowing = true;
            fastScrollButton.setVisibility(View.VISIBLE);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_WORLD_MOMENT_TOP);
        }
    };
    /**
     * Sets GONE only at the end of the fade-out; a cancelled fade leaves the button visible.
     */
    private final AnimatorListenerAdapter fastScrollHideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            fastScrollHiding = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fastScrollHiding = false;
            fastScrollButton.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            fastScrollHiding = true;
        }
    };
    /**
     * Delivers the delayed tip-hide message; created in onCreate.
     */
    private FastScrollHandler handler;
    private UserGuidePrefence guidePrefence;
    private NearLivePresenter nearLivePresenter;
    /**
     * Redraws every adapter item on any change, whatever startIndex is; login uses the same
     * request code 101 as the word-moment callback.
     */
    private NearLivePresenter.NearLiveCallBack nearLiveCallback = new NearLivePresenter.NearLiveCallBack() {
        @Override
        public void onDataChanged(int startIndex) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoginRequired() {
            AccountProvider.getInstance().startLoginActivityForResultFromFragment(TabNewLiveViewFragment.this, 101);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");
        }
    };
    /**
     * The dialog shown by showBlockingAd; dismissBlockingDialog cancels it.
     */
    private Dialog blockingDialog;
    private CheckAlbumPresenter checkAlbumPresenter;
    private SendPictureTipPresenter sendPictureTipPresenter;

    /**
     * Runs after onCreateView, so rootView exists; initViews must come before bindListeners, which
     * uses the views it binds, and initData comes last because it shows status views and starts
     * loading.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
        initData();
        //拦截标题栏的点击事件
        rootView.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Request codes: 300 comes from the city button set up in initViews, 400 from the message
     * action when logged out, and 101 from the presenter login callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the area manager returns OK, its result extras are forwarded to NearLiveActivity
        // and the weather for the current area is refreshed.
        if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), NearLiveActivity.class);
                if (data != null) {
                    intent.putExtras(data);
                }
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
                WeatherUpdater updater = new WeatherUpdater();
                updater.updateWeather(MJAreaManager.getCurrentArea(), null);
            }
        } else if (requestCode == 400) {
            //检查登录，如回调Ok则去消息界面
            if (AccountProvider.getInstance().isLoggedIn()) {
                Intent intent = new Intent(getContext(), MsgDetailActivity.class);
                intent.putExtra(MsgDetailActivity.MSG_TYPE, 3);
                startActivity(intent);
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "12");
            }
        } else if (requestCode == 101) {
            //检查登录部分
            if (AccountProvider.getInstance().isLoggedIn()) {
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "2");
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Utils.canClick debounces taps shared across the whole fragment.
        if (!Utils.canClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_fast_scroll:
                // The button is hidden at once, without a fade, because the list has just jumped
                // to the top.
                recyclerView.scrollToPosition(0);
                hideFastScrollButton();
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_WORLD_MOMENT_TOP_CLICK);
                break;
            case R.id.iv_take_photo:
                openCamera();
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_CAMERA_CLICK);
                break;
            default:
                break;
        }
    }

    /**
     * The adapter and presenters are built here, before any view exists, so initViews can attach
     * the adapter and the presenters are wired into it before the first bind.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guidePrefence = new UserGuidePrefence();
        handler = new FastScrollHandler(this);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // for the whole fragment lifetime.
        Bus.getInstance().register(this);
        adapter = new LiveAdapter(getActivity(), getChildFragmentManager());
        wordMomentPresenter = new WordMomentPresenter(getActivity(), wordMomentCallback);
        wordMomentPresenter.registerBus();
        adapter.setWordMomentPresenter(wordMomentPresenter);
        nearLivePresenter = new NearLivePresenter(getActivity(), nearLiveCallback);
        nearLivePresenter.registerBus();
        adapter.setNearLivePresenter(nearLivePresenter);
        checkAlbumPresenter = new CheckAlbumPresenter(getActivity(), checkAlbumCallback);
        // No callback is given; the tip is driven from checkAlbumCallback and the handler.
        sendPictureTipPresenter = new SendPictureTipPresenter(getActivity(), null);
    }

    /**
     * The title views are inflated without a parent; initViews later hands them to the title bar.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_tab_new_liveview, container, false);
        titleView = inflater.inflate(R.layout.fragment_tab_new_liveview_title, null);
        titleMessageLayout = (HomeTitleMessageLayout) inflater.inflate(R.layout.fragment_tab_new_liveview_title_message, null);
        return rootView;
    }

    /**
     * Undoes the bus registrations made in onCreate, both the fragment's and each presenter's.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
        if (wordMomentPresenter != null) {
            wordMomentPresenter.unregisterBus();
        }
        if (nearLivePresenter != null) {
            nearLivePresenter.unregisterBus();
        }
        if (adapter != null) {
            adapter.refreshRankItems();
        }
    }

    /**
     * Stops timing and pauses adapter and title animations while the tab is hidden.
     */
    @Override
    protected void onHide() {
        visible = false;
        pauseStatistics();
    }

    /**
     * Resets the float button and applies the same bottom margin as initViews: twice the tab
     * height plus the status bar, e.g. 2 × 50 + 24 = 124 px.
     */
    @Override
    public void onOrientationChange(final int newOrientation) {
        super.onOrientationChange(newOrientation);
        if (dragFloatButton == null) {
            return;
        }
        dragFloatButton.resetPosition();
        int bottom = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height) * 2 + DeviceTool.getStatusBarHeight();
        dragFloatButton.setBottomDistance(bottom);
        dragFloatButton.setDistanceXY(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a visible tab has a running timer; a hidden one was already paused by onHide.
        if (visible) {
            pauseStatistics();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageStartTime == 0 means no timer is running, so resuming does not restart a period that
        // is already being timed.
        if (visible && pageStartTime == 0) {
            resumeStatistics();
        }
    }

    @Override
    protected void onShow() {
        visible = true;
        // Before onCreateView the views are missing; the first resume then happens through
        // onResume.
        if (rootView != null) {
            resumeStatistics();
        }
    }

    /**
     * Starts a network load of the home page unless one is running; type is only reported as an
     * event property (0 initial, 1 pull, 2 channel/connectivity/login/hourly, 3 title tap, 4
     * retry), and forceTop scrolls to the first item after rendering.
     */
    public void requestHomePage(int type, final boolean forceTop) {
        if (loading) {
            //防止连点刷新
            return;
        }

        loading = true;
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_INDEX_LOAD, "" + type);
        // Location city id is 0 when there is no location area or the id is not positive; the
        // current city is -1 when no current area exists.
        int locCityId = 0;
        if (MJAreaManager.hasLocationArea()) {
            locCityId = MJAreaManager.getLocationCityId();
            if (locCityId <= 0) {
                locCityId = 0;
            }
        }
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        int cityId = -1;
        if (currentArea != null) {
            cityId = currentArea.cityId;
        }
        // Every saved area's city id is sent, in the order MJAreaManager returns them.
        ArrayList<Integer> cityIds = new ArrayList<>();
        List<AreaInfo> areas = MJAreaManager.getAllAreas();
        if (areas != null) {
            for (AreaInfo area : areas) {
                cityIds.add(area.cityId);
            }
        }
        //请求广告数据
        if (adPresenter == null) {
            adPresenter = new LiveAdPresenter(this, getContext());
        }
        // Ad merging is switched off while the feed loads and switched back on in renderHomePage
        // or onFailed after setHomePageInfo, so ads are not merged into stale data.
        adPresenter.setAdMergeEnabled(false);
        adPresenter.loadAds();
        homeRequest = new LiveHomeRequest(cityId, locCityId, cityIds);
        // onConvertNotUI runs before the success callback and stores only responses that report
        // OK, so a bad response never replaces the cache.
        homeRequest.execute(new MJHttpCallback<HomePageInfo>() {
            @Override
            protected void onConvertNotUI(HomePageInfo homePageInfo) {
                super.onConvertNotUI(homePageInfo);
                if (homePageInfo == null || !homePageInfo.OK()) {
                    return;
                }
                //保存数据用于缓存
                String json = new GsonBuilder().create().toJson(homePageInfo);
                LiveViewPrefer prefer = LiveViewPrefer.getInstance();
                prefer.setHomeCacheJson(json);
                prefer.setHomeCacheTime(System.currentTimeMillis());
                prefer.setRuleH5(homePageInfo.rule_h5);
            }

            @Override
            protected void onSuccess(HomePageInfo result) {
                // Postcard removal runs before anything reads the module list; lastLoadTime feeds
                // the one-hour check in resumeStatistics.
                removePostcardModule(result);
                loading = false;
                loaded = true;
                lastLoadTime = System.currentTimeMillis();
                //气泡显示相关
                showMessageBadge(result.msg_type, result.face_list);
                renderHomePage(result, forceTop);
                //设置搜索背景
                loadSearchBackground(result.search_background_url);
                // The guide and the photo tip flow run only while the tab is visible; the tip also
                // needs a promote picture and must not have been shown today.
                if (visible) {
                    showNearLiveGuide();
                    if (!pictureTipShown && !TextUtils.isEmpty(result.camera_promote_picture) && !sendPictureTipPresenter.isShownToday()) {
                        //设置传图提示的文字
                        sendPictureTipPresenter.setTexts(result.camera_promote_picture, result.camera_promote_text);
                        //获取用户相册照片，用于匹配显示
                        checkAlbumPresenter.loadImages();
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                if (adPresenter != null) {
                    adPresenter.setHomePageInfo(null);
                    adPresenter.setAdMergeEnabled(true);
                }
                // On failure, the content on screen stays as it is and only the refresh spinner
                // stops. With nothing on screen, the retry view is shown instead.
                refreshLayout.onComplete();
                if (adapter.getItemCount() == 0) {
                    statusLayout.showNoNetwork();
                } else {
                    statusLayout.showContentView();
                }
            }
        });
    }

    /**
     * Title-tap handler: refreshes when the list is at the top and otherwise jumps to the top. The
     * 500 ms throttle is checked before visibility, so even ignored calls reset it; taps at 0, 300
     * and 600 ms give one accepted call at 0 and another at 600.
     */
    public void scrollToTop() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime < 500) {
            return;
        }
        lastRefreshTime = now;
        if (!visible || loading) {
            return;
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            //如果在刷新中，则直接忽略：
            return;
        }
        // scrollOffset <= 0 means the list is at the top, so a tap there means refresh rather than
        // scroll.
        if (scrollOffset <= 0) {
            if (refreshLayout != null) {
                refreshLayout.startRefresh();
                requestHomePage(3, false);
            }
        } else {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
                scrollOffset = 0;
                //首页置顶事件
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_TOP_CLICK);
            }
        }
    }

    /**
     * Shows the channel-manager guide only when neither the near-live guide nor the
     * channel-manager guide has been shown, then marks the channel-manager one as shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showChannelSelectTip(ShowChannelSelectTipEvent event) {
        boolean isNearGuideShown = guidePrefence.isNewLiveViewNearlive();
        boolean isWordMomentGuideShown = guidePrefence.isNewLiveChannelManager();
        if (!isNearGuideShown && !isWordMomentGuideShown) {
            GuideShowManager.showNewLiveChannelManagerGuide(getActivity(), R.string.tabnewlive_nearlive_channel_manager_2);
            guidePrefence.setNewLiveChannelManager(true);
        }
    }

    /**
     * Wires scroll, refresh, retry and button listeners; needs the views bound by initViews.
     */
    private void bindListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                // The go-to-top button fades in once the list is scrolled past one screen and
                // fades out back above it; the flags keep a running fade from being restarted.
                if (scrollOffset > recyclerView.getHeight()) {
                    if (fastScrollButton.getVisibility() != View.VISIBLE && !fastScrollShowing) {
                        fastScrollButton.setAlpha(0f);
                        fastScrollButton.animate().alpha(1f).setListener(fastScrollShowListener);
                    }
                } else if (fastScrollButton.getVisibility() == View.VISIBLE && !fastScrollHiding) {
                    fastScrollButton.animate().alpha(0f).setListener(fastScrollHideListener);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null && adapter != null) {
                    // Arrays of length 2 match the two spans set in initViews.
                    int[] positions = new int[2];
                    int[] bottomPositions = new int[2];
                    positions = layoutManager.findFirstCompletelyVisibleItemPositions(positions);
                    bottomPositions = layoutManager.findLastCompletelyVisibleItemPositions(bottomPositions);
                    int start = positions[0];
                    if (start > positions[1]) {
                        start = positions[1];
                    }
                    int end = bottomPositions[0];
                    if (end < bottomPositions[1]) {
                        end = bottomPositions[1];
                    }
                    adapter.checkBottomAdInRange(start, end);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestHomePage(1, false);
            }
        });
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button shows the loading view first, because onFailed or
                // renderHomePage replaces it afterwards.
                statusLayout.showLoadingView();
                requestHomePage(4, false);
            }
        });
        takePhotoButton.setOnClickListener(this);
        fastScrollButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.fragment_tab_newliveview_gotop, 1));
        fastScrollButton.setOnClickListener(this);
        if (adapter != null) {
            adapter.setRecyclerView(recyclerView);
        }
    }

    /**
     * Attaches a message badge to the title message layout after each successful load, sets the
     * face list, and stores msgType in the tag for the message action to read.
     */
    private void showMessageBadge(int msgType, List<String> face_list) {
        //气泡显示相关
        if (getContext() == null) {
            return;
        }
        if (titleMessageLayout == null) {
            return;
        }
        // A new BadgeView is created on every call, with a fixed badge count and type that the
        // badge library interprets.
        BadgeView customBadgeView = new BadgeView(getContext());
        customBadgeView.setBadgeStyle(2);
        customBadgeView.setBadgeMargin(0, 10, 0, 0);
        customBadgeView.setTargetView(titleMessageLayout);
        customBadgeView.setBadgeCount(-65535);
        customBadgeView.setBadgeType(BadgeEvent.TYPE.MESSAGE_LIVEVIEW_COUNT);
        titleMessageLayout.setData(face_list);
        titleMessageLayout.setTag(msgType);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_NEWS_ENTRANCE);
    }

    /**
     * Binds the views, sets up the two-span staggered layout with the adapter from onCreate, and
     * fills the title bar with the city button, search center, message action and channel action,
     * with their badges.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.v_pull_to_refresh);
        statusLayout = (MJMultipleStatusLayout) rootView.findViewById(R.id.status_layout);
        takePhotoButton = (ImageView) rootView.findViewById(R.id.iv_take_photo);
        fastScrollButton = rootView.findViewById(R.id.btn_fast_scroll);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new WaterFallItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        dragFloatButton = (DragFloatButton) rootView.findViewById(R.id.dfab_button);
        // Same bottom margin as onOrientationChange: twice the tab height plus the status bar
        // height, in pixels.
        int bottom = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height) * 2 + DeviceTool.getStatusBarHeight();
        dragFloatButton.setBottomDistance(bottom);
        dragFloatButton.setDistanceXY(true);
        recyclerView.setAdapter(adapter);
        titleBar = (MJTitleBar) rootView.findViewById(R.id.title_layout);
        titleBar.setBackIconResource(R.drawable.icon_more_city);
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AreaManageActivity.class);
                intent.putExtra("caller", AreaManageActivity.CALLER.LIVE_VIEW.ordinal());
                // Request code 300 routes the result to the NearLiveActivity branch of
                // onActivityResult.
                startActivityForResult(intent, 300);
                getActivity().overridePendingTransition(R.anim.activity_open_top_in, R.anim.empty_instead);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_CITY_CLICK);
            }
        });
        // The custom title view inflated in onCreateView becomes the clickable search center.
        titleBar.setCustomTitleViewInternal(titleView, false);
        titleBar.setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SEARCH);
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        // Message action: the tag holds msgType from showMessageBadge, so before the first
        // successful load the tag is null and the tap does nothing; msgType 1 opens type 2 and
        // anything else opens type 3.
        titleBar.addAction(new MJTitleBar.ActionView(titleMessageLayout, DeviceTool.dp2px(35f)) {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof Integer) {
                    int type = (int) tag;
                    //检查登录，如回调Ok则去消息界面
                    if (AccountProvider.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(getContext(), MsgDetailActivity.class);
                        if (type == 1) {
                            intent.putExtra(MsgDetailActivity.MSG_TYPE, 2);
                        } else {
                            intent.putExtra(MsgDetailActivity.MSG_TYPE, 3);
                        }
                        startActivity(intent);
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_NEWS_ENTRANCE_CLICK, "1");
                    } else {
                        //检查登录部分
                        AccountProvider.getInstance().startLoginActivityForResultFromFragment(TabNewLiveViewFragment.this, 400);
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_NEWS_ENTRANCE_CLICK, "0");
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "12");
                    }
                }
            }
        });
        // Channel action: opens the channel manager and clears red point 24.
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.ic_newlive_more) {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChannelMangerActivity.class));
                RedPointManager.getInstance().clearRedPoint(24);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SELECTOR_ENTRANCE_CLICK);
            }
        });
        // The individuation badge is attached to the title-bar action at index 1.
        View actionView = titleBar.getActionView(1);
        BadgeView customBadgeView = new BadgeView(getContext());
        customBadgeView.setBadgeStyle(2);
        customBadgeView.setBadgeMargin(0, 6, 6, 0);
        customBadgeView.setTargetView(actionView);
        customBadgeView.setBadgeType(BadgeEvent.TYPE.NEWLIVEVIEW_INDIVIDUATION);
    }

    /**
     * Sets the title bar background from a URL; an empty URL or any load failure leaves it white.
     */
    private void loadSearchBackground(final String url) {
        if (TextUtils.isEmpty(url)) {
            titleBar.setBackground(new ColorDrawable(Color.WHITE));
            return;
        }
        // Picasso's get() blocks, so the load runs on an IO thread at low priority and the result
        // is applied in onPostExecute.
        new MJAsyncTask<Void, Void, Bitmap>(ThreadPriority.LOW) {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    final RequestCreator creator = Picasso.with(getContext())
                            .load(url);
                    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving memory
                    // for an opaque background.
                    creator.config(Bitmap.Config.RGB_565);
                    return creator.get();
                } catch (Exception e) {
                    return null;
                }

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    titleBar.setBackground(new ColorDrawable(Color.WHITE));
                } else {
                    titleBar.setBackground(new BitmapDrawable(bitmap));
                }
            }
        }.execute(ThreadType.IO_THREAD, new Void[0]);
    }

    /**
     * Ends the visible period: the elapsed time is reported to both duration events and
     * pageStartTime is reset to 0, so a second pause reports nothing. For example, start 10,000
     * and pause 25,000 gives 15,000 ms.
     */
    private void pauseStatistics() {
        long currentTimeMillis = System.currentTimeMillis();
        long stayTime = currentTimeMillis - pageStartTime;
        if (pageStartTime != 0 && stayTime != 0) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_ALL_DURATION, "", stayTime);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_FIRST_DURATION, "", stayTime);
            pageStartTime = 0;
        }
        if (adapter != null) {
            adapter.setPageVisible(false);
        }
        if (titleMessageLayout != null) {
            titleMessageLayout.stopAnimation();
        }
    }

    /**
     * Shows loading and forces a fresh request: an in-flight request is cancelled and loading
     * cleared, otherwise the guard in requestHomePage would drop the new one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void channelChange(ChannelChangeEvent event) {
        statusLayout.showLoadingView();
        if (loading) {
            if (homeRequest != null) {
                homeRequest.cancel();
            }
            loading = false;
        }
        requestHomePage(2, false);
        // When from is 1 the toast waits 2000 ms; otherwise it shows at once.
        if (event.from == 1) {
            statusLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastTool.showStringRes(R.string.your_exclusive_page_is_successful);
                }
            }, 2000);
        } else {
            ToastTool.showStringRes(R.string.your_exclusive_page_is_successful);
        }
    }

    /**
     * Starts a visible period. If the last load is over 3,600,000 ms (one hour) old it reloads and
     * scrolls to the top; lastLoadTime starts at 0, so the first call always asks, though a
     * running request makes it a no-op.
     */
    private void resumeStatistics() {
        pageStartTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - lastLoadTime > 60 * 60 * 1000) {
            requestHomePage(2, true);
        }
        if (loaded) {
            showNearLiveGuide();
        }
        if (adapter != null) {
            adapter.setPageVisible(true);
        }
        if (titleMessageLayout != null) {
            titleMessageLayout.startAnimation();
        }
        if (!selectorEntranceShown) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SELECTOR_ENTRANCE);
            selectorEntranceShown = true;
        }
    }

    // 上次更新时间戳，避免频繁刷新
    private long lastRefreshTime = 0L;

    /**
     * Opens the photo picker with the gallery enabled and a photo limit from preferences, which
     * falls back to 3 when the stored value is 0.
     */
    private void openCamera() {
        int maxPhoto = LiveViewPrefer.getInstance().getMaxPhotoCount();
        if (maxPhoto == 0) {
            maxPhoto = 3;
        }
        GalleryOptions.Builder galleryBuilder = new GalleryOptions.Builder();
        galleryBuilder.limit(maxPhoto);
        galleryBuilder.useGallery(true);
        GalleryOptions galleryOptions = galleryBuilder.build();
        CropOptions.Builder cropBuilder = new CropOptions.Builder();
        // All crop options are 0, so no crop is asked for.
        cropBuilder.outputX(0);
        cropBuilder.outputY(0);
        cropBuilder.aspectX(0);
        cropBuilder.aspectY(0);
        CropOptions cropOptions = cropBuilder.build();
        // Request code 0 for the picker result.
        PhotoFragmentActivity.takePhoto(this, DeviceTool.getStringById(R.string.please_select), galleryOptions, cropOptions, 0);
    }

    /**
     * Time of the last successful network load in ms; 0 until the first one.
     */
    private long lastLoadTime;

    /**
     * Closing animation without a close drawable. The target is the float button's screen center
     * shifted left by dp2px(48), and the start is the ad image's center; over 400 ms the root
     * content is scrolled by the offset while the image shrinks to zero. Example: offset (360,
     * 540) at value 0.5 scrolls to (-180, -270), moving the content 180 right and 270 down.
     */
    private void shrinkBlockingToIcon(final BlockingViewCreater.BlockingView blockingView, final AdBlocking adBlocking, final Dialog dialog, boolean needDelayScale) {
        blockingView.closeButton.setVisibility(View.GONE);
        final int[] dest = new int[2];
        final int[] now = new int[2];
        final int[] offset = new int[2];
        dragFloatButton.getLocationOnScreen(dest);
        dest[0] += dragFloatButton.getWidth() / 2f - DeviceTool.dp2px(24f * 2f);
        dest[1] += dragFloatButton.getHeight() / 2f;
        now[0] = (int) (blockingView.blockingImage.getX() + blockingView.blockingImage.getWidth() / 2f);
        now[1] = (int) (blockingView.blockingImage.getY() + blockingView.blockingImage.getHeight() / 2f);
        offset[0] = dest[0] - now[0];
        offset[1] = dest[1] - now[1];
        ValueAnimator animator = ValueAnimator
                .ofFloat(0, 1).setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // scrollTo moves content opposite to its arguments, hence the negated offsets.
                blockingView.root.scrollTo(-(int) (value * offset[0]), -(int) (value * offset[1]));
                blockingView.blockingImage.getLayoutParams().width = (int) (AdBlocking.BLOCKING_WIDTH * (1 - value));
                blockingView.blockingImage.getLayoutParams().height = (int) (AdBlocking.BLOCKING_HEIGHT * (1 - value));
                blockingView.blockingImage.requestLayout();
            }
        });
        // At the end the float button, hidden by showBlockingAd, is revealed, the dialog is
        // dismissed and an icon impression is recorded.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blockingView.blockingImage.setVisibility(View.GONE);
                dragFloatButton.setVisibility(View.VISIBLE);
                dialog.dismiss();
                adBlocking.mBlockingIconControl.recordShow();
            }
        });
        // needDelayScale is true only for taps on the background, which log the close-other event
        // with the ad id and close statistics URL; the close button and back key use recordClose.
        if(needDelayScale) {
            recordBlockingCloseEvent(adBlocking.mBlockingControl);
        } else {
            adBlocking.mBlockingControl.recordClose();
        }
        animator.start();
    }

    /**
     * Closing animation when a close drawable exists. The blocking_out animator plays on the root
     * first; only when it ends are the offsets measured, so they reflect its result. Then
     * translationX runs linearly for 700 ms and translationY is derived from the X progress
     * through a path interpolator, which gives a curved flight toward the float button.
     */
    private void flyBlockingToIcon(final BlockingViewCreater.BlockingView blockingView, final AdBlocking adBlocking, final Dialog dialog, boolean needDelayScale) {
        blockingView.closeButton.setVisibility(View.GONE);
        final int[] dest = new int[2];
        final int[] now = new int[2];
        dragFloatButton.getLocationOnScreen(dest);
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.blocking_out);
        animator.setTarget(blockingView.root);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dest[0] += dragFloatButton.getWidth() / 2f - DeviceTool.dp2px(24f * 2f);
                dest[1] += dragFloatButton.getHeight() / 2f;
                now[0] = (int) (blockingView.blockingImage.getX() + blockingView.blockingImage.getWidth() / 2f);
                now[1] = (int) (blockingView.blockingImage.getY() + blockingView.blockingImage.getHeight() / 2f);
                final int offX = dest[0] - now[0];
                final int offY = dest[1] - now[1];
                PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0, offX);
                final Interpolator interpolator = PathInterpolatorCompat.create(0, 1);

                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(blockingView.root, translationX);
                animator.setDuration(700);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The X progress is animatedValue / offX, from 0 to 1, and it is mapped
                        // through the interpolator to give the Y fraction of offY.
                        blockingView.root.setTranslationY(offY * interpolator.getInterpolation((float) animation.getAnimatedValue() / offX));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        blockingView.blockingImage.setVisibility(View.GONE);
                        dragFloatButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        adBlocking.mBlockingIconControl.recordShow();

                    }
                });
                // When a close drawable exists it replaces the ad image and the flight waits 300
                // ms.
                if(adBlocking.closeAnimation != null) {
                    blockingView.blockingImage.setImageDrawable(adBlocking.closeAnimation);
                    animator.setStartDelay(300);
                    animator.start();
                } else {
                    animator.start();
                }
            }
        });
        if(needDelayScale) {
            recordBlockingCloseEvent(adBlocking.mBlockingControl);
        } else {
            adBlocking.mBlockingControl.recordClose();
        }
        animator.start();
    }

    /**
     * Shows loading, then starts the cache read and the network request together; the cache is
     * shown only if the network has not loaded first.
     */
    private void initData() {
        if (adPresenter == null) {
            adPresenter = new LiveAdPresenter(this, getContext());
        }
        statusLayout.showLoadingView();
        loadCachedHomePage();
        requestHomePage(0, false);
    }

    /**
     * Reloads on connectivity changes only when connected and the screen is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectivityChange(ConnectivityChangeEvent connectivityChangeEvent) {
        boolean isScreenOn = DeviceTool.isScreenOn();
        if (DeviceTool.isConnected() && isScreenOn) {
            requestHomePage(2, false);
        }
    }

    /**
     * Binds a home page to the adapter after merging each kind of ad that LiveAdPresenter has
     * finished loading. The old adapter presenters are released before rebinding. A null result
     * still stops the spinner and shows content, and the ad presenter is always given the data and
     * has merging re-enabled.
     */
    private void renderHomePage(HomePageInfo data, boolean forceTop) {
        adapter.releasePresenters();
        if (data != null) {
            adapter.setPageCursor(data.page_cursor);
            if (adPresenter != null && adPresenter.bannerLoaded) {
                //合并广告
                data.banner_list = adPresenter.mergeBannerAds(adPresenter.bannerAdList, data);
            }
            if (adPresenter != null && adPresenter.iconLoaded) {
                final List<CommonAdControl> iconAdList = adPresenter.iconAdList;
                final List<HomePageInfo.Module> moduleList = data.module_list;
                adPresenter.mergeModuleAds(iconAdList, moduleList);
                data.module_list = moduleList;
            }
            if (adPresenter != null && adPresenter.cityLoaded) {
                final List<CommonAdControl> cityAdList = adPresenter.cityAdList;
                final List<City> cityList = data.city_list;
                adPresenter.mergeCityAds(cityAdList, cityList);
                data.city_list = cityList;
            }
            // The ad maps are handed over with the data so the adapter can match ad entries; they
            // are null when there is no ad presenter.
            adapter.bindHomePage(data,
                    adPresenter != null ? adPresenter.bannerAdMap : null,
                    adPresenter != null ? adPresenter.cityAdMap : null,
                    adPresenter != null ? adPresenter.moduleAdMap : null);
            if (forceTop) {
                recyclerView.scrollToPosition(0);
            }
            adapter.notifyDataSetChanged();
            LiveViewPrefer.getInstance().setHomeDataVersion(9);
            //设置相机头部图标
            if (!TextUtils.isEmpty(data.camera_icon_url)) {
                //加载图片
                ImageUtils.loadImage(getActivity(), data.camera_icon_url, takePhotoButton, R.drawable.fragment_tab_newliveview_takephoto);
            } else {
                //默认图标
                takePhotoButton.setImageDrawable(new MJStateDrawable(R.drawable.fragment_tab_newliveview_takephoto));
            }
        }
        if (adPresenter != null) {
            adPresenter.setHomePageInfo(data);
            adPresenter.setAdMergeEnabled(true);
        }
        refreshLayout.onComplete();
        statusLayout.showContentView();
    }

    /**
     * Reloads after login so user-specific content updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(BusEventCommon.LoginSuccessEvent event) {
        // 登录成功后需要刷新列表
        requestHomePage(2, false);
    }

    /**
     * Reloads after logout so user-specific content is removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutSuccess(BusEventCommon.LogoutSuccessEvent event) {
        //登出后刷新列表
        requestHomePage(2, false);
    }

    /**
     * cancel, not dismiss, so any cancel listener on the dialog runs.
     */
    public void dismissBlockingDialog() {
        if (blockingDialog != null && blockingDialog.isShowing()) {
            blockingDialog.cancel();
        }
    }

    public void hideDragFloatButton() {
        if (dragFloatButton != null) {
            dragFloatButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides at once without animation and leaves the fade flags unchanged.
     */
    public void hideFastScrollButton() {
        if (fastScrollButton.getVisibility() == View.VISIBLE) {
            fastScrollButton.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a close-by-background event with the ad's id and its close statistics URL sent to the
     * ad monitor receiver.
     */
    private void recordBlockingCloseEvent(BlockingControl blockingControl) {
        EventManager.getInstance().onEventWithParams(EVENT_TAG.NEW_AD_BLOCKING_LIVEVIEW_CLOSE_OTHER,
                String.valueOf(blockingControl.getAdInfo().id),
                new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, blockingControl.getAdInfo().closeStaticsUrl));
    }

    /**
     * LiveAdPresenter callback for ads that arrive after the feed: the adapter's banner list is
     * replaced along with the banner ad map.
     */
    @Override
    public void onBannersUpdated(List<HomePageInfo.Banner> bannerList) {
        if (adapter != null && adPresenter != null) {
            adapter.updateBannerList(bannerList, adPresenter.bannerAdMap);
        }
    }

    /**
     * Late city ads: the adapter's city list is updated, with a null map when there is no ad
     * presenter.
     */
    @Override
    public void onCitiesUpdated(List<City> cityList) {
        if (adapter != null) {
            adapter.updateCityList(cityList, adPresenter != null ? adPresenter.cityAdMap : null);
        }
    }

    /**
     * Late module ads: the adapter's module list is updated, with a null map when there is no ad
     * presenter.
     */
    @Override
    public void onModulesUpdated(List<HomePageInfo.Module> moduleList) {
        if (adapter != null) {
            adapter.updateModuleList(moduleList, adPresenter != null ? adPresenter.moduleAdMap : null);
        }
    }

    /**
     * Shows a blocking ad in a dialog and records its impression and ad id. The float button takes
     * the ad icon but stays INVISIBLE until the dialog closes. Back, the close button and
     * background taps run the shrink or fly animation, chosen by whether a close drawable exists,
     * and an image tap records a click and closes with no animation.
     */
    public void showBlockingAd(final AdBlocking adBlocking) {
        if (getContext() == null || dragFloatButton == null || adBlocking.mBlockingControl == null) {
            return;
        }
        final BlockingViewCreater.BlockingView blockingView = BlockingViewCreater.createBlockingView(getContext(), adBlocking);
        if (blockingView == null) {
            return;
        }
        dragFloatButton.setImageDrawable(adBlocking.icon);
        dragFloatButton.setVisibility(View.INVISIBLE);
        blockingDialog = BlockingViewCreater.createBlockingDialog(getContext(), blockingView.root);
        blockingDialog.show();
        adBlocking.mBlockingControl.recordShow();
        BlockingDbManager blockingDbManager = new BlockingDbManager(getContext());
        blockingDbManager.setLiveview(adBlocking.adId);

        //监听返回键
        blockingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP of the back key acts, so one press closes the dialog once;
                // returning true keeps the dialog from handling back itself.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                } else {
                    if (adBlocking.closeAnimation == null) {
                        shrinkBlockingToIcon(blockingView, adBlocking, (Dialog) dialog, false);
                    } else {
                        flyBlockingToIcon(blockingView, adBlocking, (Dialog) dialog, false);
                    }
                    return true;
                }
            }
        });
        blockingView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBlocking.closeAnimation == null) {
                    shrinkBlockingToIcon(blockingView, adBlocking, blockingDialog, false);
                } else {
                    flyBlockingToIcon(blockingView, adBlocking, blockingDialog, false);
                }
            }
        });
        blockingView.blockingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adBlocking.mBlockingControl.setClick();
                dragFloatButton.setVisibility(View.VISIBLE);
                blockingDialog.dismiss();
            }
        });
        blockingView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBlocking.closeAnimation == null) {
                    shrinkBlockingToIcon(blockingView, adBlocking, blockingDialog, true);
                } else {
                    flyBlockingToIcon(blockingView, adBlocking, blockingDialog, true);
                }
            }
        });
        // From now on, float icon taps count as icon clicks.
        dragFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adBlocking.mBlockingIconControl.setClick();
            }
        });
    }

    /**
     * Shows the float icon directly without the dialog; impressions and clicks are recorded only
     * when an icon control exists.
     */
    public void showBlockingIcon(final AdBlocking adBlocking) {
        if (adBlocking == null || adBlocking.icon == null || dragFloatButton == null) {
            return;
        }
        dragFloatButton.setVisibility(View.VISIBLE);
        dragFloatButton.setImageDrawable(adBlocking.icon);
        if (adBlocking.mBlockingIconControl != null) {
            adBlocking.mBlockingIconControl.recordShow();
            dragFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adBlocking.mBlockingIconControl.setClick();
                }
            });
        }
    }

    /**
     * Removes only the first module whose title is "明信片" or whose id is 81. A module with a null
     * title is still checked by its id.
     */
    private void removePostcardModule(HomePageInfo data) {
        if (data != null && data.module_list != null && !data.module_list.isEmpty()) {
            // The break after removal also stops the index shift from skipping the next module.
            for (int i = 0; i < data.module_list.size(); ++i) {
                if ("明信片".equals(data.module_list.get(i).title) || data.module_list.get(i).id == 81) {
                    data.module_list.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Reads the cached home page off the UI thread at high priority. A zero cache time, empty JSON
     * or malformed JSON gives null. Cached image URLs are cleared, and the cache is bound without
     * ad maps.
     */
    private void loadCachedHomePage() {
        new MJAsyncTask<Void, Void, HomePageInfo>(ThreadPriority.HIGH) {
            @Override
            protected HomePageInfo doInBackground(Void... params) {
                final long cacheTime = LiveViewPrefer.getInstance().getHomeCacheTime();
                final String json = LiveViewPrefer.getInstance().getHomeCacheJson();
                if (cacheTime == 0 || TextUtils.isEmpty(json)) {
                    return null;
                }
                //反序列化
                Gson gson = new GsonBuilder().create();
                HomePageInfo data = null;
                try {
                    data = gson.fromJson(json, HomePageInfo.class);
                    if (data != null) {
                    //舍弃缓存中的图片地址
                        data.camera_icon_url = null;
                        data.search_background_url = null;
                        data.banner_background_url = null;
                        data.module_background_url = null;
                    }
                } catch (JsonSyntaxException e) {
                    data = null;
                }
                return data;
            }

            @Override
            protected void onPostExecute(HomePageInfo result) {
                // With no cache and no connection the no-network view appears; with a connection
                // the loading view stays until the request ends.
                if (result == null) {
                    if (!DeviceTool.isConnected()) {
                        statusLayout.showNoNetwork();
                    }
                } else if (!loaded) {
                    adapter.releasePresenters();
                    adapter.bindHomePage(result, null, null, null);
                    adapter.setPageCursor(result.page_cursor);
                    adapter.notifyDataSetChanged();
                    statusLayout.showContentView();
                }
            }
        }.execute(ThreadType.IO_THREAD, new Void[0]);
    }

    /**
     * Needs an attached view; marking the guide shown makes it appear at most once.
     */
    public void showNearLiveGuide() {
        // The guide appears only to logged-out users when no guide has been shown yet.
        boolean isNearGuideShown = guidePrefence.isNewLiveViewNearlive();
        boolean isWordMomentGuideShown = guidePrefence.isNewLiveChannelManager();
        if (!isNearGuideShown && getView() != null && !AccountProvider.getInstance().isLoggedIn() && !isWordMomentGuideShown) {
            GuideShowManager.showNewLiveChannelManagerGuide(getActivity(), R.string.tabnewlive_nearlive_channel_manager);
            guidePrefence.markNewLiveViewNearliveShown();
        }
    }

    /**
     * Bounces the camera button after 500 ms: over 600 ms the scale goes 1 → 1.2 → 0.9 → 1, with
     * the keyframes evenly spaced, so each step takes 200 ms.
     */
    public void playTakePhotoBounce() {
        if (takePhotoButton == null) {
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.2f, 0.9f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                takePhotoButton.setScaleX(value);
                takePhotoButton.setScaleY(value);
            }
        });
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * Handles delayed UI messages; the fragment is held weakly and messages are dropped once it is
     * gone.
     */
    public class FastScrollHandler extends Handler {
        WeakReference<TabNewLiveViewFragment> fragmentRef;

        public FastScrollHandler(TabNewLiveViewFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TabNewLiveViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Message 100 is posted 5000 ms after the photo tip appears and hides it.
                case 100:
                    //超时未点击关闭提示
                    sendPictureTipPresenter.hideTip();
                    break;
                default:
                    break;
            }
        }
    }
}
