/*
 * Shows a cursor-paged list of city ranks for one city, loaded with CityRankRequest into a
 * CityRankAdapter. The first load, pull-to-refresh and the retry button all call loadCities(true).
 * Scrolling to the end calls loadCities(false), but only while the last page reported more.
 * loadCities picks the city on its first use and shows the loading view or the loading footer. The
 * callback clears the list on a refresh, appends the new page, and stores the next cursor and the
 * more flag.
 */
package com.dradenix.newliveview.rank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.snsforum.CityRankRequest;
import com.dradenix.http.snsforum.entity.CityRankResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseFragment;
import com.dradenix.newliveview.rank.adapter.CityRankAdapter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tool.DeviceTool;

import java.util.List;

/**
 * 排行榜页
 */
public class CityRankFragment extends BaseFragment {
    private RecyclerView mRvCityRank;
    private SwipeRefreshLayout mRefreshLayout;
    private MJMultipleStatusLayout mStatusLayout;
    private CityRankAdapter mAdapter;
    /**
     * Set just before a request is sent and cleared in both callbacks. While it is set, loadCities
     * returns before sending anything.
     */
    private boolean loading;
    /**
     * Stays 0 until loadCities resolves a city. Once it is non-zero, it is reused for every later
     * page and refresh.
     */
    private int cityId;
    /**
     * False until a page arrives with is_more == 1, so scroll loading stays off until the server
     * reports more.
     */
    private boolean hasMore;
    /**
     * The cursor returned with the last page, sent back with the next request.
     */
    private String pageCursor;
    private int pageSize = 20;
    /**
     * Makes the load event in loadCities fire on its first call only.
     */
    private boolean indexEventSent = false;

    public static CityRankFragment newInstance() {
        return new CityRankFragment();
    }


    @Override
    protected void initFields() {
        mAdapter = new CityRankAdapter(getActivity());
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_picture_rank, container, false);
        mRvCityRank = rootView.findViewById(R.id.rv);
        mRvCityRank.setLayoutManager(new LinearLayoutManager(getActivity()));
        mStatusLayout = rootView.findViewById(R.id.status_layout);
        mRvCityRank.setAdapter(mAdapter);
        mRefreshLayout = rootView.findViewById(R.id.v_pull_to_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCities(true);
            }
        });
        mRvCityRank.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView
                        .SCROLL_STATE_SETTLING) {
                    // The end is reached when the visible extent plus the scroll offset covers the
                    // whole range. For example, with range 2000 and extent 800, an offset of 1200
                    // triggers the next page.
                    if ((recyclerView.computeVerticalScrollExtent() + recyclerView
                            .computeVerticalScrollOffset()) >= recyclerView
                            .computeVerticalScrollRange()) {
                        if (!hasMore) {
                            return;
                        }
                        loadCities(false);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    protected void loadData() {
        loadCities(true);
    }

    /**
     * Calls onComplete only while the layout is refreshing, and does nothing otherwise.
     */
    public void hideRefreshing() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
            mRefreshLayout.onComplete();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_CITYLIST_INDEX);
    }

    private void loadCities(boolean refresh) {
        if (!indexEventSent) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_CITYLIST_INDEX_LOAD);
            indexEventSent = true;
        }
        if (loading)
            return;
        // When offline, nothing is sent and loading stays false. The no-network view's retry runs
        // a refresh.
        if (!DeviceTool.isConnected()) {
            mStatusLayout.showNoNetworkListener(retryListener);
            return;
        }
        // With an empty list the whole page shows loading. With ranks already listed, only the
        // footer changes, to state 1.
        if (mAdapter.getRankCount() == 0) {
            mStatusLayout.showLoadingView();
        } else {
            mAdapter.setFooterState(1);
        }
        // A refresh drops the cursor saved from the last page, so the request doesn't continue
        // from it.
        if (refresh)
            pageCursor = "";
        // 优先使用定位城市，否则取第一个已添加的城市
        if (cityId == 0) {
            // The location city is used when its id is positive, which also shows the location
            // row. A non-positive id is reset to 0 so that the saved areas are tried next.
            if (MJAreaManager.hasLocationArea()) {
                cityId = MJAreaManager.getLocationCityId();
                if (cityId <= 0) {
                    cityId = 0;
                } else {
                    mAdapter.setLocationVisible(true);
                }
            }
            // Falls back to the first saved area. With no saved areas, the location row is hidden
            // and the request goes out with cityId 0.
            if (cityId == 0) {
                List<AreaInfo> list = MJAreaManager.getAllAreas();
                if (list != null && list.size() > 0) {
                    cityId = list.get(0).cityId;
                } else {
                    mAdapter.setLocationVisible(false);

                }
            }

        }
        loading = true;
        new CityRankRequest(cityId, pageSize, pageCursor).execute(new MJHttpCallback<CityRankResult>() {
            @Override
            protected void onSuccess(CityRankResult result) {
                hideRefreshing();
                loading = false;
                mStatusLayout.showContentView();
                // The list is cleared only when the response arrives, so the old list stays
                // visible while a refresh runs.
                if (refresh) {
                    mAdapter.clearRanks();
                }
                if (result != null && result.OK()) {
                    List<CityRankResult.CityRank> ls = result.city_list;
                    // With ranks still listed, which can only happen when not refreshing, the
                    // footer switches to state 4. Otherwise the empty view is shown.
                    if (ls == null || ls.size() == 0) {
                        if (mAdapter.getRankCount() > 0) {
                            mAdapter.setFooterState(4);
                        } else {
                            mStatusLayout.showEmpty();
                        }
                        return;
                    }
                    if (result.location_rank != null) {
                        mAdapter.setLocationRank(result.location_rank);
                    }
                    // Only is_more == 1 counts as more; any other value stops scroll loading.
                    hasMore = result.is_more == 1;
                    pageCursor = result.page_cursor;
                    mAdapter.addRanks(result.city_list, hasMore);
                    mAdapter.notifyDataSetChanged();
                } else if (mAdapter.getRankCount() == 0) {
                    mStatusLayout.showEmpty();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                hideRefreshing();
                loading = false;
                // The error view's retry runs a refresh. The list and cursor are left as they
                // were.
                mStatusLayout.showErrorListener(retryListener);

            }
        });
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadCities(true);
        }
    };
}
