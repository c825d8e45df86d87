/*
 * Shows a ranking of cities by AQI over a background image, with RankPresenter loading the data.
 * The presenter calls back fillRankList and fillTitleView to fill the screen. Tapping a row opens
 * that city's weather page. The order button flips the adapter's sort and scrolls to the top, and
 * the share action hands the list and title bar to the presenter.
 */
package com.dradenix.mjweather.aqi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.weather.entity.CityRankEntity;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.adapter.RankAdapter;
import com.dradenix.mjweather.aqi.presenter.RankPresenter;
import com.dradenix.mjweather.aqi.view.IRankView;
import com.dradenix.mjweather.me.MJMVPPageLoadActivity;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.List;

/**
 * AqiRankActivity AQI 排行
 */
public class AqiRankActivity extends MJMVPPageLoadActivity<RankPresenter> implements IRankView, View.OnClickListener {

    private MJTitleBar titleBar;
    private ListView   listView;
    private ImageView  changeOrderView;
    private RankAdapter adapter;

    /**
     * initView runs first so the adapter and views exist before the presenter reads the intent or
     * calls back. onRetry also serves as the first data request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getPresenter().loadBackgroundImage((ImageView) findViewById(R.id.iv_bk));
        getPresenter().initFromIntent(getIntent());
        onRetry();
        addListener();
    }

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a minimal AreaInfo from the row's located flag, name and id, which is
                // enough to open that city's weather page.
                CityRankEntity.ResultBean bean = adapter.getItemAt(position);
                AreaInfo areaInfo = new AreaInfo();
                areaInfo.isLocation = bean.is_located;
                areaInfo.cityName = bean.city_name;
                areaInfo.cityId = bean.city_id;
                NavigationManager.gotoWeatherPage(AqiRankActivity.this, areaInfo);
            }
        });

        changeOrderView.setOnClickListener(this);
    }

    private void initView() {
        titleBar = findViewById(R.id.mj_title_bar);
        titleBar.setTitleText(getString(R.string.title_aqi));
        changeOrderView = findViewById(R.id.change_order);
        listView = findViewById(R.id.lv_list);
        adapter = new RankAdapter(this);
        listView.setAdapter(adapter);
        changeOrderView.setImageDrawable(new MJStateDrawable(R.drawable.icon_shift_order_up, 1));

        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_selector) {
            @Override
            public void onClick(View moreIconView) {
                // Posting defers the share until the current click handling and any pending layout
                // work have finished.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().shareRank(listView, titleBar);
                    }
                });
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_aqi_rank;
    }

    @Override
    protected RankPresenter createPresenter() {
        return new RankPresenter(this);
    }

    @Override
    protected void onRetry() {
        getPresenter().requestRankData();
    }

    @Override
    public void fillRankList(List<CityRankEntity.ResultBean> list, final int selectPosition) {
        // Switches the status layout to content and shows the order button once data has arrived.
        getStatusLayout().showContentView();
        changeOrderView.setVisibility(View.VISIBLE);
        adapter.setData(list);
        // A negative position means there is nothing to select. The selection is posted so it
        // applies after the list has taken in the new adapter data.
        if (selectPosition >= 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(selectPosition);
                }
            });
        }
    }

    @Override
    public void fillTitleView(String title, boolean chiefTag) {
        titleBar.setSubTitleText(title);
    }

    @Override
    public List<CityRankEntity.ResultBean> getAqiSortList() {
        return adapter.getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_order) {
            // notifyDataSetChanged must follow toggleOrder so the rows are redrawn in the new
            // order before jumping to the first row.
            adapter.toggleOrder();
            adapter.notifyDataSetChanged();
            if (listView.getFirstVisiblePosition() >= 0) {
                listView.setSelection(0);
            }
            // The icon is rebuilt from the adapter's new state: up for ascending, down otherwise.
            changeOrderView.setImageDrawable(new MJStateDrawable(adapter.isAscending() ? R.drawable.icon_shift_order_up : R.drawable.icon_shift_order_down, 1));
        }
    }
}
