/*
 * Builds and drives the "me" tab. The tab has a header from MeHeadViewControlCN, a service section
 * whose ListView is filled from MePresenter's entrance regions, a city label, and full-screen
 * blocking ad dialogs that shrink into a draggable button when closed. The presenter reports
 * results through MeCallbackImpl. Those callbacks bind regions into the adapter and update the
 * shared error state (statusPending, hasNetworkError, retryRunnable). They also ask
 * statContentTask to report which entrances are on screen. City state moves through three fields:
 * cityId is the city shown, cityName is its label, and selectedCityId is the presenter's city.
 * updateDataAndReload and checkCityChange keep these three in step. onCreate must run before
 * onCreateView, because the view code reads the resources and dimensions that onCreate stores.
 */
package com.dradenix.mjweather.tabme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.RealNameDialogHelper;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.me.MeServiceEntity.EntranceRegionResListBean;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.tab.BlockingViewCreater;
import com.dradenix.mjad.tab.control.BlockingControl;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.mjad.tab.db.BlockingDbManager;
import com.dradenix.mjad.view.DragFloatButton;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.TabFragment;
import com.dradenix.mjweather.me.control.MeHeadViewControlCN;
import com.dradenix.scrollview.ScrollViewMonitor;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redleaves.event.ConnectivityChangeEvent;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.user.frienddynamic.FriendDynamicActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks on the setting, friend, message and login views, and subscribes to EventBus
 * for logout, VIP login and connectivity events.
 */
public class TabMeFragment extends TabFragment implements View.OnClickListener {
    private Resources resources;
    /**
     * Set by onVipLoginEvent. onResume reads it once to reload with ads, then clears it.
     */
    private boolean vipRequestPending = false;
    /**
     * Login state recorded at the last onCreateView or onResume. onResume compares it with the
     * current state to decide whether to scroll back to the top.
     */
    private boolean wasLoggedIn = false;
    /**
     * True when the last service data came from cache. While true, onError tries the delayed
     * status-layout path instead of a toast, and updateDataAndReload may show the loading view.
     */
    private boolean statusPending;
    /**
     * Built lazily by the first onError that takes the status-layout path. Later errors post the
     * same instance again.
     */
    private Runnable retryRunnable;
    /**
     * Only reset to 0 when regions arrive successfully.
     */
    private int retryCount;
    /**
     * Set by onError and cleared by onRegionsReady. While set, connectivityChange reloads on
     * reconnect, and a location update re-requests service data even if the city did not change.
     */
    private boolean hasNetworkError;

    /**
     * City currently shown. It starts at -100 until refreshCityInfo, checkCityChange, locateCity
     * or onActivityResult assigns it.
     */
    public int cityId = -100;
    private String cityName = "";
    private String defaultCityName;
    private boolean isLocationCity;

    private View rootView;
    private View serviceView;
    private LayoutInflater inflater;

    private LinearLayout headContainer;
    private LinearLayout contentContainer;


    private ToolGridAdapter serviceAdapter;
    private ArrayList<ViewGroup> gridContainers = new ArrayList<>();

    /**
     * Filled by collectRegions with only style_type 3 regions. Keys are region names in arrival
     * order, so a repeated name replaces the earlier entrance list while regionNames still gets
     * both entries.
     */
    private LinkedHashMap<String, ArrayList<EntranceRegionResListBean.EntranceResListBean>> regionEntrances = new LinkedHashMap<>();
    private ArrayList<String> regionNames = new ArrayList<>();
    private ArrayList<String> regionNos = new ArrayList<>();

    private int statusBarHeight;
    private int actionHeight;
    private int screenHeight;
    private int tabHeight;
    private int padding8dp;
    private int itemHeight;
    private int margin5dp;
    private int margin15dp;

    private MePresenter presenter = new MePresenter(new MeCallbackImpl());
    /**
     * Field initializers run in source order, so presenter above must stay declared before this
     * line or getCityId would be called on null.
     */
    public int selectedCityId = presenter.getCityId();
    private int onlineHeadHeight;
    private int offlineHeadHeight;
    /**
     * Lowest screen y, exclusive, at which statContentTask still counts an entrance row as shown.
     * It equals screen height minus tab height, so with a 1920 px screen and a 150 px tab rows
     * must sit above y = 1770.
     */
    protected int scrollMaxOffset;
    /**
     * Highest screen y, exclusive, hidden under the logged-in header. currentScrollLimit picks
     * between this and the offline limit based on the current login state.
     */
    protected int onlineScrollLimit;
    protected int offlineScrollLimit;

    private LinearLayout setLayout;
    private RelativeLayout friendLayout;
    private RelativeLayout reMessageLayout;
    private RelativeLayout friendRedLayout;
    private RelativeLayout messageRedLayout;
    private RelativeLayout messageRedLayoutTwo;
    private BadgeView xiaomoBadge;
    private BadgeView friendDynamicBadge;
    private BadgeView mineBadge;

    /**
     * Registers with EventBus, caches resources and the inflater from the application context, and
     * precomputes the header sizes and scroll limits used later by the view code and
     * statContentTask.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        resources = AppDelegate.getAppContext().getResources();
        inflater = LayoutInflater.from(AppDelegate.getAppContext());
        float meItemIconSize = resources.getDimension(R.dimen.me_item_height);
        int screenWidth = DeviceTool.getScreenWidth();
        float toolbarHeight = resources.getDimension(R.dimen.me_tab_radio);
        tabHeight = (int) resources.getDimension(R.dimen.main_fragment_tab_height);
        float headScroll = resources.getDimension(R.dimen.me_head_scroll);
        offlineHeadHeight = (int) resources.getDimension(R.dimen.me_offline_head);
        onlineHeadHeight = (int) resources.getDimension(R.dimen.me_onlinehead_height);
        itemHeight = (int) resources.getDimension(R.dimen.me_item_height);
        scrollMaxOffset = DeviceTool.getScreenHeight() - tabHeight;
        // For example, a 200 px offline header, a 24 px status bar and a 50 px item give a limit
        // of 174 px, so a row must start lower than y = 174 to count as visible.
        offlineScrollLimit = offlineHeadHeight + DeviceTool.getStatusBarHeight() - itemHeight;
        onlineScrollLimit = onlineHeadHeight + DeviceTool.getStatusBarHeight() - itemHeight;
        float welfareIconSize = resources.getDimension(R.dimen.me_welfare_width);
        padding8dp = DeviceTool.dp2px(8.0F);
        margin15dp = DeviceTool.dp2px(15.0F);
        margin5dp = DeviceTool.dp2px(5.0F);
        // The end value is taken from scrollOffset as it stands now. The update listener scrolls
        // scrollView, which is only assigned in initViews, so this animator must not start before
        // the view exists.
        scrollAnimator = ValueAnimator.ofInt(0, scrollOffset);
        scrollAnimator.setDuration(150L);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scrollView.scrollTo(0, (Integer) animator.getAnimatedValue());
            }
        });
    }

    /**
     * Picks the city to display from the area manager's list. The first area decides the mode.
     * With an empty list it shows a toast and leaves cityId, cityName and isLocationCity
     * unchanged.
     */
    private void refreshCityInfo() {
        List<AreaInfo> areaInfos = MJAreaManager.getAllAreas();
        if (areaInfos == null || areaInfos.isEmpty()) {
            ToastTool.showMessage("城市列表为空");
            return;
        }
        AreaInfo areaInfo = areaInfos.get(0);
        int targetCityId = areaInfo.cityId;
        // For a location area the label joins defaultCityName with the area's name, and the id
        // comes from the location manager rather than from the area entry.
        if (areaInfo.isLocation) {
            int localCityId = MJAreaManager.getLocationCityId();
            cityName = TextUtil.concat(defaultCityName, areaInfo.cityName).toString();
            cityId = localCityId;
            isLocationCity = true;
        } else {
            // For a non-location area the current area wins if one exists; otherwise the first
            // area's id is used. An empty current-area name keeps the previous cityName rather
            // than blanking it.
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            if (currentArea != null) {
                targetCityId = currentArea.cityId;
                if (!TextUtils.isEmpty(currentArea.cityName)) {
                    cityName = currentArea.cityName;
                }
            }
            cityId = targetCityId;
            isLocationCity = false;
        }
    }

