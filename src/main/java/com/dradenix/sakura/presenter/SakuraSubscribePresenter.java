/*
 * Loads the user's subscribed spots, cancels a subscription, and routes to the country spot list
 * after logging a click event. Both network calls report through the callback: a not-OK body
 * becomes an MJException with code 600, and transport errors are passed on as received. The list
 * load picks its city type from VIP status and may append a placeholder entry before handing the
 * list over.
 */
package com.dradenix.sakura.presenter;

import android.content.Context;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.sakura.SakuraSubscribeCancleRequest;
import com.dradenix.http.sakura.SakuraSubscribeGetRequest;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.http.sakura.entity.SakuraSubscribeListInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.List;

public class SakuraSubscribePresenter extends MJPresenter<SakuraSubscribePresenter.SubscribeCallback> {
    public SakuraSubscribePresenter(SubscribeCallback callback) {
        super(callback);
    }


    public interface SubscribeCallback extends ICallback {
        void loadSuccess(List<SakuraListContentInfo> contentInfos);

        void loadFailed(MJException e);

        void cancleSubscribeSuccess(String id);

        void cancleSubscribeFailed(MJException e);

    }

    public void loadSubscriptions() {
        int cityType = 0;
        // VIP users request city type 0 and everyone else type 2; the initial 0 is always
        // overwritten.
        if (new ProcessPrefer().isVip()) {
            cityType = 0;
        } else {
            cityType = 2;
        }
        new SakuraSubscribeGetRequest(cityType).execute(
                new MJBaseHttpCallback<SakuraSubscribeListInfo>() {

                    @Override
                    protected void onSuccess(SakuraSubscribeListInfo sakuraSubscribeListInfo) {
                        if (sakuraSubscribeListInfo != null && sakuraSubscribeListInfo.OK()) {
                            List<SakuraListContentInfo> spots = sakuraSubscribeListInfo.spot_list;
                            // A placeholder with data_show_type 2 is appended only when there are
                            // 1 to 4 spots. For example, 3 spots reach the view as 4 items, while
                            // an empty list or 5 or more spots pass through unchanged. The
                            // response list itself is modified.
                            if (spots != null && !spots.isEmpty() && sakuraSubscribeListInfo.spot_list.size() < 5) {
                                SakuraListContentInfo sakuraSpot = new SakuraListContentInfo();
                                sakuraSpot.data_show_type = 2;
                                sakuraSubscribeListInfo.spot_list.add(sakuraSpot);
                            }
                            callback.loadSuccess(sakuraSubscribeListInfo.spot_list);
                        } else {
                            callback.loadFailed(new MJException(600));
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        callback.loadFailed(e);
                    }
                });
    }


    public void openSakuraCountry(int spotType, Context context) {
        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_VIP_MORE_CLICK);
        Postcard postcard = MJRouter.getInstance().build("moji/sakura_country");
        // These extras use the keys that SakuraCountryPresenter.handleIntent reads: from and
        // spot_type.
        postcard.withBoolean("from", true);
        postcard.withInt("spot_type", spotType);
        postcard.start(context);
    }

    public void cancelSubscribe(final String id, final String spotId) {
        new SakuraSubscribeCancleRequest(id, spotId).execute(new MJBaseHttpCallback<MJBaseRespRc>() {

            @Override
            protected void onSuccess(MJBaseRespRc sakuraSubscribeCancleRespRc) {
                if (sakuraSubscribeCancleRespRc.OK()) {
                    // Passes back the id given by the caller, not a value from the response;
                    // spotId is only sent with the request.
                    callback.cancleSubscribeSuccess(id);
                } else {
                    callback.cancleSubscribeFailed(new MJException(600));
                }

            }

            @Override
            protected void onFailed(MJException e) {
                callback.cancleSubscribeFailed(e);
            }
        });
    }
}
