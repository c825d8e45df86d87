/*
 * Shows live pictures for a detail page in a horizontal list, or an empty-state stub when there
 * are none. The constructor inflates the children into this layout, and onFinishInflate then looks
 * them up and creates the presenter and the adapter, so loadLiveByLocation and both show methods
 * work only after that step. The presenter calls back into showLiveView or showEmptyView.
 */
package com.dradenix.sakura.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.sakura.entity.SakuraLiveResp;
import com.dradenix.sakura.R;

import java.util.ArrayList;

public class DetailLiveViewLayout extends LinearLayout implements DetailLiveViewPresenter.SakuraDetailLiveView {
    private DetailLiveViewPresenter presenter;

    public DetailLiveViewLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailLiveViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sakura_detail_live_view, this, true);
    }

    private RecyclerView recyclerView;
    private ViewStub emptyViewStub;

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.sakura_detail_recycler_view);
    }


    @Override
    public void showLiveView(SakuraLiveResp liveList) {
        adapter.setItems(liveList.list);
        recyclerView.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void loadLiveByLocation(double lat, double lon) {
        // The presenter takes longitude first, so the arguments go in the reverse of this method's
        // order.
        presenter.requestLiveView(lon, lat);
    }

    @Override
    public void showEmptyView() {
        recyclerView.setVisibility(GONE);
        // Making a ViewStub visible inflates its layout the first time.
        emptyViewStub.setVisibility(VISIBLE);
    }

    private SakuraDetailScenePicAdapter adapter;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        presenter = new DetailLiveViewPresenter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SakuraDetailScenePicAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        emptyViewStub = findViewById(R.id.sakura_no_live_view);
    }
}
