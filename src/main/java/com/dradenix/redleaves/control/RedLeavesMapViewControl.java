/*
 * Hosts a two-tab map area inside a parent fragment, where a radio group switches between a
 * scenic-spot map fragment and a forecast map fragment held by an MJFragmentTabHost. initView must
 * run before any tab call, since it looks up the tab host and adds both tabs with one shared
 * bundle holding the city id and location flag. Tab switches come back through onTabChanged, which
 * records the current tab and tells the scenic-spot fragment to enter or exit. That fragment is
 * looked up lazily by its tab tag and cached, and later city changes go straight to it.
 */
package com.dradenix.redleaves.control;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.dradenix.base.MJFragmentTabHost;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.callback.RedLeavesMapViewCallback;
import com.dradenix.redleaves.data.MapData;
import com.dradenix.redleaves.fragment.ForecastMapFragment;
import com.dradenix.redleaves.fragment.RedLeavesSceneMapFragment;
import com.dradenix.redleaves.presenter.RedLeavesMapViewPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;

/**
 * 红叶地图视图
 */
public class RedLeavesMapViewControl extends RedLeavesViewControl<MapData, RedLeavesMapViewPresenter> implements RedLeavesMapViewCallback, RadioGroup.OnCheckedChangeListener, MJFragmentTabHost.OnMJTabChangeListener {
    private RadioGroup mRadioGroup;
    private int cityId;
    private boolean isLocation;
    // Tab 切换容器
    private MJFragmentTabHost tabHost;
    // 当前Tab
    private String currentTabId = "";

    /**
     * Its child fragment manager holds the tab fragments and is where the scenic-spot fragment is
     * found by tag.
     */
    private Fragment parentFragment;

    /**
     * Null until a lookup by the VIEW_SPOT_MAP tag succeeds; each caller retries the lookup while
     * it is still null, because the fragment may not be added yet.
     */
    private RedLeavesSceneMapFragment sceneMapFragment;

    @Override
    protected int getResLayoutId() {
        return R.layout.layout_red_leaves_map;
    }

    @Override
    protected void onCreatedView(View view) {

    }


    @Override
    public void initView(View view) {
        tabHost = (MJFragmentTabHost) view.findViewById(android.R.id.tabhost);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.map_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        // Runs after tabHost is assigned, because initTabs calls setup on it.
        initTabs();

    }

    @Override
    protected void onBindViewData(MapData data) {

    }


    /**
     * The superclass constructor already calls createPresenter, so the presenter receives this
     * control before parentFragment, cityId and isLocation are set here.
     */
    public RedLeavesMapViewControl(Fragment parentFragment, int cityId, boolean isLocation) {
        super(parentFragment.getActivity(), 3);
        this.parentFragment = parentFragment;
        this.cityId = cityId;
        this.isLocation = isLocation;
    }

    /**
     * Maps the checked radio id to a tab id and logs a click event; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        if (i == R.id.map_type_view_spot) {
            tabHost.onTabChanged(TAB_TYPE.VIEW_SPOT_MAP.mTabID);
            EventManager.getInstance().onEvent(EVENT_TAG.LEAF_ATTRACTIONSMAP_BUTTON_CLICK);

        } else if (i == R.id.map_type_forecast) {
            tabHost.onTabChanged(TAB_TYPE.FORECAST_MAP.mTabID);
            EventManager.getInstance().onEvent(EVENT_TAG.LEAF_TRENDMAP_BUTTON_CLICK);
        }
    }


    @Override
    protected ViewGroup.LayoutParams onGenerateLayoutParams(View view) {
        // Full width, with a fixed height read from the red_leaves_map_height dimension.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DeviceTool.getDimension(R.dimen.red_leaves_map_height));
    }

    /**
     * 地图 Tab 类型
     */
    public enum TAB_TYPE {
        /**
         * Each tab id equals its constant's name, which onTabChanged relies on through
         * TAB_TYPE.valueOf; an id that matches no constant would throw IllegalArgumentException.
         */
        VIEW_SPOT_MAP("VIEW_SPOT_MAP", RedLeavesSceneMapFragment.class),
        FORECAST_MAP("FORECAST_MAP", ForecastMapFragment.class);
        public String mTabID;
        public Class mFragmentClz;

        TAB_TYPE(String tabId, Class fragmentClz) {
            this.mTabID = tabId;
            this.mFragmentClz = fragmentClz;
        }

