/*
 * Shows the rank lists in a ViewPager: initLayout sets the layout, then initView titles the page,
 * reads the int extra "key_position" and gives the pager a RankRootAdapter holding a single
 * OfficeRankRootFragment built with that position.
 */
package com.dradenix.newliveview.rank.ui;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.rank.adapter.RankRootAdapter;
import com.dradenix.titlebar.MJTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture rank lists, opened on the list of "key_position" (the rank type a home row shows).
 */
public class RankActivity extends BaseLiveViewActivity {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_rank);
    }

    @Override
    protected void initView() {
        MJTitleBar titleBar = findViewById(R.id.title_layout);
        titleBar.setTitleText(R.string.rank_recommend);
        // When the extra is missing, position 0 is handed to the fragment.
        int position = getIntent().getIntExtra("key_position", 0);
        ViewPager viewPager = findViewById(R.id.view_pager);
        RankRootAdapter adapter = new RankRootAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        List<AbsRankRootFragment> roots = new ArrayList<AbsRankRootFragment>();
        roots.add(OfficeRankRootFragment.newInstance(position));
        adapter.setRootFragments(roots);
    }
}
