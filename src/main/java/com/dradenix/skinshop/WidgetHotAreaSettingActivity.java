/*
 * Hosts the 4X2 and 4X1 hot-area fragments as two tabs backed by a ViewPager through
 * FragmentTabsAdapter, keeping a RadioGroup and a ScrollerControl bar in step with the pager.
 * Radio changes switch the tab, and page changes check the matching radio and move the bar. It
 * also holds the app name and package arrays that the fragments load once and share.
 */
package com.dradenix.skinshop;

import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.FragmentTabsAdapter;
import com.dradenix.scrollview.ScrollerControl;

public class WidgetHotAreaSettingActivity extends SkinBaseFragmentActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private TabHost tabHost;
    private ViewPager viewPager;

    private FragmentTabsAdapter tabsAdapter;
    private RadioGroup radioGroup;
    private ScrollerControl scrollerControl;
    private CharSequence[] appNames;
    private CharSequence[] appPackages;

    @Override
    protected void bindListeners() {
        // Needs radioGroup and viewPager, which initView sets, so it must run after initView.
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    private void initTabs() {

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // viewPager must already be found, since the tabs adapter is built with it.
        tabsAdapter = new FragmentTabsAdapter(this, tabHost, viewPager);
        // These tags must match the strings used in onCheckedChanged and onPageSelected; the order
        // of addTab gives pages 0 and 1.
        tabsAdapter.addTab(
                tabHost.newTabSpec("Widgeht_4X2").setIndicator(getResources().getString(R.string.widget_4X2)),
                Widget4X2HotAreaFragment.class, null);
        tabsAdapter.addTab(
                tabHost.newTabSpec("Widgeht_4X1").setIndicator(getResources().getString(R.string.widget_4X1)),
                Widget4X1HotAreaFragment.class, null);
     
        radioGroup = (RadioGroup) findViewById(R.id.tab_group);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        scrollerControl = (ScrollerControl) findViewById(R.id.tab_scrollercontrol);
        // Two pages to match the two tabs; the bar is half the control's width.
        scrollerControl.setNumPages(2);
        initTabs();
    }

    public boolean isLoadedAppName() {
        // An empty array counts as not loaded, so fragments load the apps again.
        return this.appNames != null && this.appNames.length > 0;
    }

    public boolean isLoadedAppPackage() {
        return this.appPackages != null && this.appPackages.length > 0;
    }


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.layout_custom_hotarea);
    }

    @Override
    protected void setupTitleBar() {
        findTitleBar();
        titleBar.setTitleText(R.string.hot_are_set_title);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_4x2) {
            tabHost.setCurrentTabByTag("Widgeht_4X2");
        } else if (checkedId == R.id.radio_4x1) {
            tabHost.setCurrentTabByTag("Widgeht_4X1");
        }
    }

    @Override
    public void onPageScrolled(int page, float offset, int position) {
        // Moves the half-width bar to page*width/2 plus half the pixel offset, with that half
        // offset clamped to 0..width/2. Example: width 400, page 0 and position 300 give 150, so
        // the bar starts at 150; on page 1 it starts at 200 plus the offset.
        position = position / 2;
        int startDelay = scrollerControl.getWidth() * page / 2;
        if (position > scrollerControl.getWidth() / 2) {
            position = scrollerControl.getWidth() / 2;
        } else if (position < 0) {
            position = 0;
        }
        scrollerControl.setBarBounds(startDelay + position, scrollerControl.getWidth() / 2);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int current) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Descendant focus is blocked while the tab switches so the tab widget's children do not
        // take focus from the pager, and then the old setting is restored.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(current);
        widget.setDescendantFocusability(oldFocusability);
        if (current == 0) {
            tabHost.setCurrentTabByTag("Widgeht_4X2");
            // Checking the radio fires onCheckedChanged, which selects the same tab again.
            radioGroup.check(R.id.radio_4x2);
        } else if (current == 1) {
            tabHost.setCurrentTabByTag("Widgeht_4X1");
            radioGroup.check(R.id.radio_4x1);
        } 
    }

    public void setAppNameList(CharSequence[] appNames) {
        this.appNames = appNames;
    }

    public void setAppPackageList(CharSequence[] appPackages) {
        this.appPackages = appPackages;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public CharSequence[] getAppNameList() {
        return appNames;
    }

    public CharSequence[] getAppPackageList() {
        return appPackages;
    }  
}
