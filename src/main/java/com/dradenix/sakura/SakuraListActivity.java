/*
 * Shows a paged list of spots in one of two modes (nearby or hot), chosen once through the
 * skipType callback, which sets the title, inflates the matching tab bar and records page-show
 * events. Tab changes, scrolling to the end and the adapter's load-more footer all ask the
 * presenter for data. Its answers arrive in loadSuccess or loadFailed, which either append a page
 * or, while the refreshing flag is set, replace the list. The activity keeps the accumulated rows
 * in contentList, sets the adapter's footer status and switches the status layout between loading,
 * content, error and empty views.
 */
package com.dradenix.sakura;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.annotation.Router;
import com.dradenix.sakura.adapter.SakuraListAdapter;
import com.dradenix.sakura.detail.SakuraDetailActivity;
import com.dradenix.sakura.presenter.SakuraListPresenter;
import com.dradenix.sakura.view.EndlessRecyclerOnScrollListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;

import java.util.ArrayList;
import java.util.List;

@Router
public class SakuraListActivity extends MJActivity implements SakuraListPresenter.SakuraListCallback, SakuraListAdapter.SakuraListClickListener {
    private RecyclerView recyclerView;
    private SakuraListPresenter presenter;
    private List<SakuraListContentInfo> contentList = new ArrayList<>();
    private SakuraListAdapter adapter;
    private MJMultipleStatusLayout statusLayout;
    private MJTitleBar titleBar;
    private ViewStub nearStub;
    private ViewStub hotStub;
    private RadioGroup hotTabGroup;
    private RadioGroup nearTabGroup;
    private boolean refreshing;
    // 0: nearby list, 1: hot list
    private int currentType = 0;
    private EndlessRecyclerOnScrollListener scrollListener;

