/*
 * Asks the server whether a city has a snow push subscription and passes the answer to the view. A
 * reply with code zero reaches onSuccess, and a failed request reaches onFailed.
 */
package com.dradenix.mjsnowmodule.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snow.SnowIsSubscribeRequest;
import com.dradenix.http.snow.bean.SnowPushInfo;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;

public class SnowEntryPresenter extends MJPresenter<SnowEntryPresenter.SnowEntryCallback> {
    public SnowEntryPresenter(SnowEntryCallback callback) {
        super(callback);
    }

    public void checkSubscribe(int cityId) {
        SnowIsSubscribeRequest request = new SnowIsSubscribeRequest(cityId);
        request.execute(new MJBaseHttpCallback<SnowPushInfo>() {
            @Override
            protected void onSuccess(SnowPushInfo baseResp) {
                // A reply with a non-zero code is dropped: neither callback runs, so the view
                // hears nothing for that request.
                if (baseResp.getCode() == 0) {
                    callback.onSuccess(baseResp);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.onFailed(e);
            }
        });
    }


    public interface SnowEntryCallback extends MJPresenter.ICallback {
        void onSuccess(SnowPushInfo baseResp);

        void onFailed(MJException e);
    }
}
