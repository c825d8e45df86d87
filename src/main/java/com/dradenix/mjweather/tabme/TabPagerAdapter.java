/*
 * Pages the "me" tab's tool entrances with one page per tab title. Each page is a grid filled from
 * the entrance list stored under that title, and every page's grid adapter gets the same ad list.
 * Pages are built when the pager asks for them and cached by position, and destroyItem removes the
 * cached view for that position. A page with no entries shows the no-data view in place of the
 * grid.
 */
package com.dradenix.mjweather.tabme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjweather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class TabPagerAdapter extends PagerAdapter {

    /**
     * Latest page view per position; a view built again replaces the older one, and destroyItem
     * removes by this lookup.
     */
    private HashMap<Integer, ViewGroup> pageViews = new HashMap<>();
    private HashMap<Integer, ToolGridAdapter> pageAdapters = new HashMap<>();
    /**
     * Keyed by tab title; a title with no entry gives an empty page.
     */
    private LinkedHashMap<String, ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean>> entranceMap;
    private List<AdCommon> adList;
    private LayoutInflater inflater;
    private TabMeFragment tabMeFragment;
    private ArrayList<String> tabTitles;

    public TabPagerAdapter(TabMeFragment tabMeFragment, ArrayList<String> tabTitles,
                           LinkedHashMap<String, ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean>> entranceMap,
                           List<AdCommon> adList) {
        this.tabMeFragment = tabMeFragment;
        this.tabTitles = tabTitles;
        this.entranceMap = entranceMap;
        this.adList = adList;
        this.inflater = LayoutInflater.from(tabMeFragment.getContext());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    //有多少个切换页
    @Override
    public int getCount() {
        return tabTitles.size();
    }

    /**
     * 填充每个页面的视图
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays empty when the map or the title's entry is missing, which makes the page show the
        // no-data view.
        ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> data = new ArrayList<>();
        if (entranceMap != null && entranceMap.get(tabTitles.get(position)) != null) {
            data = entranceMap.get(tabTitles.get(position));
        }
        // Grid type 11 makes taps on non-ad entries use the fragment's selectedCityId.
        ToolGridAdapter pageAdapter = new ToolGridAdapter(tabMeFragment, data, adList, 11);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.me_tab_grid, container, false);
        GridView p_gv = (GridView) layout.findViewById(R.id.tab_grid);
        LinearLayout no_data_view = (LinearLayout) layout.findViewById(R.id.tab_no_data_view);
        if (data == null || data.size() == 0) {
            no_data_view.setVisibility(View.VISIBLE);
            p_gv.setVisibility(View.GONE);
        } else {
            no_data_view.setVisibility(View.GONE);
            p_gv.setVisibility(View.VISIBLE);
        }
        p_gv.setAdapter(pageAdapter);
        pageAdapters.put(position, pageAdapter);
        pageViews.put(position, layout);
        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        // instantiateItem returns the layout itself as the page key, so identity comparison is
        // enough.
        return view == o;
    }
}