    /**
     * Inflates the tab, resolves the starting city, and builds the header control before
     * initViews, because addHeadView inside initViews calls headControl.createView. It then starts
     * the first data load and a VIP expiry check.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onDestroyView unregisters but onCreate does not run again when only the view is
        // recreated, so registration is restored here. The isRegistered check avoids a second
        // registration on the first pass, where onCreate already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        appContext = AppDelegate.getAppContext();
        accountProvider = AccountProvider.getInstance();
        wasLoggedIn = accountProvider.isLoggedIn();
        actionHeight = (int) resources.getDimension(R.dimen.me_action_height);
        screenHeight = DeviceTool.getScreenHeight();
        statusBarHeight = DeviceTool.getStatusBarHeight();
        int nickPadding = resources.getDimensionPixelOffset(R.dimen.me_nick_left);
        rootView = inflater.inflate(R.layout.fragment_tab_me, container, false);
        refreshCityInfo();
        hostActivity = getActivity();
        headControl = new MeHeadViewControlCN(hostActivity);
        initViews(rootView);
        // Called after initViews so that the head view created in addHeadView already exists when
        // the control restores its state.
        headControl.onCreate(savedInstanceState);
        // A non-location update shows the loading view where applicable, clears the host's pressed
        // background, requests service data and loads ads.
        updateData(false);
        if (getContext() != null) {
            presenter.checkVipExpiry(getContext());
        }
        return rootView;
    }

    /**
     * Lets callers outside the fragment cancel a blocking ad dialog. Nothing happens when none is
     * showing.
     */
    public void dismissBlockingDialog() {
        if (blockingDialog != null && blockingDialog.isShowing()) {
            blockingDialog.cancel();
        }
    }

    private View onlineLayout;
    /**
     * Computed in onResume after layout as the content container's top minus the login header
     * height.
     */
    private int scrollOffset;
    private View contentView;
    private View bottomPad;
    private View offlineTab;
    private View headerView;
    private View settingView;
    private RelativeLayout offlineLayout;
    private ScrollViewMonitor scrollView;
    private ListView gridView;
    private ToolGridAdapter toolAdapter;
    private ImageView locationIcon;
    private TextView locationText;
    private MJMultipleStatusLayout statusLayout;
    private Context appContext;
    private View messageText;
    private AccountProvider accountProvider;
    private UserInfo userInfo;
    private MeHeadViewControlCN headControl;
    private TextView nickView;
    DragFloatButton meButton;
    /**
     * Login state captured in onResume. onMessageClick uses it to choose between the message
     * center and the logged-out message page.
     */
    private boolean loggedIn;
    private ValueAnimator scrollAnimator;
    private FragmentActivity hostActivity;
    /**
     * The only dialog this fragment tracks. Both show methods refuse to open a new one while this
     * one is still showing.
     */
    private Dialog blockingDialog;
    /**
     * Toggled by onShow and onHide. connectivityChange skips reloading while the tab is hidden.
     */
    private boolean hidden;


