package com.dradenix.redleaves.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.redleaves.RLDetailRequest;
import com.dradenix.http.redleaves.entity.RLDetailResponse;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.redleaves.adapter.RedLeavesScenePicAdapter;
import com.dradenix.redleaves.callback.RedLeavesDetailCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * Loads one spot for the detail screen and fills its picture strip. The located city sends the
 * last known position, so the answer carries the spot's distance.
 */
public class RedLeavesDetailPresenter extends MJPresenter<RedLeavesDetailCallback> {

    private RedLeavesScenePicAdapter picAdapter;

    public RedLeavesDetailPresenter(RedLeavesDetailCallback callback) {
        super(callback);
    }

    public void initRecyclerView(RecyclerView recyclerView) {
        picAdapter = new RedLeavesScenePicAdapter(new ArrayList<RLDetailResponse.ScenePic>());
        recyclerView.setLayoutManager(new LinearLayoutManager(callback.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(picAdapter);
    }

    public void loadDetail(long attractionId, int cityId, boolean isLocation) {
        callback.showLoading();
        double lon = 0;
        double lat = 0;
        MJLocation location = isLocation ? HistoryLocationHelper.getHistoryLocation(callback.getContext(), MJLocationSource.AMAP_LOCATION) : null;
        if (location != null) {
            lon = location.getLongitude();
            lat = location.getLatitude();
        }
        new RLDetailRequest(attractionId, cityId, lon, lat).execute(new MJHttpCallback<RLDetailResponse>() {
            @Override
            protected void onSuccess(RLDetailResponse response) {
                callback.hideLoading();
                if (response == null || !response.OK()) {
                    callback.showError();
                    return;
                }
                if (picAdapter != null) {
                    picAdapter.setPics(response.attraction_pic_list);
                }
                callback.fillData(response);
            }

            @Override
            protected void onFailed(MJException e) {
                callback.hideLoading();
                callback.showError();
            }
        });
    }
}
