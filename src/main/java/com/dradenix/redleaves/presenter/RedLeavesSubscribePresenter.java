package com.dradenix.redleaves.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.redleaves.RLGetSubscribeRequest;
import com.dradenix.http.redleaves.RLSearchRequest;
import com.dradenix.http.redleaves.entity.RLGetSubscribeResult;
import com.dradenix.http.redleaves.entity.RLSearchResponse;
import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.redleaves.adapter.RedLeavesSubscribeListAdapter;
import com.dradenix.redleaves.callback.RedLeavesSubscribeCallback;
import com.dradenix.redleaves.event.SubscribeEvent;
import com.dradenix.redleaves.view.SceneSubscribeDecorator;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribe screen: the subscribed spots, then spots of the city that are not subscribed
 * yet as recommendations.
 */
public class RedLeavesSubscribePresenter extends MJPresenter<RedLeavesSubscribeCallback> {

    private RedLeavesSubscribeListAdapter adapter;
    private int cityId;

    public RedLeavesSubscribePresenter(RedLeavesSubscribeCallback callback) {
        super(callback);
    }

    public void setupList(RecyclerView recyclerView, int cityId, boolean isLocation) {
        this.cityId = cityId;
        SceneSubscribeDecorator decorator = new SceneSubscribeDecorator(callback.getContext());
        adapter = new RedLeavesSubscribeListAdapter(decorator, cityId, isLocation);
        recyclerView.setLayoutManager(new LinearLayoutManager(callback.getContext()));
        recyclerView.addItemDecoration(decorator);
        recyclerView.setAdapter(adapter);
    }

    public void loadSubscribeData() {
        callback.showLoading();
        new RLGetSubscribeRequest().execute(new MJHttpCallback<RLGetSubscribeResult>() {
            @Override
            protected void onSuccess(final RLGetSubscribeResult subscribed) {
                if (subscribed == null || !subscribed.OK()) {
                    onFailed(null);
                    return;
                }
                loadRecommend(subscribed);
            }

            @Override
            protected void onFailed(MJException e) {
                callback.hideLoading();
                callback.showError();
            }
        });
    }

    private void loadRecommend(final RLGetSubscribeResult subscribed) {
        final List<Spot> mine = subscribed.attractions == null ? new ArrayList<Spot>() : new ArrayList<>(subscribed.attractions);
        new RLSearchRequest(cityId, "", 0, 0, 0, 1, 1, 20).execute(new MJHttpCallback<RLSearchResponse>() {
            @Override
            protected void onSuccess(RLSearchResponse response) {
                show(subscribed, mine, response == null ? null : response.attractions);
            }

            @Override
            protected void onFailed(MJException e) {
                show(subscribed, mine, null);
            }
        });
    }

    private void show(RLGetSubscribeResult subscribed, List<Spot> mine, List<Spot> city) {
        List<Spot> recommend = new ArrayList<>();
        if (city != null) {
            for (Spot spot : city) {
                boolean taken = false;
                for (Spot s : mine) {
                    taken |= s.attraction_id == spot.attraction_id;
                }
                if (!taken) {
                    recommend.add(spot);
                }
            }
        }
        callback.hideLoading();
        if (adapter != null) {
            adapter.setSpots(mine, recommend);
        }
        callback.fillData(subscribed);
    }

    public void onSubscribeEvent(SubscribeEvent event) {
        if (adapter != null) {
            adapter.onSubscribeEvent(event);
        }
    }
}
