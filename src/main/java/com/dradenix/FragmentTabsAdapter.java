/*
 * Keeps a TabHost and a ViewPager on the same page and supplies the pager with one lazily created
 * fragment per tab. addTab records the fragment class and arguments and gives the TabHost an empty
 * placeholder content, since the pager shows the real page. When a tab changes, the pager moves to
 * that index. instantiateItem adds fragments with immediately executed transactions, tagged so
 * that a fragment already in the fragment manager is reused.
 */
package com.dradenix;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class FragmentTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener{
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    /**
     * Caches fragments by position, so getItem returns the same instance for a given tab.
     */
    private final ArrayMap<Integer,Fragment> fragments = new ArrayMap<Integer, Fragment>();
    private int containerId;

    public FragmentTabsAdapter(FragmentActivity fragmentActivity, TabHost tabHost, ViewPager viewPager) {
        super(fragmentActivity.getSupportFragmentManager());
        this.context = fragmentActivity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;

        // The adapter registers itself with both widgets, so the pager is bound at construction
        // with a count of 0 until tabs are added.
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);

    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for every tab, so it gets a zero-size empty view.
        tabSpec.setContent(new DummyTabFactory(context));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        tabs.add(info);
        tabHost.addTab(tabSpec);
        // Notifies the pager so it picks up the new count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        Fragment fragment = fragments.get(position);
        if (fragment == null){
            // Fragment.instantiate creates the class reflectively by name and passes args, so the
            // class needs a public no-argument constructor.
            fragment = Fragment.instantiate(context, info.clss.getName(), info.args);
            fragments.put(position, fragment);
        }

        return fragment;
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        if(containerId == 0) containerId = container.getId();

        // The tag has the form android:switcher:<container id>:<position>; for example, container
        // 100 and position 2 give android:switcher:100:2. The fragment manager can find a fragment
        // under that tag after recreation.
        String name = makeFragmentTag(container.getId(), position);
        Fragment fragment = ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag(name);
        if(fragment != null) {
            // Re-attaches a detached fragment and runs the transaction now, so its view exists
            // before it is returned.
            if(fragment.isDetached()) {
                ft.attach(fragment).commitAllowingStateLoss();
                ((FragmentActivity)context).getSupportFragmentManager().executePendingTransactions();
            }
            return fragment;
        }

        fragment = getItem(position);
        ft.add(container.getId(), fragment, name);

        setPrimaryItem(container, position, fragment);


        // commitAllowingStateLoss still commits after state has been saved, though the change may
        // be lost on restore. executePendingTransactions then applies it immediately.
        ft.commitAllowingStateLoss();
        ((FragmentActivity)context).getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }


    @Override
    public void onTabChanged(String tabId) {
        // Uses the TabHost's index rather than tabId, so the order of tabs must match the pager
        // positions. addTab appends to both in the same order.
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
    }

    static class DummyTabFactory implements TabHost.TabContentFactory{
        private final Context context;

        public DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tab) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    static final class TabInfo{
        private final Class<?> clss;
        private final Bundle args;

        /**
         * The tag argument is accepted but not stored.
         */
        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }
}
