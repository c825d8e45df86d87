/*
 * Loads paged picture-rank lists from four ranking requests and drives the surrounding list UI
 * state. loadByType picks one of four loaders, and all of them share the same page counter and
 * loading flag, so switching type without refresh continues from the current page number. Each
 * loader checks the network, shows a loading or footer state, and requests the current page. On
 * success it hands the result to the view callback and switches the status layout between content
 * and empty views; on failure it steps the page back and shows an error. setStatusLayout must be
 * called before any load, and an optional SwipeRefreshLayout has its refresh ended by each
 * response.
 */
package com.dradenix.newliveview.rank.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snsforum.RankCertificationRequest;
import com.dradenix.http.snsforum.RankCityManagerRequest;
import com.dradenix.http.snsforum.RankOfficialRequest;
import com.dradenix.http.snsforum.RankPublicRequest;
import com.dradenix.http.snsforum.entity.IRankResult;
import com.dradenix.http.snsforum.entity.Rank;
import com.dradenix.http.snsforum.entity.RankOfficialResult;
import com.dradenix.http.snsforum.entity.RankPopularResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.rank.adapter.PictureRankAdapter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class PictureRankPresenter extends MJPresenter<PictureRankPresenter.PictureRankCallback> {

    /**
     * Same object as the callback given to the superclass, kept as a typed field so onRankLoaded
     * can be called on it.
     */
    private PictureRankCallback callback10;
    private MJMultipleStatusLayout statusLayout;
    private PictureRankAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1. While a request runs, and after a success, it is one
     * ahead of the page last requested.
     */
    private int page = 1;
    /**
     * Ignores new loadByType calls while a request is in progress. It is set to true just before
     * each request is issued and cleared in its callbacks.
     */
    private boolean loading = false;

    public PictureRankPresenter(PictureRankCallback fCallback, PictureRankAdapter adapter) {
        super(fCallback);
        this.callback10 = fCallback;
        this.adapter = adapter;
    }

    /**
     * 加载城市达人
     */
    private void loadCityManager(final boolean refresh) {
        // The footer is reset first so that an earlier failure status does not linger.
        adapter.setFooterState(1);
        if (!DeviceTool.isNetworkAvailable()) {
            // Here page is still the page about to be requested, so 1 means a first load and the
            // whole layout shows the no-network view. Later pages only set footer status 5 and
            // leave the loaded rows visible. loading is not set on this path.
            if (page == 1) {
                statusLayout.showNoNetwork();
            } else {
                adapter.setFooterState(5);
            }
            return;
        }
        // The full-screen loading view appears only when no rows are on screen, so a
        // pull-to-refresh keeps the existing rows visible.
        if (page == 1 && adapter.getRankCount() == 0) {
            statusLayout.showLoadingView();
        }
        // Logs a paging event before any request after the first page.
        if (page > 1) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MANAGERLIST_INDEX_LOAD);
        }
        // page++ sends the current page and then advances it; a failed request steps it back.
        // Requests are for 20 items per page.
        loading = true;
        new RankCityManagerRequest(page++, 20).execute(new MJHttpCallback<RankPopularResult>() {
            @Override
            protected void onSuccess(RankPopularResult result) {
                stopRefresh();
                // On refresh, the old rows are cleared only once a response arrives, so they stay
                // visible during the request. They are cleared even when the result is null or not
                // OK.
                if (refresh) {
                    adapter.clearRanks();
                }
                if (result != null && result.OK()) {
                    callback10.onRankLoaded(result);
                }
                loading = false;
                statusLayout.showContentView();
                // page has already advanced at this point. page > 2 means the response was for
                // page 2 or later, and page == 2 means it was for page 1.
                if (page > 2) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_INDEX_LOAD);
                }
                // A first page with no offical_list entries replaces the content view just shown
                // with the empty view.
                if (page == 2 && result != null) {
                    List<Rank> list = result.offical_list;
                    if (list == null || (list != null && list.size() == 0)) {
                        statusLayout.showEmpty();
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                stopRefresh();
                loading = false;
                // Undoes the page++ so the same page is requested next time. After the step back,
                // 1 means the first page failed and the full error view is shown; otherwise only
                // the footer gets status 2.
                page--;
                if (page == 1) {
                    statusLayout.showError();
                } else {
                    adapter.setFooterState(2);
                }
            }
        });
    }

    /**
     * 加载政务榜单
     */
    private void loadOfficial(final boolean refresh) {
        // Same flow as loadCityManager, using the official ranking request. Unlike the other
        // success paths, this one logs no event after success.
        adapter.setFooterState(1);
        if (!DeviceTool.isNetworkAvailable()) {
            if (page == 1) {
                statusLayout.showNoNetwork();
            } else {
                adapter.setFooterState(5);
            }
            return;
        }
        if (page == 1 && adapter.getRankCount() == 0) {
            statusLayout.showLoadingView();
        }
        if (page > 1) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_INDEX_LOAD);
        }
        loading = true;
        new RankOfficialRequest(page++, 20).execute(new MJHttpCallback<RankOfficialResult>() {
            @Override
            protected void onSuccess(RankOfficialResult result) {
                stopRefresh();
                if (refresh) {
                    adapter.clearRanks();
                }
                if (result != null && result.OK()) {
                    callback10.onRankLoaded(result);
                }
                loading = false;
                statusLayout.showContentView();
                if (page == 2 && result != null) {
                    List<Rank> list = result.offical_list;
                    if (list == null || (list != null && list.size() == 0)) {
                        statusLayout.showEmpty();
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                stopRefresh();
                loading = false;
                page--;
                if (page == 1) {
                    statusLayout.showError();
                } else {
                    adapter.setFooterState(2);
                }
            }
        });
    }

    /**
     * 加载加V榜单
     */
    private void loadCertification(final boolean refresh) {
        // Same flow again for the certification request. It logs no paging event before the
        // request and logs one after a successful page 2 or later instead.
        adapter.setFooterState(1);
        if (!DeviceTool.isNetworkAvailable()) {
            if (page == 1) {
                statusLayout.showNoNetwork();
            } else {
                adapter.setFooterState(5);
            }
            return;
        }
        if (page == 1 && adapter.getRankCount() == 0) {
            statusLayout.showLoadingView();
        }
        loading = true;
        new RankCertificationRequest(page++, 20).execute(new MJHttpCallback<RankPopularResult>() {
            @Override
            protected void onSuccess(RankPopularResult result) {
                stopRefresh();
                if (refresh) {
                    adapter.clearRanks();
                }
                if (result != null && result.OK()) {
                    callback10.onRankLoaded(result);
                }
                loading = false;
                statusLayout.showContentView();
                if (page > 2) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_INDEX_LOAD);
                }
                if (page == 2 && result != null) {
                    List<Rank> list = result.offical_list;
                    if (list == null || (list != null && list.size() == 0)) {
                        statusLayout.showEmpty();
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                stopRefresh();
                loading = false;
                page--;
                if (page == 1) {
                    statusLayout.showError();
                } else {
                    adapter.setFooterState(2);
                }
            }
        });
    }

    /**
     * 加载热门排行
     */
    private void loadPublic(final boolean refresh) {
        // Same flow for the public ranking request, which also returns a RankOfficialResult.
        adapter.setFooterState(1);
        if (!DeviceTool.isNetworkAvailable()) {
            if (page == 1) {
                statusLayout.showNoNetwork();
            } else {
                adapter.setFooterState(5);
            }
            return;
        }
        if (page == 1 && adapter.getRankCount() == 0) {
            statusLayout.showLoadingView();
        }
        if (page > 1) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_INDEX_LOAD);
        }
        loading = true;
        new RankPublicRequest(page++, 20).execute(new MJHttpCallback<RankOfficialResult>() {
            @Override
            protected void onSuccess(RankOfficialResult result) {
                stopRefresh();
                if (refresh) {
                    adapter.clearRanks();
                }
                if (result != null && result.OK()) {
                    callback10.onRankLoaded(result);
                }
                loading = false;
                statusLayout.showContentView();
                if (page > 2) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POPULARLIST_INDEX_LOAD);
                }
                if (page == 2 && result != null) {
                    List<Rank> list = result.offical_list;
                    if (list == null || (list != null && list.size() == 0)) {
                        statusLayout.showEmpty();
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                stopRefresh();
                loading = false;
                page--;
                if (page == 1) {
                    statusLayout.showError();
                } else {
                    adapter.setFooterState(2);
                }
            }
        });
    }

    /**
     * A call made while a request is still running is dropped entirely, including a refresh, so
     * page is not reset in that case.
     */
    public void loadByType(int type, boolean refresh) {
        if (loading) {
            return;
        }
        // Resetting page before dispatch makes the loader treat the call as a first-page load.
        if (refresh) {
            page = 1;
        }
        // Type 0 selects loadCertification, 1 selects loadOfficial, 2 selects loadPublic, and any
        // other value selects loadCityManager.
        if (type == 0) {
            loadCertification(refresh);
        } else if (type == 1) {
            loadOfficial(refresh);
        } else if (type == 2) {
            loadPublic(refresh);
        } else {
            loadCityManager(refresh);
        }
    }

    /**
     * Must be set before loadByType, because every loader calls into it without a null check.
     */
    public void setStatusLayout(MJMultipleStatusLayout statusLayout) {
        this.statusLayout = statusLayout;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * Does nothing when no refresh layout is set or when it is not refreshing.
     */
    public void stopRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onComplete();
        }
    }

    /**
     * Called only for non-null results whose OK() returns true, after any refresh clearing has
     * already been done.
     */
    public interface PictureRankCallback extends MJPresenter.ICallback {
        void onRankLoaded(IRankResult result);
    }
}
