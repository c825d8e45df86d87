/*
 * Shows one feed list inside the weather list. onCreatedView wires a vertical RecyclerView to a
 * LowEndFeedHomeAdapter. onViewPreloaded and each tap on the change button fetch recommendations
 * for the current city. updateLayout resizes the card and switches the header between the feed
 * title and a no-network message.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.RecommendRequest;
import com.dradenix.http.fdsapi.entity.ZakerList;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.WeatherSizeHelper;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;

public class FeedsSingleChannelControl extends MJWhetherViewControl {


    /**
     * This field is assigned from the created view, and the layout manager and adapter are built
     * with it.
     */
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private LowEndFeedHomeAdapter adapter;

    protected FeedsSingleChannelControl() {
        super(null);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.homepage_weather_item_feeds_low_end;
    }

    @Override
    protected void onBindViewData(Object dataEntity) {

    }

    private TextView titleView;
    private TextView changeView;

    /**
     * Must run before onViewPreloaded, the change click and updateLayout, which use the adapter,
     * title and change views set here.
     */
    @Override
    protected void onCreatedView(View view) {
        rootView = view;
        context = view.getContext();
        titleView = (TextView) view.findViewById(R.id.tv_title);
        changeView = (TextView) view.findViewById(R.id.tv_change);
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_feed_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LowEndFeedHomeAdapter(context);
        recyclerView.setAdapter(adapter);
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestFeeds();
            }
        });
    }

    /**
     * Uses the current area's cityId, or -1 when there is no current area. A successful non-empty
     * response replaces the adapter's list and redraws it; an empty list or a failure leaves the
     * shown feeds unchanged.
     */
    private void requestFeeds() {
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        RecommendRequest mRequest = new RecommendRequest(0, areaInfo != null ? areaInfo.cityId : -1, 0, 21, null);
        mRequest.enqueue(new MJHttpCallback<ZakerList>() {
            @Override
            protected void onSuccess(ZakerList entity) {
                if (entity.feed_list != null && entity.feed_list.size() != 0) {
                    // The list is handed over by reference, and the adapter shows at most 20 of
                    // its items.
                    adapter.setFeeds(entity.feed_list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });

    }

    @Override
    public void onViewPreloaded(View view) {
        requestFeeds();
    }

    /**
     * Online height is the tab height plus WeatherSizeHelper.getContentHeight(), with the fixed
     * title and change button shown; e.g. tab 150 px plus content 1500 px gives 1650 px. Offline
     * height is the tab height plus 40dp, with the no-network title and the change button hidden.
     */
    public void updateLayout() {
        AbsListView.LayoutParams params;
        if (DeviceTool.isNetworkAvailable()) {
            int initHeight = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height);
            initHeight = initHeight + WeatherSizeHelper.getContentHeight();
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initHeight);
            titleView.setText("每日精选");
            changeView.setVisibility(View.VISIBLE);
        } else {
            int initHeight = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height);
            initHeight = initHeight + DeviceTool.dpToPx(40);
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initHeight);
            titleView.setText(R.string.no_network);
            changeView.setVisibility(View.GONE);
        }
        rootView.setLayoutParams(params);
        // Rebinds the rows so they follow the new layout and network state.
        adapter.notifyDataSetChanged();
    }
}
