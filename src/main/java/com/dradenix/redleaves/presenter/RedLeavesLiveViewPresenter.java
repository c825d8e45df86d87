package com.dradenix.redleaves.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snsforum.PromotionHotPictureRequest;
import com.dradenix.http.snsforum.entity.WaterFallPictureResult;
import com.dradenix.redleaves.callback.RedLeavesLiveViewCallback;
import com.dradenix.redleaves.data.LiveViewData;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * The hottest three pictures of the leaf promotion for the live-view card.
 */
public class RedLeavesLiveViewPresenter extends MJPresenter<RedLeavesLiveViewCallback> {

    private final LiveViewData liveViewData = new LiveViewData();

    public RedLeavesLiveViewPresenter(RedLeavesLiveViewCallback callback) {
        super(callback);
    }

    public LiveViewData getLiveViewData() {
        return liveViewData;
    }

    public void requestPictures(long activityId) {
        if (activityId <= 0) {
            callback.showEmptyView();
            return;
        }
        new PromotionHotPictureRequest(activityId, 0, 3, null).execute(new MJHttpCallback<WaterFallPictureResult>() {
            @Override
            protected void onSuccess(WaterFallPictureResult result) {
                if (result == null || result.picture_list == null || result.picture_list.isEmpty()) {
                    callback.showEmptyView();
                } else {
                    callback.showPictures(result.picture_list);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.showEmptyView();
            }
        });
    }
}
