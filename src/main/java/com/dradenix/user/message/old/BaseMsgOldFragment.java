/*
 * Base fragment for a paged message list: it inflates a list inside a swipe-to-refresh container
 * and a multi-state status view, then pages through messages fetched by MsgDetailRequest.
 * Subclasses supply initData, showEmptyView and the per-row onItemBound hook from
 * MsgDetailAdapter. In MsgFeedFragment, initData calls loadMsgs with a type and the current
 * pageCursor. The cursor, reachedEnd and loading fields are shared between the request callback
 * and the scroll, refresh and retry listeners, which together decide when the next page is
 * requested. The adapter holds this same msgList instance, so pages are appended in place and
 * shown with notifyDataSetChanged.
 */
package com.dradenix.user.message.old;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.http.ugc.MsgDetailRequest;
import com.dradenix.http.ugc.bean.MoMsgInfoResp;
import com.dradenix.http.ugc.bean.MsgInfo;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMsgOldFragment extends MJFragment implements MsgDetailAdapter.OnInitAdapterDataListener, AdapterView.OnItemClickListener {
    protected ListView listView;
    /**
     * The adapter receives this same instance in initView, so clear() and addAll() in onSuccess
     * change what the list displays.
     */
    protected List<MsgInfo> msgList = new ArrayList();
    protected MsgDetailAdapter adapter;
    protected MJTitleBar titleBar;
    private MJMultipleStatusLayout statusLayout;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loadingView;
    /**
     * Paging cursor for the next request. Null means an initial or retry load with the full-screen
     * loading view. An empty string means a pull-to-refresh first page. Any other value continues
     * from the previous page, and each successful response with a body replaces it.
     */
    protected String pageCursor;
    /**
     * Set once a page returns no items or fewer than 10. It stops scroll-triggered loading until a
     * first page resets it.
     */
    private boolean reachedEnd;
    /**
     * True while a request is in flight. It guards the scroll listener, which is called
     * repeatedly, from firing duplicate requests.
     */
    private boolean loading;

    protected void loadMsgs(String type, String pageCursor) {
        this.loading = true;
        // This checks the field, not the parameter: only a null cursor shows the full-screen
        // loading view, while a refresh relies on the swipe indicator instead.
        if (this.pageCursor == null) {
            this.statusLayout.showLoadingView();
        }
        new MsgDetailRequest(type, pageCursor).execute(new MJHttpCallback<MoMsgInfoResp.MsgInfoResp>() {
            @Override
            protected void onFailed(MJException e) {
                // A failure keeps any messages already shown. Being offline takes precedence, and
                // the empty view appears only when nothing has been loaded.
                BaseMsgOldFragment.this.refreshLayout.onComplete();
                BaseMsgOldFragment.this.loading = false;
                if (!DeviceTool.isNetworkAvailable()) {
                    BaseMsgOldFragment.this.statusLayout.showNoNetwork();
                } else {
                    if (msgList != null && msgList.size() > 0) {
                        BaseMsgOldFragment.this.statusLayout.showContentView();
                    } else {
                        showEmptyView(BaseMsgOldFragment.this.statusLayout);
                    }
                }
            }

            @Override
            public void onSuccess(MoMsgInfoResp.MsgInfoResp result) {
                BaseMsgOldFragment.this.refreshLayout.onComplete();
                // A null or empty cursor marks a first page: clear the end flag, drop old items
                // and restore the footer that an earlier last page may have removed.
                if (TextUtils.isEmpty(BaseMsgOldFragment.this.pageCursor)) {
                    BaseMsgOldFragment.this.reachedEnd = false;
                    if (msgList != null)
                        BaseMsgOldFragment.this.msgList.clear();
                    else
                        msgList = new ArrayList<>();
                    if (BaseMsgOldFragment.this.listView.getFooterViewsCount() == 0)
                        BaseMsgOldFragment.this.listView.addFooterView(BaseMsgOldFragment.this.loadingView);
                }
                if (result == null || result.list == null || result.list.isEmpty()) {
                    BaseMsgOldFragment.this.reachedEnd = true;
                    BaseMsgOldFragment.this.listView.removeFooterView(BaseMsgOldFragment.this.loadingView);
                } else {
                    // Pages are treated as 10 items long. A page of 7 means no more data, so the
                    // loading footer is removed and reachedEnd blocks further loads.
                    if (result.list.size() < 10) {
                        BaseMsgOldFragment.this.reachedEnd = true;
                        BaseMsgOldFragment.this.listView.removeFooterView(BaseMsgOldFragment.this.loadingView);
                    }
                    BaseMsgOldFragment.this.msgList.addAll(result.list);
                }
                if (result != null) {
                    // A null result leaves the cursor as it was.
                    BaseMsgOldFragment.this.pageCursor = result.page_cursor;
                }
                if (BaseMsgOldFragment.this.msgList != null && BaseMsgOldFragment.this.msgList.size() > 0) {
                    BaseMsgOldFragment.this.statusLayout.showContentView();
                } else {
                    showEmptyView(BaseMsgOldFragment.this.statusLayout);
                }
                BaseMsgOldFragment.this.adapter.notifyDataSetChanged();
                BaseMsgOldFragment.this.loading = false;
            }
        });
    }

    /**
     * Hook called at the end of initView, once titleBar is assigned. The default does nothing.
     */
    protected void setupTitle() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because bindListeners and initData use the views it assigns and
        // loadMsgs needs statusLayout and refreshLayout.
        View root = inflater.inflate(R.layout.fragment_msg_detail, container, false);
        initView(root);
        bindListeners();
        initData();
        return root;
    }

    private void bindListeners() {
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row, including the footer, is visible. For example, first 5
                // + visible 6 >= total 11 (10 messages plus footer) requests the next page.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Skips an empty list, which only initData loads, as well as the end-reached
                    // and in-flight states.
                    if (BaseMsgOldFragment.this.msgList != null && !BaseMsgOldFragment.this.msgList.isEmpty()
                            && !BaseMsgOldFragment.this.reachedEnd
                            && !BaseMsgOldFragment.this.loading) {
                        initData();
                    }
                }
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty cursor reloads the first page without the full-screen loading view,
                // since swipe-to-refresh shows its own indicator.
                BaseMsgOldFragment.this.pageCursor = "";
                initData();
            }
        });

        this.statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses null so the first page loads with the full-screen loading view.
                BaseMsgOldFragment.this.pageCursor = null;
                initData();
            }
        });
    }

    private void initView(View root) {
        this.titleBar = root.findViewById(R.id.mj_title_bar);
        this.statusLayout = root.findViewById(R.id.status_layout);
        this.refreshLayout = root.findViewById(R.id.ptfc_msg);
        refreshLayout.setMinKeepTime(800);
        this.listView = root.findViewById(R.id.lv_message);
        final ImageView ivLine = root.findViewById(R.id.iv_apply_line);
        final RelativeLayout blAirNutVisitApply = root.findViewById(R.id.bl_air_nut_visit_apply);
        this.adapter = new MsgDetailAdapter(getContext(), this.msgList, this);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = (LinearLayout) inflater.inflate(R.layout.msg_loading_view, null);
        loadingView.setBackgroundColor(0xffedeef3);
        // Added before setAdapter, because platform versions before API 19 reject footers added
        // after an adapter is set. onSuccess later removes it and re-adds it.
        listView.addFooterView(loadingView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        setupTitle();
    }

    /**
     * Called from onCreateView, on scroll-to-end, on refresh and on retry. Implementations load
     * the page at the current pageCursor.
     */
    public abstract void initData();


    protected int getColor(int colorId) {
        return getResources().getColor(colorId);
    }

    protected Drawable getDrawable(int idRes) {
        return getResources().getDrawable(idRes);
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }

    protected float getDensity() {
        return getResources().getDisplayMetrics().density;
    }


    /**
     * Called when there are no messages to show, both after an empty success and after a failure
     * while the network is available.
     */
    public abstract void showEmptyView(MJMultipleStatusLayout statusLayout);
}
