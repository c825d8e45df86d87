/*
 * Abstract screen that lists the users who praised something. A subclass fills dataType and dataId
 * in handleIntent. initView sets up the recycler and a PraiseListPresenter and starts the first
 * load. The presenter reports back through fillDataToList, loadDataComplete and noMoreData, which
 * rebuild the rows, switch the status layout between loading, empty, error and content, and update
 * a footer cell. Scrolling to the bottom asks for the next page unless the end has been reached.
 */
package com.dradenix.newliveview.detail;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.mqn.entity.PraiseItemListResp;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.dynamic.FooterCell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.titlebar.MJTitleBar;

import java.util.ArrayList;

public abstract class PraiseListActivity extends BaseLiveViewActivity implements View.OnClickListener, PraiseListPresenter.PraiseListCallBack {

    /**
     * Intent extra keys that subclasses read in handleIntent.
     */
    public static final String EXTRA_DATA_TYPE = "extra_data_type";
    public static final String EXTRA_DATA_ID = "extra_data_id";
    protected int dataType;
    protected long dataId;

    private MJTitleBar titleBar;
    private RecyclerView recyclerView;
    private CustomRecyclerAdapter adapter;
    private PraiseListPresenter presenter;
    /**
     * Mirrors the presenter's end-of-list flag so the scroll listener stops asking for pages.
     */
    private boolean noMore;
    private FooterCell footerCell;

    @Override
    protected void bindListeners() {
        titleBar.setTitleText(R.string.praised_your_picture);
        // Retry shows the loading view again and reloads from the first page.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingView();
                presenter.loadData(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean isSettling = newState == RecyclerView.SCROLL_STATE_SETTLING;
                boolean isIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
                // Only checks once a fling settles or scrolling stops, not while the user is
                // dragging.
                if (!isSettling && !isIdle) {
                    return;
                }
                // Bottom is reached when extent + offset >= range; for example range 2000, extent
                // 800 and offset 1200 give 2000 >= 2000, so the next page is requested, and the
                // presenter ignores the call if a load is already running.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                        >= recyclerView.computeVerticalScrollRange()) {
                    if (!noMore){
                        presenter.loadData(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_praise_list);
        // handleIntent must fill dataType and dataId before initView creates the presenter from
        // them.
        handleIntent();

    }

    public abstract void handleIntent();

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_layout);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.showLoadingView();
        recyclerView = findViewById(R.id.rv_praise_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new CustomRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        presenter = new PraiseListPresenter(this, dataType, dataId);
        presenter.loadData(true);
    }

    @Override
    public void fillDataToList(ArrayList<PraiseItemListResp.PraiseItem> items ,boolean reFresh) {
        // An empty result leaves the existing rows untouched.
        if (items == null || items.size() == 0) {
            return;
        }
        // The presenter always passes its full accumulated list, so rows are rebuilt from scratch
        // rather than appended, and the single footer cell is reused and put last.
        adapter.clearCells();
        for (PraiseItemListResp.PraiseItem item : items) {
            PraiseFriendCell cell = new PraiseFriendCell(item, this);
            adapter.addCell(cell);
        }
        if (items.size() > 0) {
            if (footerCell == null) {
                footerCell = new FooterCell(1);
            }
            adapter.addCell(footerCell);
        }

    }

    @Override
    public void loadDataComplete(boolean success) {
        if (success) {
            // A successful load with no rows shows the empty state instead of the list.
            if (adapter.getItemCount() == 0){
                statusLayout.showStatusAction(R.drawable.view_icon_empty_no_friend, "很遗憾",
                        "还没有赞过的人", null, null);
            }else {
                statusLayout.showContent();
            }
        } else {
            // Rows are only ever added together with the footer, so footerCell exists here; the
            // footer, the last row, shows the failure, while with no rows the full error view is
            // shown.
            if (adapter.getItemCount() != 0) {
                footerCell.setStatus(2);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            } else {
                showErrorView();
            }
        }
    }

    @Override
    public void noMoreData(boolean noMore) {
        this.noMore = noMore;
        // Before the first rows arrive, only the flag is recorded.
        if (footerCell == null) {
            return;
        }
        if (noMore){
            footerCell.setStatus(4);
        }else {
            footerCell.setStatus(1);
        }
        // The footer is always the last row, so only that position is redrawn.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
    }
}