    /**
     * The scroll listener asks for the next page when the list nears its end. It first sets footer
     * status 1 so the footer reflects the pending request. loadSuccess calls reset() on this
     * listener after a refresh, so it must exist before any result arrives; initView creates it
     * before initData starts a load.
     */
    private void initRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (adapter != null) {
                    adapter.setFooterStatus(1);
                }
                presenter.loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }
    /**
     * Must run after initView, because the loading view needs statusLayout. The presenter gets the
     * launch intent, and the mode callback skipType is part of the callback interface it answers
     * through.
     */
    private void initData() {
        presenter = new SakuraListPresenter(this);
        statusLayout.showLoadingView();
        presenter.handleIntent(getIntent());
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_sakura_list);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.mj_status_layout);
        titleBar = (MJTitleBar) findViewById(R.id.sakura_list_title);
        nearStub = (ViewStub) findViewById(R.id.vs_near);
        hotStub = (ViewStub) findViewById(R.id.vs_hot);
        initRecyclerView();
    }

    /**
     * Any tab change counts as a refresh: refreshing is set so the next result replaces the list
     * instead of appending. The list also scrolls to the top and the loading view is shown. In hot
     * mode the buttons map to loadList types btn_0→0, btn_1→2, btn_2→3 and btn_3→4, each starting
     * at page 0. The event value is the tab's index, not the list type.
     */
    private void initHotTab() {
        hotTabGroup = (RadioGroup) findViewById(R.id.rg_hot);
        hotTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshing = true;
                recyclerView.smoothScrollToPosition(0);
                statusLayout.showLoadingView();
                if (checkedId == R.id.btn_0) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_HOT_TAB_CLICK, "0");
                    presenter.loadList(0, 0);
                } else if (checkedId == R.id.btn_1) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_HOT_TAB_CLICK, "1");
                    presenter.loadList(2, 0);

                } else if (checkedId == R.id.btn_2) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_HOT_TAB_CLICK, "2");
                    presenter.loadList(3, 0);
                } else if (checkedId == R.id.btn_3) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_HOT_TAB_CLICK, "3");
                    presenter.loadList(4, 0);
                }
            }
        });
    }

    /**
     * Same refresh sequence as the hot tabs. Here btn_0, btn_1 and btn_2 map to loadList types 0,
     * 1 and 2, starting at page 0.
     */
    private void initNearTab() {
        nearTabGroup = (RadioGroup) findViewById(R.id.rg_near);
        nearTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshing = true;
                recyclerView.smoothScrollToPosition(0);
                statusLayout.showLoadingView();
                if (checkedId == R.id.btn_0) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_NEARBY_TAB_CLICK, "0");
                    presenter.loadList(0, 0);
                } else if (checkedId == R.id.btn_1) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_NEARBY_TAB_CLICK, "1");
                    presenter.loadList(1, 0);
                } else if (checkedId == R.id.btn_2) {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_NEARBY_TAB_CLICK, "2");
                    presenter.loadList(2, 0);
                }
            }
        });
    }

    @Override
    public void loadFailed(MJException e) {
        if (refreshing) {
            contentList.clear();
        }
        if (contentList != null && !contentList.isEmpty()) {
            if (adapter != null) {
                adapter.setFooterStatus(2);
            }
        } else {
            String errorMessage = null;
            switch (e.getCode()) {
                case 1001:
                case 1002:
                    errorMessage = getString(R.string.network_unaviable);
                    break;
                case 600:
                case 601:
                case 602:
                    errorMessage = getString(R.string.server_exception);
                    break;
                default:
                    errorMessage = getString(R.string.network_exception);
                    break;
            }
            statusLayout.showErrorMessageListener(errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry asks the presenter for page 0.
                    presenter.loadPage(0);
                }
            });
        }

    }

    @Override
    public void loadSuccess(final List<SakuraListContentInfo> contentInfos) {
        if (refreshing) {
            contentList.clear();
            scrollListener.reset();
            refreshing = false;
        }
        if (contentInfos != null && !contentInfos.isEmpty()) {
            contentList.addAll(contentInfos);
        }
        if (contentList != null && !contentList.isEmpty()) {
            statusLayout.showContentView();
            if (adapter == null) {
                // The adapter is built on the first non-empty result, with the hot-mode flag taken
                // from currentType. Its first footer is status 3 whatever the page size. Later
                // pages are not sized until an adapter exists.
                adapter = new SakuraListAdapter(contentList, false, 1 == currentType);
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);
                adapter.setFooterStatus(3);
                adapter.setLoadMoreClickListener(new SakuraListAdapter.SakuraLoadMoreClickListener() {
                    @Override
                    public void onLoadMoreClick() {
                        presenter.loadNextPage();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
                // a full page means more may follow
                if (contentInfos != null && contentInfos.size() >= 20) {
                    adapter.setFooterStatus(3);
                } else {
                    adapter.setFooterStatus(4);
                }
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The empty state is shown when no rows exist at all, including after a refresh that
            // returned nothing.
            statusLayout.showStatusTop(R.drawable.view_icon_empty, getString(R.string.sorroy), getString(R.string.no_have_spot), null, null);
        }
    }

    @Override
    public void onClick(SakuraListContentInfo contentInfo) {
        SakuraDetailActivity.startSakuraDetailActivity(contentInfo.spot_id, contentInfo.spot_type, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sakura_list);
        initView();
        initData();
    }

    @Override
    public void skipType(int typeNear, int tabType) {
        currentType = typeNear;
        if (1 == typeNear) {
            EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_HOT_PAGESHOW);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_HOT_TAB_CLICK, "0");
            titleBar.setTitleText(getString(R.string.hot_spot));
            hotStub.inflate();
            initHotTab();
        } else if (0 == typeNear) {
            EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_NEARBY_PAGESHOW);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_NEARBY_TAB_CLICK, "0");
            titleBar.setTitleText(getString(R.string.nearby_spot));
            nearStub.inflate();
            initNearTab();
        }
    }
}
