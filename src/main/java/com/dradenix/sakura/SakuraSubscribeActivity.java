/*
 * Shows the user's subscribed spots and lets them cancel a subscription, open a spot's detail page
 * or go to add more through the presenter. Subscriptions are requested in every onResume, so the
 * list is reloaded each time the screen returns to the front. loadSuccess replaces subscribeList
 * wholesale, while a successful cancel edits it in place and keeps a trailing entry with
 * data_show_type 2. The empty state lives in a ViewStub that is inflated only when first needed.
 * spotType comes from the launch extra and is passed along whenever the user opens the
 * add-subscription flow.
 */
package com.dradenix.sakura;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.MJRouter;
import com.dradenix.router.annotation.Router;
import com.dradenix.sakura.adapter.SakuraListAdapter;
import com.dradenix.sakura.detail.SakuraDetailActivity;
import com.dradenix.sakura.presenter.SakuraSubscribePresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

@Router
public class SakuraSubscribeActivity extends MJActivity implements SakuraSubscribePresenter.SubscribeCallback, SakuraListAdapter.SakuraSubscribeClickListener, SakuraListAdapter.SakuraListClickListener, SakuraListAdapter.SakuraAddSubscribeClickListener {
    private RecyclerView recyclerView;
    private SakuraSubscribePresenter presenter;
    private List<SakuraListContentInfo> subscribeList = new ArrayList<>();
    private SakuraListAdapter adapter;
    private MJMultipleStatusLayout statusLayout;
    private int spotType;
    private MJTitleBar titleBar;
    private ViewStub emptyStub;
    private TextView addSubscribeButton;
    private LinearLayout emptyLayout;

    /**
     * The first call inflates the stub and wires its add button to the same presenter call as the
     * adapter's add entry. Later calls only make the already inflated layout visible again. The
     * list is hidden in both cases, and loadSuccess reverses this when rows return.
     */
    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyStub = (ViewStub) findViewById(R.id.vs_subscribe_empty);
            emptyStub.inflate();
            addSubscribeButton = (TextView) findViewById(R.id.tv_add_subscribe_);
            emptyLayout = (LinearLayout) findViewById(R.id.ll_subscribe_empty);
            addSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openSakuraCountry(spotType, SakuraSubscribeActivity.this);
                }
            });
        }

    }

    /**
     * Only the loading view is shown here; onResume, which always follows onCreate, makes the
     * actual request. spotType falls back to 0 when the extra is absent.
     */
    private void initData() {
        titleBar.setTitleText(getString(R.string.subscribe_spot));
        titleBar.setActionTextColor(getResources().getColor(R.color.white));
        presenter = new SakuraSubscribePresenter(this);
        statusLayout.showLoadingView();
        Intent intent = getIntent();
        if (intent != null) {
            spotType = intent.getIntExtra("spot_type", 0);
        }
        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_VIP_PAGE_SHOW);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_subscribe_list);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.mj_status_layout);
        titleBar = (MJTitleBar) findViewById(R.id.sakura_sub_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Launches this screen by router path, passing spotType under the same "spot_type" key that
     * initData reads.
     */
    public static void startSakuraSubscribeActivity(final int spotType, final Context context) {
        MJRouter.getInstance().build("moji/sakura_subscribe")
                .withInt("spot_type", spotType)
                .start(context);
    }

    @Override
    public void cancleSubscribeFailed(final MJException e) {
        ToastTool.showToast(R.string.cancle_subscribe_failed);
    }

    @Override
    public void cancleSubscribeSuccess(final String id) {
        for (SakuraListContentInfo contentInfo : subscribeList) {
            if (!TextUtils.isEmpty(id) && contentInfo != null && id.equals(contentInfo.spot_id)) {
                subscribeList.remove(contentInfo);
                break;
            }
        }
        // 当前要显示的时候，检查一下 是否已经显示 尾部
        if (subscribeList.isEmpty() || subscribeList.get(subscribeList.size() - 1).data_show_type != 2) {
            SakuraListContentInfo contentInfo = new SakuraListContentInfo();
            contentInfo.data_show_type = 2;
            subscribeList.add(subscribeList.size(), contentInfo);
        }
        if (subscribeList.size() <= 1) {
            showEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadFailed(final MJException e) {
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
            public void onClick(final View v) {
                presenter.loadSubscriptions();
            }
        });
    }

    @Override
    public void loadSuccess(final List<SakuraListContentInfo> contentInfos) {
        statusLayout.showContentView();
        if (contentInfos != null && !contentInfos.isEmpty()) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            subscribeList.clear();
            subscribeList.addAll(contentInfos);
            if (adapter == null) {
                adapter = new SakuraListAdapter(subscribeList, true);
                adapter.setSubscribeClickListener(this);
                adapter.setOnItemClickListener(this);
                adapter.setAddSubscribeClickListener(this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onAddSubscribeClick() {
        presenter.openSakuraCountry(spotType, this);
    }

    @Override
    public void onCancleSubscribeClick(final SakuraListContentInfo contentInfo) {
        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_VIP_QUITBUTTON_CLICK);
        presenter.cancelSubscribe(contentInfo.spot_id, contentInfo.spot_type);
    }

    @Override
    public void onClick(final SakuraListContentInfo contentInfo) {
        SakuraDetailActivity.startSakuraDetailActivity(contentInfo.spot_id, contentInfo.spot_type, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sakura_subscribe);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadSubscriptions();
    }
}
