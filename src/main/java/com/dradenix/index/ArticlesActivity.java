/*
 * Shows a pull-to-refresh list of articles for one index level and region, which start passes in
 * as intent extras. onCreate reads those extras and creates an ArticlesPresenter with an inner
 * callback. It then wires the list, the retry button and the pull gesture, and makes the first
 * request. Every reload goes through requestData to presenter.loadArticles, and the presenter
 * answers through ArticlesCallbackImpl, which swaps the status layout's view and ends any running
 * refresh.
 */
package com.dradenix.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.index.IndexResp;
import com.dradenix.index.jump.IndexClickListener;
import com.dradenix.index.jump.JumpData;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ToastTool;

import java.util.List;

public final class ArticlesActivity extends MJActivity implements View.OnClickListener {
    private MJTitleBar titleBar;

    /**
     * Intent extra keys shared by start and onCreate; changing the key on one side alone would
     * leave the matching field unset.
     */
    public static final String INDEX_REGION = "index_region";
    public static final String INDEX_LEVEL = "index_level";
    public static final String INDEX_TITLE = "title";
    public static final String INDEX_ID = "index_id";

    private ArticlesPresenter presenter;

    private PullToFreshContainer refreshContainer;
    private MJMultipleStatusLayout statusLayout;
    private ListView listView;
    private int indexRegion;
    private String indexLevel;
    private ArticleAdapter adapter;
    private String indexId;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void requestData() {
        // Reloads with the level and region read in onCreate; the presenter itself ignores calls
        // made while a request is running.
        presenter.loadArticles(indexLevel, indexRegion);
    }

    public static void start(Context context, String indexLevel, int indexRegion, String title, String indexId) {
        Intent intent = new Intent(context, ArticlesActivity.class);
        intent.putExtra(INDEX_LEVEL, indexLevel);
        intent.putExtra(INDEX_TITLE, title);
        intent.putExtra(INDEX_REGION, indexRegion);
        intent.putExtra(INDEX_ID, indexId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The activity is the status layout's retry listener, so a retry click arrives here;
        // clicks on any other id are ignored.
        if (viewId == R.id.tv_action_view) {
            requestData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        // The presenter must exist before requestData can run, since pull-to-refresh, retry and
        // the first load all call into it.
        presenter = new ArticlesPresenter(new ArticlesCallbackImpl());

        titleBar = (MJTitleBar) findViewById(R.id.article_title);
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(INDEX_TITLE);
            indexLevel = intent.getStringExtra(INDEX_LEVEL);
            // A missing region extra becomes -1, and a missing level extra leaves indexLevel null;
            // both are passed to the request unchanged.
            indexRegion = intent.getIntExtra(INDEX_REGION, -1);
            titleBar.setTitleText(title);
            indexId = intent.getStringExtra(INDEX_ID);
        }

        listView = (ListView) findViewById(R.id.listview);

        adapter = new ArticleAdapter(2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item, the index id extra and the item's content id are handed to
                // IndexClickListener, which handles the click on the row view.
                IndexResp.IndexRegionListBean.IndexContentListBean item = adapter.getItem(position);
                new IndexClickListener(new JumpData(item), "article", indexId, item.content_id).onClick(view);
            }
        });

        refreshContainer = (PullToFreshContainer) findViewById(R.id.pulltofreshcontainer);
        refreshContainer.setTextColor(0xff4294ea);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        statusLayout.setOnRetryClickListener(this);
        refreshContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }

            @Override
            public void onRefreshComplete() {

            }
        });
        // This is the first load, made before any data has arrived, so the presenter answers with
        // the full-screen loading or no-network view rather than a toast.
        requestData();
    }

    /**
     * Each result except showLoading also calls finishRefresh, so a pull gesture stops spinning
     * however the request ends.
     */
    private class ArticlesCallbackImpl implements ArticlesPresenter.ArticlesCallback {
        @Override
        public void showArticles(List<IndexResp.IndexRegionListBean.IndexContentListBean> data) {
            adapter.setItems(data);
            statusLayout.showContentView();
            refreshContainer.finishRefresh();
        }

        @Override
        public void showRequestError() {
            statusLayout.showError();
            refreshContainer.finishRefresh();
        }

        @Override
        public void showLoading() {
            statusLayout.showLoadingView();
        }

        @Override
        public void showNetworkError() {
            statusLayout.showNoNetwork();
            refreshContainer.finishRefresh();
        }

        @Override
        public void showEmpty() {
            statusLayout.showEmpty();
            refreshContainer.finishRefresh();
        }

        @Override
        public void showNoNetworkToast() {
            ToastTool.showStringRes(R.string.no_network);
            refreshContainer.finishRefresh();
        }
    }
}
