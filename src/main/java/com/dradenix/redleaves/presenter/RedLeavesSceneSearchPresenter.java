package com.dradenix.redleaves.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.redleaves.RLSearchRequest;
import com.dradenix.http.redleaves.entity.RLSearchResponse;
import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.redleaves.adapter.RedLeavesSearchAdapter;
import com.dradenix.redleaves.callback.RedLeavesSceneSearchCallback;
import com.dradenix.redleaves.event.SubscribeEvent;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches spots by name for the search screen. An empty keyword lists every spot; each new text
 * starts a new search and drops the one still running.
 */
public class RedLeavesSceneSearchPresenter extends MJPresenter<RedLeavesSceneSearchCallback> {

    private final List<Spot> spots = new ArrayList<>();
    private RedLeavesSearchAdapter adapter;
    private RLSearchRequest request;
    private int cityId;

    public RedLeavesSceneSearchPresenter(RedLeavesSceneSearchCallback callback) {
        super(callback);
    }

    public void initRecyclerView(RecyclerView recyclerView, boolean isLocation, int cityId) {
        this.cityId = cityId;
        adapter = new RedLeavesSearchAdapter(callback.getContext(), spots, 3, isLocation);
        recyclerView.setLayoutManager(new LinearLayoutManager(callback.getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void onSearchTextChanged(String text) {
        loadSpots(text == null ? "" : text.trim());
    }

    public void loadSpots(String keyword) {
        if (request != null) {
            request.cancel();
        }
        callback.showLoading();
        request = new RLSearchRequest(cityId, keyword, 2, 0, 0, -1, 1, 20);
        request.execute(new MJHttpCallback<RLSearchResponse>() {
            @Override
            protected void onSuccess(RLSearchResponse response) {
                callback.hideLoading();
                if (response == null || !response.OK()) {
                    callback.showErrorView();
                } else if (response.attractions == null || response.attractions.isEmpty()) {
                    callback.showEmptyView();
                } else if (adapter != null) {
                    adapter.setResults(response.attractions);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.hideLoading();
                callback.showErrorView();
            }
        });
    }

    /**
     * Marks the spot subscribed (sub_state 0) or not in the shown results.
     */
    public void onSubscribeEvent(SubscribeEvent event) {
        if (event == null || event.spot == null) {
            return;
        }
        for (Spot spot : spots) {
            if (spot.attraction_id == event.spot.attraction_id) {
                spot.sub_state = event.subscribed ? 0 : 1;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