        public Class getFragmentClz() {
            return mFragmentClz;
        }
    }


    /**
     * 初始化 Tab 切换
     */
    private void initTabs() {
        // Uses the parent's child fragment manager with R.id.maincontent as the container, so the
        // tab fragments nest inside parentFragment.
        tabHost.setup(getContext(), parentFragment.getChildFragmentManager(), R.id.maincontent);
        TAB_TYPE[] typeArray = TAB_TYPE.values();
        // One bundle is shared by every tab and built from the fields at setup time, so a later
        // updateCity does not change it.
        Bundle bundle = new Bundle();
        bundle.putInt("city_id", cityId);
        bundle.putBoolean("is_location", isLocation);
        for (TAB_TYPE temp : typeArray) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(temp.mTabID).setIndicator("");
            tabHost.addTab(tabSpec, temp.getFragmentClz(), bundle);
        }
        // VIEW_SPOT_MAP is declared first, so it becomes the starting tab; before this,
        // currentTabId is empty and the refresh methods do nothing.
        currentTabId = typeArray[0].mTabID;
        tabHost.getTabWidget().setDividerDrawable(null);
        // Registered only after every tab is added.
        tabHost.setOnMJTabChangedListener(this);

    }

    @Override
    public void onTabChanged(String tabId, Fragment fragment) {
        currentTabId = tabId;
        if (sceneMapFragment == null) {
            sceneMapFragment = (RedLeavesSceneMapFragment) parentFragment.getChildFragmentManager().findFragmentByTag(TAB_TYPE.VIEW_SPOT_MAP.mTabID);
        }
        // Entering the scenic-spot tab calls onEnter and then loadIfNeeded; switching to the
        // forecast tab calls the scenic-spot fragment's onExit.
        switch (TAB_TYPE.valueOf(tabId)) {
            case VIEW_SPOT_MAP:
                updateSceneMap();
                if (sceneMapFragment != null) sceneMapFragment.loadIfNeeded();
                break;
            case FORECAST_MAP:
                refreshSceneMap();
                break;
        }

    }

    @Override
    public MapData getData() {
        return getPresenter().getMapData();
    }

    /**
     * Stores the new city for this control and forwards it only to the scenic-spot fragment, if
     * found; the forecast fragment is not told here.
     */
    public void updateCity(int cityId, boolean isLocation) {
        this.cityId = cityId;
        this.isLocation = isLocation;
        if (sceneMapFragment == null) {
            sceneMapFragment = (RedLeavesSceneMapFragment) parentFragment.getChildFragmentManager().findFragmentByTag(TAB_TYPE.VIEW_SPOT_MAP.mTabID);
        }

        if (sceneMapFragment != null)
            sceneMapFragment.updateCity(cityId, isLocation);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Passes the recorded tab id back to the tab host, and is a no-op before initTabs has set it.
     */
    public void refreshCurrentTab() {
        if (tabHost != null && !TextUtils.isEmpty(currentTabId)) {
            tabHost.onTabChanged(currentTabId);
        }
    }

    @Override
    public RedLeavesMapViewPresenter createPresenter() {
        return new RedLeavesMapViewPresenter(this);
    }


    /**
     * Only when the scenic-spot tab is current does this call refreshSceneMap, which calls that
     * fragment's onExit.
     */
    public void refreshSceneMapIfSelected() {
        if (tabHost != null && !TextUtils.isEmpty(currentTabId) && TAB_TYPE.VIEW_SPOT_MAP.mTabID.equals(currentTabId)) {
            refreshSceneMap();
        }
    }

    private void refreshSceneMap() {
        if (sceneMapFragment == null) {
            sceneMapFragment = (RedLeavesSceneMapFragment) parentFragment.getChildFragmentManager().findFragmentByTag(TAB_TYPE.VIEW_SPOT_MAP.mTabID);
        }

        if (sceneMapFragment != null) sceneMapFragment.onExit();
    }

    /**
     * Shares the lookup-then-call pattern with refreshSceneMap, but calls onEnter instead of
     * onExit.
     */
    private void updateSceneMap() {
        if (sceneMapFragment == null) {
            sceneMapFragment = (RedLeavesSceneMapFragment) parentFragment.getChildFragmentManager().findFragmentByTag(TAB_TYPE.VIEW_SPOT_MAP.mTabID);
        }

        if (sceneMapFragment != null) sceneMapFragment.onEnter();
    }

}
