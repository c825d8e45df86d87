/*
 * Hosts three store tabs whose order, fragments and labels come from a server request sent in
 * onCreate. A successful response must hold exactly three entries; it then fills a
 * FragmentTabsAdapter that ties the TabHost to the ViewPager, labels the three radio buttons with
 * the server names, and selects the first entry's tab. After that, radio-button taps, page swipes
 * and tab tags are kept in step: a tap sets both the TabHost and the pager, while a page change
 * moves the TabHost, checks the matching radio button, reloads that fragment and slides the
 * ScrollerControl indicator. A failed request swaps the status layout to an error state whose
 * retry button repeats the request.
 */
package com.dradenix.mjappstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.FragmentTabsAdapter;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.appmoji001.GetAppTabRequest;
import com.dradenix.http.appmoji001.data.AppTabInfoResult;
import com.dradenix.mjappstore.BaseFragmentActivity;
import com.dradenix.mjappstore.BaseTabFragment;
import com.dradenix.mjappstore.R;
import com.dradenix.mjappstore.engine.AppUtil;
import com.dradenix.mjappstore.engine.ScrollerControl;
import com.dradenix.mjappstore.fragment.AppTabFragment;
import com.dradenix.mjappstore.fragment.ChoiceTabFragment;
import com.dradenix.mjappstore.fragment.GameTabFragment;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.router.annotation.Router;
import com.dradenix.tool.DeviceTool;

import java.util.List;