    /**
     * Looks up the header and action views and wires their listeners. It then appends the head
     * view and the service section, and installs a layout listener that resizes the bottom pad so
     * the page can always scroll far enough.
     */
    private void initViews(View rootView) {
        onlineLayout = rootView.findViewById(R.id.rl_online);
        FrameLayout.LayoutParams onlineParams = (FrameLayout.LayoutParams) onlineLayout.getLayoutParams();
        nickView = (TextView) rootView.findViewById(R.id.tv_nick);
        ImageView nickIcon = (ImageView) rootView.findViewById(R.id.iv_nick_icon);
        meButton = (DragFloatButton) rootView.findViewById(R.id.dfb_me_button);
        meButton.setBottomDistance((int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height));
        meButton.setDistanceXY(false);
        headContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_head);
        LinearLayout actionContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_action);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_content);
        headerView = rootView.findViewById(R.id.header);
        offlineTab = rootView.findViewById(R.id.rl_offline_tab);
        offlineTab.setClickable(true);
        settingView = rootView.findViewById(R.id.rl_setting);

        settingView.setOnClickListener(this);
        View settingImages = rootView.findViewById(R.id.offline_setting);
        settingImages.setOnClickListener(this);
        settingImages.setBackgroundDrawable(new MJStateDrawable(R.drawable.me_setting_icon));
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offline_layout);
        offlineLayout.setOnClickListener(this);
        ImageView onLineSet = (ImageView) rootView.findViewById(R.id.iv_setting);
        onLineSet.setOnClickListener(this);
        onLineSet.setBackgroundDrawable(new MJStateDrawable(R.drawable.me_setting_icon));
        ImageView imageViewMessage = (ImageView) rootView.findViewById(R.id.iv_me_mo_message);
        imageViewMessage.setOnClickListener(this);
        imageViewMessage.setBackgroundDrawable(new MJStateDrawable(R.drawable.me_msg_icon));
        messageText = rootView.findViewById(R.id.tv_me_mo_message);
        messageText.setOnClickListener(this);
        EventManager.getInstance().onEvent(EVENT_TAG.ME_BULLETIN_SHOW);
        TextView loginText = (TextView) rootView.findViewById(R.id.tip);
        ImageView loginIcon = (ImageView) rootView.findViewById(R.id.icon);
        View loginButton = rootView.findViewById(R.id.login);
        Rect hitRect = new Rect();
        // Gives the login button pressed feedback by dimming its icon and text while the touch
        // stays inside the hit rectangle.
        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                loginButton.getHitRect(hitRect);
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                boolean isPressed = hitRect.contains((int) x, (int) y);
                int action = motionEvent.getAction();
                // Action values 1 and 3 are MotionEvent ACTION_UP and ACTION_CANCEL, so lifting or
                // cancelling the touch restores the normal look even when the finger is still
                // inside the rectangle.
                if (isPressed && action != 1 && action != 3) {
                    loginIcon.setAlpha(0.7F);
                    loginText.setTextColor(-1291845633);
                } else {
                    loginIcon.setAlpha(1.0F);
                    loginText.setTextColor(-1);
                }
                // Returning false leaves the event unconsumed, so the click listener on the same
                // button still fires and starts login.
                return false;
            }
        });
        loginButton.setOnClickListener(this);

        // The head view must be added before initServiceView appends the service section, so that
        // the header comes first in the layout.
        addHeadView();
        initServiceView();
        bottomPad = rootView.findViewById(R.id.bottom_pad);


        contentView = rootView.findViewById(R.id.content);
        // Re-runs on every layout pass of the content view. bottomPad is assigned above, before
        // any layout can call this.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (accountProvider.isLoggedIn()) {
                    // Logged-in case. For example, with a 1500 px content height, 100 px action
                    // bar, 60 px status bar and 150 px tab, the total is 1610. On a 1920 px screen
                    // the pad becomes 1920 - 1610 + 150 = 460 px.
                    int totalHeight = view.getHeight() - actionHeight + statusBarHeight + tabHeight;
                    if (totalHeight > screenHeight && bottomPad.getHeight() > tabHeight) {
                        setPlaceholderHeight(tabHeight);
                    } else if (totalHeight + 1 < screenHeight) {
                        setPlaceholderHeight(screenHeight - totalHeight + tabHeight);
                    }
                } else if (bottomPad.getHeight() > tabHeight) {
                    setPlaceholderHeight(tabHeight);
                }
            }
        });
        scrollView = (ScrollViewMonitor) rootView.findViewById(R.id.scrollview);

    }

    /**
     * Routes message taps by the login state captured in the last onResume, not by a fresh check.
     */
    private void onMessageClick(View v) {
        if (loggedIn) {
            onLoggedInMessageClick();
        } else {
            openNotLoggedNews();
        }
    }

    private void onLoggedInMessageClick() {
        openMessages();
    }

    /**
     * Opens the logged-out message page, records the bulletin and news click events, and clears
     * red point 19.
     */
    private void openNotLoggedNews() {
        NavigationManager.openNotLoggedMessage(getContext());
        EventManager.getInstance().onEvent(EVENT_TAG.ME_BULLETIN_CLICK);
        EventManager.getInstance().onEvent(EVENT_TAG.NOTLOGGED_NEWS_CLICK);
        RedPointManager.getInstance().clearRedPoint(19);
    }

    /**
     * After an orientation change the drag button goes back to its start position and its bottom
     * limit is re-read from the tab height dimension.
     */
    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (meButton == null) {
            return;
        }
        meButton.resetPosition();
        meButton.setBottomDistance((int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height));
        meButton.setDistanceXY(false);
    }

    /**
     * Cancels a showing blocking dialog so it does not stay on screen when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (blockingDialog != null && blockingDialog.isShowing()) {
            blockingDialog.cancel();
        }
    }

    /**
     * Only the settings row, the friend row and the login button are acted on here. Any other view
     * sent to this listener falls through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meSetLin:
                NavigationManager.openSettings(getContext());
                EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_CLICK);
                break;
            case R.id.reFriend:
                openFriends();
                break;
            case R.id.login:
                // Request code 100 is matched in onActivityResult to record a login success and
                // recheck VIP expiry.
                AccountProvider.getInstance().startLoginActivityForResultFromFragment(this, 100);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "9");
                break;
        }
    }

    /**
     * Starts empty. bindServiceRegion passes it to each new adapter, then loads the region's real
     * entrances through updateData.
     */
    ArrayList<EntranceRegionResListBean.EntranceResListBean> entrances = new ArrayList<>();

    /**
     * Rebuilds the region index, then binds every region whose number matches the service region
     * string to the ListView. For that region it also passes any ads stored under the dynamic menu
     * position.
     */
    private void bindRegions(List<EntranceRegionResListBean> regions, boolean fromCache, Map<MojiAdPosition, List<AdCommon>> adMap, boolean forceUpdate) {

        // collectRegions also prefixes the number of the first style_type 3 region that has a
        // number, so the comparison below sees the prefixed value for that region.
        collectRegions(regions);

        // Cleared so that statContentTask only scans containers bound by this pass.
        // bindServiceRegion adds the ListView back.
        gridContainers.clear();
        for (int i = 0; i < regions.size(); i++) {
            EntranceRegionResListBean region = regions.get(i);
            if (!hasRegionNo(region)) {
                continue;
            }
            String regionNo = region.region_no;
            // If several regions carry the service number, each one replaces the adapter, and the
            // last one wins.
            if (OperationEventRegion.R_ME_SERVICE.getRegionStr().equals(regionNo)) {
                List<AdCommon> serviceAds = null;
                if (adMap != null) {
                    MojiAdPosition servicePosition = MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_LOCAL;
                    if (adMap.containsKey(servicePosition)) {
                        serviceAds = adMap.get(servicePosition);
                    }
                }
                bindServiceRegion(region, serviceAds, forceUpdate);
                updateCityView();
            }
        }
    }

    /**
     * 从“生活”区域中删除明信片入口
     */
    private void removeBusinessCard(List<EntranceRegionResListBean> regions) {
        // Edits the caller's list in place. Only the first entry in a matching region whose name
        // equals the literal or whose id is 1313 is removed, and the method then returns, so later
        // matches in any region stay.
        if (regions == null || regions.isEmpty()) {
            return;
        }

        int regionsSize = regions.size();
        for (int j = 0; j < regionsSize; j++) {
            EntranceRegionResListBean region = regions.get(j);
            if ("生活".equals(region.region_name)) {
                ArrayList<EntranceRegionResListBean.EntranceResListBean> entranceResList = region.entrance_res_list;
                if (entranceResList != null && !entranceResList.isEmpty()) {
                    int entranceResListSize = entranceResList.size();
                    for (int k = 0; k < entranceResListSize; k++) {
                        if ("明信片".equals(entranceResList.get(k).entrance_name) || entranceResList.get(k).entrance_id == 1313) {
                            // Returning right after the removal means the cached size and index
                            // are never used on the shortened list.
                            entranceResList.remove(k);
                            return;
                        }
                    }
                }
            } else {
                continue;
            }
        }
    }


    /**
     * Builds a fresh adapter on every call, attaches it to the ListView, and registers the
     * ListView for visibility stats once. The region's entrances are then pushed in with the given
     * ads.
     */
    private void bindServiceRegion(EntranceRegionResListBean region, List<AdCommon> serviceAds, boolean forceUpdate) {
        serviceAdapter = new ToolGridAdapter(this, entrances, serviceAds, 12);
        gridView.setAdapter(serviceAdapter);
        if (!gridContainers.contains(gridView)) {
            gridContainers.add(gridView);
        }

        serviceAdapter.updateData(region.entrance_res_list, serviceAds, forceUpdate);
    }

    /**
     * A region counts as numbered when region_no is neither null nor empty.
     */
    private boolean hasRegionNo(EntranceRegionResListBean region) {
        return !TextUtils.isEmpty(region.region_no);
    }

    /**
     * Resets the name, number and entrance indexes and refills them from style_type 3 regions that
     * have both a name and a number.
     */
    private void collectRegions(List<EntranceRegionResListBean> regions) {
        regionEntrances.clear();
        regionNames.clear();
        regionNos.clear();

        // Only the first numbered style_type 3 region is renamed. The rename writes into the
        // shared bean, so running this again on the same list would add the prefix a second time.
        boolean regionRenamed = false;
        for (EntranceRegionResListBean region : regions) {
            if (region.style_type != 3) {
                continue;
            }
            if (!TextUtils.isEmpty(region.region_name) && hasRegionNo(region)) {
                regionEntrances.put(region.region_name, region.entrance_res_list);
                regionNames.add(region.region_name);
                regionNos.add(region.region_no);
            }

            if (!regionRenamed && hasRegionNo(region)) {
                regionRenamed = true;
                region.region_no = "tab_region" + region.region_no;
            }
        }
    }

    private View inflateLayout(@LayoutRes int layoutId) {
        return inflater.inflate(layoutId, contentContainer, false);
    }

    /**
     * Receives MePresenter results on behalf of the fragment and turns them into adapter updates,
     * error views or toasts.
     */
    class MeCallbackImpl implements MePresenter.MeCallback {

        /**
         * Ignores the result if the view has not been built or the entity has no region list.
         * Cached data sets statusPending, so a later error tries the status-layout path.
         */
        @Override
        public void onServiceDataReady(MeServiceEntity entity, boolean fromCache) {
            if (contentContainer == null || entity == null || entity.entrance_region_res_list == null) {
                return;
            }
            statusPending = fromCache;
            bindRegions(entity.entrance_region_res_list, false, null, false);
        }

        /**
         * A full network result clears retry and error state, removes the filtered entry, binds
         * regions with their ads, and then schedules the on-screen entrance report.
         */
        @Override
        public void onRegionsReady(List<EntranceRegionResListBean> regions, Map<MojiAdPosition, List<AdCommon>> adMap) {
            // Must run before bindRegions so the removed entry never reaches the adapter.
            removeBusinessCard(regions);
            retryCount = 0;
            statusPending = false;
            hasNetworkError = false;
            bindRegions(regions, false, adMap, false);
            refreshToolGrid();
        }

        @Override
        public void onTabAdsLoaded(List<EntranceRegionResListBean.EntranceResListBean> entrances, List<AdCommon> adCommons, String s, int i) {

        }

        /**
         * Binds the first region without ads only when it has at least one entrance. Otherwise it
         * just logs.
         */
        @Override
        public void onFirstRegionLoaded(EntranceRegionResListBean firstRegion) {
            if (firstRegion != null && (firstRegion.entrance_res_list != null && firstRegion.entrance_res_list.size() != 0)) {
                bindServiceRegion(firstRegion, null, false);
            } else {
                MJLogger.verbose("zdxmenu3", "    -----本地服务数据为空---不展示视图 onServiceSuccess  ");
            }
        }

        @Override
        public void onServiceRequestFailed(int errorCode) {
            showErrorToast(errorCode);
        }

        /**
         * Schedules the visibility report and flags the error, so a later reconnect or location
         * update reloads.
         */
        @Override
        public void onError(int errorCode) {
            refreshToolGrid();
            hasNetworkError = true;
            if (statusPending && statusLayout != null) {
                // Created only once, so the error view it shows always follows the errorCode of
                // the failure that first built it.
                if (retryRunnable == null) {
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The codes are grouped the same way as in showErrorToast. Every retry
                            // click shows the loading view and calls updateData(false).
                            switch (errorCode) {
                                case 1001:
                                case 1002:
                                    statusLayout.showNetworkUnavailableListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            statusLayout.showLoadingView();
                                            updateData(false);
                                        }
                                    });
                                    break;
                                case 600:
                                case 601:
                                case 602:
                                    statusLayout.showErrorMode(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            statusLayout.showLoadingView();
                                            updateData(false);
                                        }
                                    }, 1);
                                    break;
                                default:
                                    statusLayout.showNoNetworkListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            statusLayout.showLoadingView();
                                            updateData(false);
                                        }
                                    });
                                    break;
                            }
                        }
                    };
                }
                // The view switch happens one second later on the status layout's handler.
                statusLayout.postDelayed(retryRunnable, 1000);
            } else {
                // Without cached data or a status layout the failure is only shown as a toast.
                showErrorToast(errorCode);
            }
        }

        /**
         * Even with no service data the city is rechecked and the content view is shown instead of
         * a loading or error view.
         */
        @Override
        public void onServiceEmpty() {
            refreshToolGrid();
            checkCityChange();
            if (statusLayout != null) {
                statusLayout.showContentView();
            }
        }

        @Override
        public void onServiceRequestEmpty() {

        }

        /**
         * Routes late entrance updates by region string, to the tool adapter or the service
         * adapter. An empty region string is ignored, and each branch only runs if its adapter
         * already exists.
         */
        @Override
        public void onEntrancesLoaded(List<EntranceRegionResListBean.EntranceResListBean> entrances, List<AdCommon> adCommons, String regionStr) {
            if (TextUtils.isEmpty(regionStr)) {
                return;
            }
            if (regionStr.equals(OperationEventRegion.R_ME_TOOL.getRegionStr())) {
                if (toolAdapter != null) {
                    toolAdapter.updateData(entrances, adCommons, true);
                }
            } else if (regionStr.equals(OperationEventRegion.R_ME_SERVICE.getRegionStr())) {
                if (serviceView != null && serviceAdapter != null) {
                    serviceAdapter.updateDataWithCallback(entrances, adCommons, true, new IUpdateTabView() {
                        @Override
                        public void updateEntrances(List<EntranceRegionResListBean.EntranceResListBean> entranceResListBeans) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Adds the header control's view at full width and wrapped height into the head container.
     */
    private void addHeadView() {
        View headView = headControl.createView();
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headContainer.addView(headView, headParams);
    }

    /**
     * Attaches one badge each to the friend, message and second message layouts. Every badge is
     * hidden as GONE when empty. The layouts must already be found, so this runs from
     * initServiceView after the findViewById calls.
     */
    private void initBadges() {
        friendDynamicBadge = new BadgeView(getContext());
        friendDynamicBadge.setHideVisibility(View.GONE);
        friendDynamicBadge.setBadgeMargin(0, 0, 0, 0);
        friendRedLayout.addView(friendDynamicBadge);
        friendDynamicBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC);

        xiaomoBadge = new BadgeView(getContext());
        xiaomoBadge.setHideVisibility(View.GONE);
        xiaomoBadge.setBadgeMargin(0, 7, 8, 0);

        xiaomoBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_XIAOMO_COUNT);
        messageRedLayout.addView(xiaomoBadge);


        mineBadge = new BadgeView(getContext());
        mineBadge.setHideVisibility(View.GONE);
        mineBadge.setBadgeMargin(0, 0, 0, 0);
        messageRedLayoutTwo.addView(mineBadge);
        mineBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_MINE);
    }

    /**
     * Shows the ad icon on the drag button. Show tracking and the click hook are only set when the
     * ad has an icon control.
     */
    public void showBlockingIcon(AdBlocking adBlocking) {
        if (adBlocking == null || adBlocking.icon == null || meButton == null) {
            return;
        }
        meButton.setImageDrawable(adBlocking.icon);
        meButton.setVisibility(View.VISIBLE);
        if (adBlocking.mBlockingIconControl != null) {
            adBlocking.mBlockingIconControl.recordShow();
            meButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adBlocking.mBlockingIconControl.setClick();
                }
            });
        }
    }

    /**
     * Hides the drag button. Nothing happens while the view is not built.
     */
    public void hideDragButton() {
        if (meButton != null) {
            meButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a blocking ad dialog whose close path animates the ad into the drag button. It does
     * nothing without a context, a button or an icon control, or while another dialog is showing.
     */
    public void showBlockingDialog(final AdBlocking adBlocking) {
        if (getContext() == null || meButton == null || adBlocking.mBlockingIconControl == null) {
            return;
        }

        if (blockingDialog != null && blockingDialog.isShowing()) {
            // 弹窗正在显示
            return;
        }

        final BlockingViewCreater.BlockingView blockingView = BlockingViewCreater.createBlockingView(getContext(), adBlocking);
        if (blockingView == null) {
            return;
        }
        // The button gets the ad icon but stays invisible, so the close animation can fly to its
        // position. The button is made visible again when the animation ends.
        meButton.setImageDrawable(adBlocking.icon);
        meButton.setVisibility(View.INVISIBLE);
        blockingDialog = BlockingViewCreater.createDialog(getContext(), blockingView.root);
        blockingDialog.show();
        // Records a show for both the dialog ad and its icon, and stores the ad id through
        // BlockingDbManager.
        adBlocking.mBlockingControl.recordShow();
        adBlocking.mBlockingIconControl.recordShow();
        new BlockingDbManager(getContext()).setMe(adBlocking.adId);

        // The listener consumes only the back key's up event, so the dialog's own back handling
        // does not close it. The animated close runs instead. Other keys pass through.
        blockingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Without a close animation the image itself shrinks and moves to the button; with
                // one, the whole root scales then moves. Back press and the close button pass
                // false and record a normal close.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (adBlocking.closeAnimation == null) {
                        animateBlockingCloseIcon(adBlocking, blockingView, (Dialog) dialog, false);
                    } else {
                        animateBlockingClose(adBlocking, blockingView, (Dialog) dialog, false);
                    }
                    return true;
                }
                return false;
            }
        });

        blockingView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBlocking.closeAnimation == null) {
                    animateBlockingCloseIcon(adBlocking, blockingView, blockingDialog, false);
                } else {
                    animateBlockingClose(adBlocking, blockingView, blockingDialog, false);
                }
            }
        });
        // Tapping the ad counts a click and dismisses at once, without animation, then reveals the
        // button.
        blockingView.blockingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meButton != null) {
                    meButton.setVisibility(View.VISIBLE);
                }
                adBlocking.mBlockingControl.setClick();
                blockingDialog.dismiss();
            }
        });

        // A tap on the root outside the ad passes true, so the close is reported as the
        // other-close event through reportAdClose instead of recordClose.
        blockingView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adBlocking.closeAnimation == null) {
                    animateBlockingCloseIcon(adBlocking, blockingView, blockingDialog, true);
                } else {
                    animateBlockingClose(adBlocking, blockingView, blockingDialog, true);
                }
            }

        });


        // Replaces any earlier button click handler so that button taps count as icon clicks for
        // this ad.
        meButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adBlocking.mBlockingIconControl.setClick();
            }
        });


    }

    /**
     * Shows a blocking ad dialog with no icon animation. Every close path just dismisses and
     * records a close.
     */
    public void showBlockingDialogSimple(final AdBlocking adBlocking) {
        if (getContext() == null) {
            return;
        }
        final BlockingViewCreater.BlockingView blockingView = BlockingViewCreater.createBlockingView(getContext(), adBlocking);
        if (blockingView == null) {
            return;
        }
        // The button is hidden before the showing-dialog check, so it is hidden even when this
        // call returns early.
        if (meButton != null) {
            meButton.setVisibility(View.GONE);
        }
        if (blockingDialog != null && blockingDialog.isShowing()) {
            // 弹窗正在显示
            return;
        }
        blockingDialog = BlockingViewCreater.createDialog(getContext(), blockingView.root);
        blockingDialog.show();
        // This show is recorded against the image view, unlike the animated variant, which records
        // without a view.
        adBlocking.mBlockingControl.recordShow(blockingView.blockingImage);
        new BlockingDbManager(getContext()).setMe(adBlocking.adId);

        blockingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (blockingDialog != null && blockingDialog.isShowing()) {
                        blockingDialog.dismiss();
                    }
                    adBlocking.mBlockingControl.recordClose();
                    return true;
                }
                return false;
            }
        });

        blockingView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockingDialog != null && blockingDialog.isShowing()) {
                    blockingDialog.dismiss();
                }
                adBlocking.mBlockingControl.recordClose();
            }
        });
        // Only this path clears blockingDialog after dismissing. The other close paths keep the
        // dismissed dialog referenced.
        blockingView.blockingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBlocking != null) {
                    adBlocking.mBlockingControl.setClick(v);
                }
                if (blockingDialog != null && blockingDialog.isShowing()) {
                    blockingDialog.dismiss();
                    blockingDialog = null;
                }
            }
        });
        blockingView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blockingDialog != null && blockingDialog.isShowing()) {
                    blockingDialog.dismiss();
                }
                adBlocking.mBlockingControl.recordClose();
            }
        });
    }

    /**
     * Shrinks the ad image onto the drag button in one combined animation, then reveals the
     * button, dismisses the dialog and reports the close. isReport picks reportAdClose over
     * recordClose.
     */
    private void animateBlockingCloseIcon(final AdBlocking adBlocking, final BlockingViewCreater.BlockingView blockingView, final Dialog dialog, final boolean isReport) {
        // When the button is gone or the fragment is detached there is nothing to animate to, so
        // the dialog closes at once with the same reporting.
        if (meButton == null || !isAdded()) {
            dialog.dismiss();
            if (isReport) {
                reportAdClose(adBlocking.mBlockingControl);
            } else {
                adBlocking.mBlockingControl.recordClose();
            }
            return;
        }
        int nowLocation[] = new int[2];
        meButton.getLocationOnScreen(nowLocation);
        final int viewLocation[] = new int[2];
        blockingView.blockingImage.getLocationOnScreen(viewLocation);//动图当前的位置
        blockingView.blockingImage.getLocationOnScreen(viewLocation);//动图当前的位置
        // Scale factors bring the image down to the item height dimension. For example, a 600 px
        // wide image and a 60 px item give a factor of 0.1.
        float scaleX = (float) resources.getDimensionPixelSize(R.dimen.me_item_height) / blockingView.blockingImage.getWidth();
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, scaleX);
        float scaleY = (float) resources.getDimensionPixelSize(R.dimen.me_item_height) / blockingView.blockingImage.getHeight();
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, scaleY);

        // Scaling pivots on the view's centre by default, so the scaled left edge sits at x + (1 -
        // scale) * width / 2. With the image at x = 100, width 600 and scale 0.1 that edge is at
        // 370, and a button at x = 900 gives a shift of 530.
        float translateX = nowLocation[0] - (viewLocation[0] + (1 - scaleX) * blockingView.blockingImage.getWidth() / 2);
        float translateY = nowLocation[1] - (viewLocation[1] + (1 - scaleY) * blockingView.blockingImage.getHeight() / 2);
        PropertyValuesHolder translateValue1 = PropertyValuesHolder.ofFloat("translationX", 0, translateX);
        PropertyValuesHolder translateValue2 = PropertyValuesHolder.ofFloat("translationY", 0, translateY);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(blockingView.blockingImage, translateValue1, translateValue2, propertyScaleX, propertyScaleY);
        blockingView.closeButton.setVisibility(View.GONE);
        objectAnimator.start();
        // The listener is added right after start, which is still before the animation can end, so
        // the end callback is not missed.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                meButton.setVisibility(View.VISIBLE);
                dialog.dismiss();
                if (isReport) {
                    reportAdClose(adBlocking.mBlockingControl);
                } else {
                    adBlocking.mBlockingControl.recordClose();
                }
            }
        });

    }

    /**
     * Closes in two stages. The root first scales down to the item size, then moves onto the
     * button once the new position can be measured. Callers in this class only reach it when the
     * ad has a close animation.
     */
    private void animateBlockingClose(final AdBlocking adBlocking, final BlockingViewCreater.BlockingView blockingView, final Dialog dialog, final boolean isReport) {
        if (meButton != null) {

        } else {
            dialog.dismiss();
            if (isReport) {
                reportAdClose(adBlocking.mBlockingControl);
            } else {
                adBlocking.mBlockingControl.recordClose();
            }
            return;
        }
        // The button position is read once before scaling. The image position is read again after
        // scaling, because scaling moves where the image sits on screen.
        final int nowLocation[] = new int[2];
        meButton.getLocationOnScreen(nowLocation);
        final int viewLocation[] = new int[2];
        blockingView.blockingImage.getLocationOnScreen(viewLocation);//启动动画执行前，动图当前的位置
        int bIconWidth = resources.getDimensionPixelSize(R.dimen.me_item_height);
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, bIconWidth / (float) blockingView.blockingImage.getWidth());
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, bIconWidth / (float) blockingView.blockingImage.getHeight());
        // Scaling keeps its default duration and interpolator. Only the later move sets 400 ms and
        // its own curve.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(blockingView.root, propertyScaleY, propertyScaleX);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //缩放结束后
                blockingView.blockingImage.getLocationOnScreen(viewLocation);//缩放后动图的位置
                // The move is the difference between the button and the scaled image, which
                // already reflects the completed scale.
                PropertyValuesHolder translateValue1 = PropertyValuesHolder.ofFloat("translationX", 0, nowLocation[0] - viewLocation[0]);
                PropertyValuesHolder translateValue2 = PropertyValuesHolder.ofFloat("translationY", 0, nowLocation[1] - viewLocation[1]);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(blockingView.root, translateValue1, translateValue2);
                // PathInterpolatorCompat.create with one control point gives a quadratic curve
                // from (0,0) to (1,1). Its control point at (0,1) makes the move start fast and
                // slow down near the end.
                objectAnimator.setInterpolator(PathInterpolatorCompat.create(0, 1));
                objectAnimator.setDuration(400);
                // Swapping in the close animation drawable and delaying the move by 300 ms lets it
                // play before the image travels.
                if (adBlocking.closeAnimation != null) {
                    blockingView.blockingImage.setImageDrawable(adBlocking.closeAnimation);
                    objectAnimator.setStartDelay(300);//设置闭屏动画
                }
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        meButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        //统计
                        if (isReport) {
                            reportAdClose(adBlocking.mBlockingControl);
                        } else {
                            adBlocking.mBlockingControl.recordClose();
                        }
                    }
                });
                objectAnimator.start();
            }
        });
        // The close button is hidden before scaling starts so it does not shrink along with the
        // root.
        blockingView.closeButton.setVisibility(View.GONE);
        scaleAnimator.start();
    }

    /**
     * Sends the other-close event with the ad id, and passes the ad's close stats URL to the ad
     * monitor receiver.
     */
    final void reportAdClose(BlockingControl blockingControl) {
        AdCommon adInfo = blockingControl.getAdInfo();
        EventManager.getInstance().onEventWithParams(EVENT_TAG.NEW_AD_BLOCKING_ME_CLOSE_OTHER, String.valueOf(adInfo.id), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adInfo.closeStaticsUrl));
    }

    /**
     * Runs on a background thread to report every entrance row currently on screen. Each run
     * reports all visible rows again; nothing is remembered between runs.
     */
    private MJRunnable statContentTask = new MJRunnable(ThreadPriority.BACKGROUND) {
        @Override
        public void run() {
            // The limit follows the login state at run time, because the logged-in and offline
            // headers have different heights.
            int scrollLimit = currentScrollLimit();
            final ArrayList<ViewGroup> containers = new ArrayList<>();
            // Works on a copy so that bindRegions clearing gridContainers on the main thread does
            // not change the list mid-loop.
            containers.addAll(gridContainers);
            int[] screenLocation = new int[2];
            for (int i = 0; i < containers.size(); i++) {
                ViewGroup container = containers.get(i);
                if (container == null) {
                    continue;
                }
                int count = container.getChildCount();
                for (int j = 0; j < count; j++) {
                    View child = container.getChildAt(j);
                    if (child == null) {
                        break;
                    }
                    // Rows carry their entrance bean as a tag under the iv_tool key. Untagged rows
                    // are skipped, and a null child ends the scan of that container.
                    Object tag = child.getTag(R.id.iv_tool);
                    if (tag == null) {
                        continue;
                    }
                    EntranceRegionResListBean.EntranceResListBean entrance = (EntranceRegionResListBean.EntranceResListBean) tag;
                    child.getLocationOnScreen(screenLocation);
                    // Both bounds are exclusive. A row counts only when its top lies below the
                    // header limit and above the tab bar limit.
                    if (screenLocation[1] > scrollLimit && screenLocation[1] < scrollMaxOffset) {
                        MJLogger.debug("lijf", "statContent: " + entrance.entrance_name);
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CONTENT_SHOW, String.valueOf(entrance.entrance_id));
                    }
                }
            }
        }
    };

    /**
     * Schedules the on-screen entrance report. contentContainer must already exist, so this only
     * works after initViews.
     */
    public void refreshToolGrid() {
        // Posting to the view lets pending layout finish before row positions are measured on the
        // worker thread.
        contentContainer.post(new Runnable() {
            @Override
            public void run() {
                MJThreadManager.getInstance().execute(statContentTask, ThreadType.NORMAL_THREAD);
            }
        });
    }

    /**
     * Clears the hidden flag so connectivity events can reload data again.
     */
    @Override
    protected void onShow() {
        hidden = false;
    }

    @Override
    protected void onHide() {
        hidden = true;
    }

    /**
     * Shorthand for a reload without the extra flag that updateDataAndReload passes to loadAllAds.
     */
    public void updateData(boolean isLocation) {
        updateDataAndReload(isLocation, false);
    }

    /**
     * Refreshes service data and ads. When isLocation is false it always re-requests service data.
     * When isLocation is true it only does so if the presenter's city changed or the last request
     * failed, and then it re-syncs the shown city. Ads are loaded in every case, with flags passed
     * through.
     */
    public void updateDataAndReload(boolean isLocation, boolean flags) {
        MJLogger.info("TabMeFragment", "updateData2: " + isLocation);
        boolean areaChanged = false;
        // Non-location path. The loading view only appears when the device is connected, the last
        // data came from cache and a status layout exists. The host must be a MainActivity for the
        // pressed-background cast.
        if (!isLocation) {
            if (DeviceTool.isConnected() && statusPending && statusLayout != null) {
                statusLayout.showLoadingView();
            }
            if (hostActivity != null) {
                ((MainActivity) hostActivity).setPressedBG(false);
            }
            restorePressed();
        } else {
            // The presenter's city is compared with the remembered selection. A mismatch marks the
            // area as changed and refreshes the label before requesting new service data.
            int currentCityId = presenter.getCityId();
            if (selectedCityId != currentCityId) {
                areaChanged = true;
            }
            // A previous network error also forces a service request, even when the city is
            // unchanged.
            if (areaChanged || hasNetworkError) {
                if (areaChanged) {
                    refreshCityInfo();
                    updateCityView();
                }

                selectedCityId = currentCityId;
                restorePressed();
            }
            // Runs whether or not anything changed, so a mismatch between the shown city and the
            // selected city is fixed here.
            checkCityChange();
        }
        presenter.loadAllAds(isLocation, flags);
    }

    /**
     * Clears the host's pressed background and asks the presenter for fresh service data.
     */
    private void restorePressed() {
        if (hostActivity != null) {
            ((MainActivity) hostActivity).setPressedBG(false);
        }
        presenter.requestServiceData();
    }

    /**
     * When the shown city differs from selectedCityId, the label is re-read from the area manager
     * and entrances are requested for selectedCityId. refreshCityInfo then overwrites cityId again
     * with the area manager's id.
     */
    private void checkCityChange() {
        if (cityId != selectedCityId) {
            cityId = selectedCityId;
            refreshCityInfo();
            updateCityView();
            presenter.requestServiceEntrances(String.valueOf(selectedCityId));
        }
    }

    /**
     * Writes cityName to the location label and shows the pin only for a located city. It does
     * nothing while locationText is null.
     */
    private void updateCityView() {

        if (locationText == null) {

            return;
        }
        locationText.setText(cityName);
        if (isLocationCity) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a fresh location. On success it sets the shown city to the located city and
     * district and requests that city's entrances. A null result goes to the empty error handler,
     * so the city stays unchanged.
     */
    private void locateCity() {
        MJLocationManager locationManager = new MJLocationManager();
        locationManager.locateFrom(getContext(), MJLocationSource.MOJI_LOCATION, new MJLocationListener() {
            @Override
            public void onLocateError(MJLocation location) {

            }

            @Override
            public void onLocateSuccess(MJLocation location) {
                if (location != null) {
                    cityName = TextUtil.concat(defaultCityName, location.getCity(), location.getDistrict()).toString();
                    cityId = location.getMJCityID();
                    isLocationCity = true;
                    updateCityView();
                    MJLogger.debug("lijf", "onLocateSuccess: " + cityName);
                    presenter.requestServiceEntrances(String.valueOf(cityId));
                } else {
                    onLocateError(location);
                }
            }

            @Override
            public void onOtherDataReady(MJLocation location) {

            }
        });
    }

    /**
     * Handles two results. Request 17 carries an area_info parcel for a new city. Request 100 is
     * the login started from onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17 && data != null) {
            AreaInfo areaInfo = data.getParcelableExtra("area_info");
            // A missing area or the city already shown ends handling here.
            if (areaInfo == null || cityId == areaInfo.cityId) {
                return;
            }
            // A location area triggers a new locate. Other areas are applied only when their id is
            // positive, with an empty name replacing a missing one.
            if (areaInfo.isLocation) {
                locateCity();
            } else if (areaInfo.cityId > 0) {
                isLocationCity = false;
                cityName = TextUtils.isEmpty(areaInfo.cityName) ? "" : areaInfo.cityName;
                cityId = areaInfo.cityId;
                updateCityView();
                presenter.requestServiceEntrances(String.valueOf(cityId));
            }
        } else if (requestCode == 100 && AccountProvider.getInstance().isLoggedIn()) {
            // Counted only if the user is logged in on return. The VIP check also needs a context.
            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "9");
            if (getContext() != null) {
                presenter.checkVipExpiry(getContext());
            }
        }
    }

    /**
     * Refreshes the header for the current login state, sets the online row's top margin, sets the
     * header alpha from the scroll position, recomputes scrollOffset after layout, and runs any
     * reload requested by a VIP login.
     */
    @Override
    public void onResume() {
        super.onResume();
        headControl.onResume();
        // Stored for onMessageClick, which relies on this snapshot.
        loggedIn = accountProvider.isLoggedIn();
        userInfo = headControl.getUserInfo();

        // A change in login state since the last snapshot scrolls the page back to the top,
        // because the header height differs between the two states.
        if (loggedIn != wasLoggedIn) {
            scrollView.scrollTo(0, 0);
        }
        if (loggedIn && userInfo != null) {
            MJLogger.info("TabMeFragment", "" + userInfo.isVip());
            if (friendLayout != null) {
                friendLayout.setVisibility(View.VISIBLE);
            }
            userInfo.isVip();
            offlineTab.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
            nickView.setText(userInfo.nick);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) onlineLayout.getLayoutParams();
            int nickTop;
            // The top margin is 0 once scrolled. At the top it is 15 dp without a signature and 5
            // dp with one.
            if (scrollView.getScrollY() != 0) {
                nickTop = 0;
            } else if (TextUtils.isEmpty(userInfo.sign)) {
                nickTop = margin15dp;
            } else {
                nickTop = margin5dp;
            }

            lp.topMargin = nickTop;
            onlineLayout.setLayoutParams(lp);
        } else {
            if (friendLayout != null) {
                friendLayout.setVisibility(View.GONE);
            }
            offlineTab.setVisibility(View.VISIBLE);
            onlineLayout.setVisibility(View.GONE);
        }
        // The header colour is set again on each resume. Its alpha is then set to fully opaque
        // when scrolled and fully transparent at the top.
        headerView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.me_head_color));
        int scrollY = scrollView.getScrollY();
        if (scrollY > 0) {
            headerView.getBackground().setAlpha(255);
        } else {
            headerView.getBackground().setAlpha(0);
        }

        // Posted so the container's top is read after layout has placed it.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                scrollOffset = contentContainer.getTop() - resources.getDimensionPixelOffset(R.dimen.me_login_h);
            }
        });
        wasLoggedIn = loggedIn;

        RedPointManager.getInstance().refresh();
        // Set by onVipLoginEvent whether or not that login succeeded. This triggers a
        // location-mode reload with the extra flag, and the flag is cleared either way.
        if (vipRequestPending) {
            MJLogger.verbose("zdxvip", " -----   会员请求1");
            updateDataAndReload(true, true);
        }
        vipRequestPending = false;
    }

    /**
     * Returns the upper visibility bound for statContentTask, chosen by the login state at call
     * time.
     */
    private int currentScrollLimit() {
        return AccountProvider.getInstance().isLoggedIn() ? onlineScrollLimit : offlineScrollLimit;
    }


    /**
     * Unregisters from EventBus and shuts down the header control. onCreateView registers again if
     * the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        headControl.onDestroy();
    }

    /**
     * Records the friends event, then may show the real-name dialog. The dialog is required when
     * the stored real name is empty or the literal string "null".
     */
    private void openFriends() {
        EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS);
        String nick = new ProcessPrefer().getRealName();
        RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(getContext());
        builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
            @Override
            public void onPositive() {
                NavigationManager.openRealNameAuth(getContext());
            }
        });
        builder.needCheck(TextUtils.isEmpty(nick) || "null".equals(nick));
        // The friend activity opens only when show() returns false. Red point 18 is cleared only
        // after the badges exist.
        if (!builder.show()) {
            Intent intent = new Intent(getContext(), FriendDynamicActivity.class);
            getContext().startActivity(intent);
            EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_TRENDS_CLICK);
            if (null != friendDynamicBadge) {
                RedPointManager.getInstance().clearRedPointAndSync(18, false);
            }
        }
    }

    /**
     * Records the message events and applies the same real-name check as openFriends. Only when
     * show() returns false does it open the message center and clear red point 20.
     */
    private void openMessages() {
        EventManager.getInstance().onEvent(EVENT_TAG.ME_MSG);
        EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_CLICK);
        String nick = new ProcessPrefer().getRealName();
        RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(getContext());
        builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
            @Override
            public void onPositive() {
                NavigationManager.openRealNameAuth(getContext());
            }
        });
        builder.needCheck(TextUtils.isEmpty(nick) || "null".equals(nick));
        if (!builder.show()) {
            NavigationManager.openMessageCenter(getContext());
            RedPointManager.getInstance().clearRedPoint(20);
        }
    }


    /**
     * A logout reloads the page in non-location mode on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(BusEventCommon.LogoutSuccessEvent event) {
        updateData(false);
    }

    /**
     * A successful VIP login reloads immediately with the extra flag. The pending flag is set in
     * every case, so onResume reloads again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipLoginEvent(VipUserLoginEvent event) {
        boolean loggedIn = event.success;
        MJLogger.info("TabMeFragment", "onVipLoginEvent: " + loggedIn);
        if (loggedIn) {
            updateDataAndReload(false, true);
        }
        vipRequestPending = true;
    }

    /**
     * Reloads only when the device is connected, the last request failed and the tab is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectivityChange(ConnectivityChangeEvent event) {
        if (DeviceTool.isConnected() && hasNetworkError && !hidden) {
            updateData(false);
        }
    }


    /**
     * Maps error codes to toasts. 1001 and 1002 show network_unaviable, 600 to 602 show
     * weather_update_fail, and every other code shows network_exception.
     */
    private void showErrorToast(int errorCode) {
        switch (errorCode) {
            case 1001:
            case 1002:
                ToastTool.showToast(R.string.network_unaviable);
                break;
            case 600:
            case 601:
            case 602:
                ToastTool.showToast(R.string.weather_update_fail);
                break;
            default:
                ToastTool.showToast(R.string.network_exception);
                break;
        }
    }

    /**
     * Sets the bottom pad's height in pixels and re-applies its layout params so the new size
     * takes effect on the next layout.
     */
    private void setPlaceholderHeight(int height) {
        ViewGroup.LayoutParams bptParams = bottomPad.getLayoutParams();
        bptParams.height = height;
        bottomPad.setLayoutParams(bptParams);
    }


    /**
     * Inflates the service section, finds its rows, badge holders and ListView, wires their clicks
     * and adds the section to the content container.
     */
    private void initServiceView() {
        // If inflation throws, the error is logged and the section fields stay null. Later code
        // that reads gridView or these layouts assumes this succeeded.
        try {
            serviceView = inflateLayout(R.layout.me_layout_servic);
        } catch (Exception e) {
            MJLogger.error("TabMeFrag", e.getMessage());
            return;
        }
        friendLayout = (RelativeLayout) serviceView.findViewById(R.id.reFriend);
        reMessageLayout = (RelativeLayout) serviceView.findViewById(R.id.reMessage);
        setLayout = (LinearLayout) serviceView.findViewById(R.id.meSetLin);
        friendRedLayout = (RelativeLayout) serviceView.findViewById(R.id.redFriendRe);
        messageRedLayout = (RelativeLayout) serviceView.findViewById(R.id.redMessageRe);
        messageRedLayoutTwo = (RelativeLayout) serviceView.findViewById(R.id.redMessageReTwo);
        gridView = (ListView) serviceView.findViewById(R.id.gridview);
        // Must follow the three findViewById calls for the red layouts above, because initBadges
        // adds badges into them.
        initBadges();

        friendLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);

        // Message taps go through onMessageClick, not the shared onClick switch.
        reMessageLayout.setOnClickListener(this::onMessageClick);
        ViewParent serviceParent = serviceView.getParent();
        MJLogger.error("TabMeFragment", "updateService: parent is null");
        // The section is only added when it has no parent, so calling this again does not attach
        // it twice.
        if (serviceParent == null) {
            contentContainer.addView(serviceView);
        }
    }


}
