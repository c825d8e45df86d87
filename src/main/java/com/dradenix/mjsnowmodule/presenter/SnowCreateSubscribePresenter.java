/*
 * Sends a snow push subscription request and routes the outcome to the view through
 * CreateSubscribeCallback. A transport failure and a response with a non-zero code both end in
 * openFailed, so the view handles every failure in one place. Only code zero reaches openSuccess.
 */
package com.dradenix.mjsnowmodule.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snow.SnowSubscribePushRequest;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class SnowCreateSubscribePresenter extends MJPresenter<SnowCreateSubscribePresenter.CreateSubscribeCallback> {
    public SnowCreateSubscribePresenter(CreateSubscribeCallback callback) {
        super(callback);
    }

    /**
     * The five arguments go straight into the request; type, coordinates, title and content are
     * not checked here.
     */
    public void subscribe(int type, double latitude, double longitude, String title, String content) {
        SnowSubscribePushRequest request =
                new SnowSubscribePushRequest(type, latitude, longitude, title, content);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc baseResp) {
                // A response with a non-zero code is reported as a failure with that code.
                if (baseResp.getCode() == 0) {
                    callback.openSuccess(baseResp);
                } else {
                    // Wraps the server's code and description in an MJException, so it has the
                    // same shape as network failures.
                    callback.openFailed(new MJException(baseResp.getCode(), baseResp.getDesc()));
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.openFailed(e);
            }
        });
    }

    public interface CreateSubscribeCallback extends MJPresenter.ICallback {
        void openSuccess(MJBaseRespRc baseResp);

        void openFailed(MJException e);
    }
}
