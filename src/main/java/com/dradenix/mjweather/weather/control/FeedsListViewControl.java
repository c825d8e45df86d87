/*
 * Drives the feeds card inside the weather list. onCreatedView captures the root, status and
 * footer views. onViewPreloaded builds a FeedHomeProxy on the given fragment manager, loads it
 * with its adapter disabled and registers this control for page changes. updateLayout resizes the
 * card and swaps the status and footer by network state. A new page change asks the weather tab's
 * current page to recheck feeds visibility. setFeedsUserVisible and setVideoControlType forward to
 * the proxy and do nothing before preload.
 */
package com.dradenix.mjweather.weather.control;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.mjweather.feed.FeedHomeProxy;
import com.dradenix.mjweather.weather.WeatherSizeHelper;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class FeedsListViewControl extends MJWhetherViewControl implements RecyclerViewPager.OnPageChangedListener {

    private View rootView;
    private View statusLayout;

    /**
     * Passes a null context to the base class and leaves fragmentManager null.
     */
    protected FeedsListViewControl() {
        super(null);
    }

    /**
     * The weather list's feeds card: the context is the main screen, whose fragment manager
     * hosts the channels' fragments.
     */
    public FeedsListViewControl(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
    }

    private View footerLayout;
    private FeedHomeProxy feedHomeProxy;
    private FragmentManager fragmentManager;
    private MainFragment mainFragment;
    private TabWeatherFragment tabWeatherFragment;

    /**
     * Last old/new page pair recorded by onPageChanged, used to ignore a repeated callback.
     */
    private int firstPosition;
    private int lastPosition;

    @Override
    protected int getResLayoutId() {
        return R.layout.homepage_weather_item_feeds;
    }

    @Override
    protected void onBindViewData(Object dataEntity) {

    }

    /**
     * Looks the main fragment up once by its "main_fragment" tag and caches it; the cast throws
     * ClassCastException when the activity is not a MainActivity.
     */
    private MainFragment findMainFragment(Activity mContext) {
        if (mainFragment == null) {
            MainActivity mainActivity = (MainActivity) mContext;
            if (mainActivity != null) {
                mainFragment = (MainFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("main_fragment");
            }
        }
        return mainFragment;
    }

    /**
     * Reaches the weather tab through the main fragment's child fragment manager under the weather
     * tab's id and caches it; returns null while either fragment is missing.
     */
    private TabWeatherFragment findTabWeatherFragment(Activity mContext) {
        if (tabWeatherFragment == null) {
            Fragment mainFragment = findMainFragment(mContext);
            if (mainFragment != null) {
                tabWeatherFragment = (TabWeatherFragment) mainFragment.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
            }
        }
        return tabWeatherFragment;
    }

    @Override
    protected void onCreatedView(View view) {
        rootView = view;
        statusLayout = view.findViewById(R.id.status_layout);
        footerLayout = view.findViewById(R.id.ll_footer_layout);
    }

    /**
     * AbsListView.LayoutParams suit a list-row parent. Online height comes from
     * WeatherSizeHelper.getFeedsHeight(); offline it is the tab height plus 40dp, e.g. a 150 px
     * tab at density 3 gives 150 + 120 = 270 px.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        if (DeviceTool.isNetworkAvailable()) {
            int height = WeatherSizeHelper.getFeedsHeight();
            return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            int height = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height) + DeviceTool.dpToPx(40);
            return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }


    public void setFeedsUserVisible(boolean visible) {
        if (feedHomeProxy != null) {
            feedHomeProxy.setAdapterVisible(visible);
        }
    }

    /**
     * Must run after onCreatedView has set the three views; online shows the status layout,
     * offline shows the footer instead.
     */
    public void updateLayout() {
        ViewGroup.LayoutParams params = createLayoutParams();
        rootView.setLayoutParams(params);
        if (DeviceTool.isNetworkAvailable()) {
            statusLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        if (firstPosition == -1 && lastPosition == -1) {
            firstPosition = oldPosition;
            lastPosition = newPosition;
            return;
        }
        // Only a different (old, new) pair triggers a recheck. Example: (0, 1) then (0, 1) again
        // does nothing; (1, 2) rechecks.
        if (firstPosition != oldPosition || lastPosition != newPosition) {
            firstPosition = oldPosition;
            lastPosition = newPosition;
            // The cast, a missing fragment or a null current page throw here; the exception is
            // logged and the new pair stays recorded.
            try {
                findTabWeatherFragment((Activity) mContext).getCurrentPageView().checkFeedsTabVisible();
            } catch (Exception e) {
                MJLogger.e("FeedsListViewControl", e);
            }
        }
    }

    /**
     * The adapter starts disabled; setFeedsUserVisible later toggles adapter visibility through
     * this proxy.
     */
    @Override
    public void onViewPreloaded(View view) {
        feedHomeProxy = new FeedHomeProxy(this.mContext, fragmentManager, AdCommonInterface.AdPosition.POS_FEED_STREAM_DETAILS);
        feedHomeProxy.onViewCreated(view);
        feedHomeProxy.setAdapterEnabled(false);
        feedHomeProxy.load(0, "");
        feedHomeProxy.setOnPageChangedListener(this);
    }

    public void setVideoControlType(GDTVideoControlType gdtVideoControlType) {
        if (feedHomeProxy != null) {
            feedHomeProxy.setVideoControlType(gdtVideoControlType);
        }
    }
}