@Router
public class AppStoreSelectorActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    public static final String TAG = AppStoreSelectorActivity.class.getSimpleName();
    /**
     * These tags serve both as TabHost spec tags and as the keys returned by getTagAt; server tab
     * ids 1, 2 and 3 map to choice, application and game in that order.
     */
    public static final String TAB_CHOICE = "choice";
    public static final String TAB_APP = "application";
    public static final String TAB_GAME = "game";

    public TabHost mTabHost;
    public ViewPager mViewPager;
    public RadioGroup mRadioGroup;
    public RadioButton mChoiceRbtn;
    public RadioButton mApplicationRbtn;
    public RadioButton mGameRbtn;

    public FragmentTabsAdapter mTabsAdapter;
    public ScrollerControl mControl;

    /**
     * Set in onCreate to the most recently created activity.
     */
    public static AppStoreSelectorActivity instance;

    private MJMultipleStatusLayout statusLayout;
    /**
     * Assigned only when a response has exactly three entries, so it is null before that and every
     * tap handler checks it before indexing.
     */
    public List<AppTabInfoResult.AppTabInfo> mAppTabInfoList;

    /**
     * net获取运营tab栏
     */
    private void requestAppTabs() {
        // Sends the fixed "front" argument with the current city id; the tabs are built only
        // inside the success callback, so mTabsAdapter stays null until a good response arrives.
        new GetAppTabRequest("front",MJAreaManager.getCurrentCityId()).execute(new MJHttpCallback<AppTabInfoResult>() {
            @Override
            protected void onSuccess(AppTabInfoResult value) {
                // Content is shown before the list is checked, so a null list or one whose size is
                // not three leaves the content area with no tabs.
                statusLayout.showContent();
                final List<AppTabInfoResult.AppTabInfo> appTabInfoList = value.data;
                if (appTabInfoList != null && !appTabInfoList.isEmpty() && appTabInfoList.size() == 3) {
                    mAppTabInfoList = appTabInfoList;
                    mTabsAdapter = new FragmentTabsAdapter(AppStoreSelectorActivity.this, mTabHost, mViewPager);
                    // Index i decides both which fragment is added (through its tabid) and which
                    // radio button gets entry i's name; for example tabids [3, 1, 2] put the game
                    // fragment first and label mChoiceRbtn with entry 0's name.
                    for (int i = 0; i < appTabInfoList.size(); i++) {
                        addTab(appTabInfoList.get(i).getTabid(),i);
                        if (i==0){
                            mChoiceRbtn.setText(appTabInfoList.get(i).getName());
                        }else if (i==1){
                            mApplicationRbtn.setText(appTabInfoList.get(i).getName());
                        }else if (i==2){
                            mGameRbtn.setText(appTabInfoList.get(i).getName());
                        }
                    }
                    // Starts on entry 0's tab, the one addTab flagged for refresh.
                    String tag = getTagAt(0);
                    mTabHost.setCurrentTabByTag(tag);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                switch (e.getCode()) {
                    case 1001:
                    case 1002:
                        statusLayout.showNetworkUnavailable();
                        break;
                    case 600:
                    case 601:
                    case 602:
                        statusLayout.showErrorView();
                        break;
                    default:
                        statusLayout.showNoNetwork();
                        break;
                }
            }
        });
    }

    /**
     * Adds the fragment class chosen by tabId under its fixed tag and copies the entry's category
     * id into that fragment class's static tabId; only the fragment at index 0 gets its static
     * needsRefresh flag set. A tabId other than 1, 2 or 3 adds no tab. mAppTabInfoList must
     * already be assigned, because the category id is read from it.
     */
    private void addTab(int tabId, int i) {
        int categoryId = mAppTabInfoList.get(i).getCategoryid();
        if (tabId == 1){
            // The TabHost indicator text comes from fixed string resources; the names users see
            // come from the radio buttons labelled in requestAppTabs.
            mTabsAdapter.addTab(
                    mTabHost.newTabSpec(TAB_CHOICE).setIndicator(getResources().getString(R.string.appstore_selector_choice)),
                    ChoiceTabFragment.class, null);
            ChoiceTabFragment.tabId = categoryId;
            if (i == 0) {
                ChoiceTabFragment.needsRefresh = true;
            }
        }else if (tabId == 2){
            mTabsAdapter.addTab(
                    mTabHost.newTabSpec(TAB_APP).setIndicator(getResources().getString(R.string.appstore_selector_application)),
                    AppTabFragment.class, null);
            AppTabFragment.tabId = categoryId;//应用Tab栏；
            if (i == 0) {
                AppTabFragment.needsRefresh = true;
            }
        }else if (tabId == 3){
            mTabsAdapter.addTab(
                    mTabHost.newTabSpec(TAB_GAME).setIndicator(getResources().getString(R.string.appstore_selector_game)),
                    GameTabFragment.class, null);
            GameTabFragment.tabId = categoryId;//游戏的Tab栏；
            if (i == 0) {
                GameTabFragment.needsRefresh = true;
            }
        }
    }

    /**
     * Returns the tag of the entry at position i by its tabid; an unknown tabid returns null,
     * which callers pass straight to setCurrentTabByTag.
     */
    private String getTagAt(int i) {
        AppTabInfoResult.AppTabInfo appTabInfo = mAppTabInfoList.get(i);
        if (appTabInfo.getTabid() == 1){
            return TAB_CHOICE;
        }else if (appTabInfo.getTabid() == 2){
            return TAB_APP;
        }else if (appTabInfo.getTabid() == 3){
            return TAB_GAME;
        }
        return null;
    }

    @Override
    protected void initListener() {
        mChoiceRbtn.setOnClickListener(this);
        mApplicationRbtn.setOnClickListener(this);
        mGameRbtn.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        mTabHost.setOnTabChangedListener(this);
        // Retry re-sends the whole tab request, which rebuilds the adapter on success.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAppTabs();
            }
        });
    }

    @Override
    protected void initTitleBar() {
        // Sets the content view; the findViewById calls in initView need this layout to be in
        // place.
        setContentView(R.layout.layout_appstore_selector);
    }

    @Override
    protected void initData() {
        getMsgHttp();
    }

    @Override
    protected void initView() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before any tab spec is added to the TabHost.
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mControl = (ScrollerControl) findViewById(R.id.appstore_selector_scrollercontrol);
        // Three indicator pages to match the three tabs that a valid response always yields.
        mControl.setNumPages(3);
        mChoiceRbtn = (RadioButton) findViewById(R.id.choice);
        mApplicationRbtn = (RadioButton) findViewById(R.id.application);
        mGameRbtn = (RadioButton) findViewById(R.id.game);
        mRadioGroup = (RadioGroup) findViewById(R.id.appstore_radio);
        mRadioGroup.check(R.id.choice);
        statusLayout = (MJMultipleStatusLayout) this.findViewById(R.id.status_layout);
    }

    /**
     * Ignored while AppUtil.canClick rejects rapid repeat taps. Each button moves the TabHost and
     * the pager to its own position, but only after the three-entry list has arrived; before that,
     * taps do nothing.
     */
    @Override
    public void onClick(View v) {
        // 连续点击
        if (!AppUtil.canClick()) {
            return;
        }
        if (v.equals(mChoiceRbtn)) {
            if (mAppTabInfoList != null && mAppTabInfoList.size() == 3) {
                String tag = getTagAt(0);
                mTabHost.setCurrentTabByTag(tag);
                mViewPager.setCurrentItem(0);
            }
        } else if (v.equals(mApplicationRbtn)) {
            if (mAppTabInfoList != null && mAppTabInfoList.size() == 3) {
                String tag = getTagAt(1);
                mTabHost.setCurrentTabByTag(tag);
                mViewPager.setCurrentItem(1);
            }
        } else if (v.equals(mGameRbtn)) {
            if (mAppTabInfoList != null && mAppTabInfoList.size() == 3) {
                String tag = getTagAt(2);
                mTabHost.setCurrentTabByTag(tag);
                mViewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request goes out before the offscreen limit and indicator page are set; its result
        // is only handled later in the callback.
        requestAppTabs();

        // A limit of 3 keeps all three tab fragments alive whichever page is shown.
        mViewPager.setOffscreenPageLimit(3);
        mControl.setCurrentPage(0);

        instance = this;

        // When offline, the unavailable view appears at once instead of waiting for the request to
        // fail.
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNetworkUnavailable();
        }
    }

    public void getMsgHttp() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Moves the indicator by a third of the pager's pixel offset, capped at one third of the
     * control width. Example: control width 900, position 1, offset 600px gives base 300 plus 200,
     * so 500; an offset of 1200px gives 400, capped to 300, so 600.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int instantOffset = positionOffsetPixels / 3;
        mControl.setPosition((position * mControl.getWidth() / 3) + (instantOffset > (mControl.getWidth() / 3) ? mControl.getWidth() / 3 : instantOffset < 0 ? 0 : instantOffset));
    }

    /**
     * Gets the fragment at this position from the adapter, syncs the TabHost and radio group, then
     * reloads under a per-page flag: page 0 reloads when isHidden is false, page 1 when
     * isFirstLoad is false, page 2 when isRefreshing is false. Every page then refreshes its item
     * states. This needs mTabsAdapter, which exists once the tabs are built.
     */
    @Override
    public void onPageSelected(int position) {

        BaseTabFragment mFragment = (BaseTabFragment) mTabsAdapter.getItem(position);

        String tag = getTagAt(position);
        switch (position) {
            case 0:
                mTabHost.setCurrentTabByTag(tag);
                mRadioGroup.check(R.id.choice);
                if (!mFragment.isHidden) {
                    mFragment.reload();
                }
                mFragment.refreshItemStates();
                break;
            case 1:
                mTabHost.setCurrentTabByTag(tag);
                mRadioGroup.check(R.id.application);
                if (!mFragment.isFirstLoad) {
                    mFragment.reload();
                }
                mFragment.refreshItemStates();
                break;
            case 2:
                mTabHost.setCurrentTabByTag(tag);
                mRadioGroup.check(R.id.game);
                if (!mFragment.isRefreshing) {
                    mFragment.reload();
                }
                mFragment.refreshItemStates();
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
