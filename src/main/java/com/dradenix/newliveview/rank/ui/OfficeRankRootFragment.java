/*
 * Supplies four PictureRankFragment pages and tab titles from the rank_office string array to the
 * shared ranking root. It records a show event after the base class has set up the pager.
 */
package com.dradenix.newliveview.rank.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dradenix.newliveview.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;

public class OfficeRankRootFragment extends AbsRankRootFragment {


    /**
     * The position goes under the key that AbsRankRootFragment reads to choose the starting tab.
     */
    public static OfficeRankRootFragment newInstance(int position) {
        OfficeRankRootFragment fragment = new OfficeRankRootFragment();
        Bundle bundle = new Bundle(3);
        bundle.putInt("key_init_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadData() {
        super.loadData();
        EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIAL_TABLES_SHOW);
    }

    @Override
    List<Fragment> getRankFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Tabs 0 to 3 hold rank types 1, 0, 3 and 2, so the titles in rank_office must follow that
        // order.
        fragmentList.add(PictureRankFragment.newInstance(1));
        fragmentList.add(PictureRankFragment.newInstance(0));
        fragmentList.add(PictureRankFragment.newInstance(3));
        fragmentList.add(PictureRankFragment.newInstance(2));
        return fragmentList;
    }

    @Override
    String[] getTabTitles() {
        return  DeviceTool.getStringArray(R.array.rank_office);
    }
}
