/*
 * Shows one city's pictures on two swipeable tabs, hot and new, with a title from the intent. The
 * id and title are read from the extras first, then the two fragments are built from that id. Tab
 * clicks and swipes are kept in step through the pager's page listener.
 */
package com.dradenix.newliveview.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.base.TabPagerFragmentAdapter;
import com.dradenix.newliveview.picture.CityHotPictureFragment;
import com.dradenix.newliveview.picture.CityNewPictureFragment;
import com.dradenix.newliveview.picture.PictureFragment;
import com.dradenix.titlebar.MJTitleBar;

/**
 * Pictures of one city ("id_key", titled "id_title"): a hot tab and a new tab.
 */
public class CityWaterFallActivity extends BaseLiveViewActivity implements View.OnClickListener {

    /**
     * Read from "id_key"; it stays 0 when the intent has no extras.
     */
    protected long id;
    protected String title;
    protected MJTitleBar titleBar;
    protected ViewPager viewPager;
    private TextView hotTab;
    private TextView newTab;

    @Override
    protected void initVariables() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getLong("id_key");
            title = extras.getString("id_title");
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_water_fall);
    }

    /**
     * Overridden by the category screen; it reads id, so it must run after the extras are read.
     */
    protected PictureFragment createHotFragment() {
        return CityHotPictureFragment.newInstance(0, id, "cat_PictureFragment_hot");
    }

    protected PictureFragment createNewFragment() {
        return CityNewPictureFragment.newInstance(1, id, "cat_PictureFragment_new");
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_layout);
        // An empty title keeps whatever title the layout sets.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        viewPager = findViewById(R.id.view_pager);
        hotTab = findViewById(R.id.tv_tab_hot);
        newTab = findViewById(R.id.tv_tab_new);
        ArrayMap<Integer, PictureFragment> fragments = new ArrayMap<Integer, PictureFragment>();
        // Keys 0 and 1 are the page positions the adapter looks up.
        fragments.put(0, createHotFragment());
        fragments.put(1, createNewFragment());
        viewPager.setAdapter(new TabPagerFragmentAdapter(getSupportFragmentManager(), fragments));
        // Highlights the first tab by hand, because the listener does not fire for the starting
        // page.
        selectTab(0);
    }

    @Override
    protected void initListener() {
        hotTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
        // Swipes and tab taps both end here, so the highlighted tab always follows the shown page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        hotTab.setSelected(position == 0);
        newTab.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the new tab selects the hot page; the page change then calls
        // selectTab through the listener.
        viewPager.setCurrentItem(v.getId() == R.id.tv_tab_new ? 1 : 0);
    }
}
