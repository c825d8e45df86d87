/*
 * Drives a subscription edit screen with three independent requests: create a push subscription,
 * cancel one, and load a subscription's detail. Each request reports to its own success and
 * failure pair on EditSubscribeCallback. A reply with a non-zero code shows a toast and calls
 * neither callback, so the failure methods run only when the request itself fails. A view waiting
 * on a callback to hide a loading state gets no call in that case.
 */
package com.dradenix.mjsnowmodule.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snow.SnowCancelSubscribeRequest;
import com.dradenix.http.snow.SnowSubscribeDetailRequest;
import com.dradenix.http.snow.SnowSubscribePushRequest;
import com.dradenix.http.snow.bean.SnowPushDetail;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.ToastTool;

public class SnowEditSubscribePresenter extends MJPresenter<SnowEditSubscribePresenter.EditSubscribeCallback> {

    public SnowEditSubscribePresenter(EditSubscribeCallback callback) {
        super(callback);
    }

    public void openSubscribe(int type, double latitude, double longitude, String title, String content) {
        SnowSubscribePushRequest request =
                new SnowSubscribePushRequest(type, latitude, longitude, title, content);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc baseResp) {
                if (baseResp.getCode() == 0) {
                    callback.openSuccess(baseResp);
                } else {
                    // The view is not told; only this toast appears.
                    ToastTool.showToast("订阅失败");
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.openFailed(e);
            }
        });
    }

    /**
     * The SubPush identifies the push to cancel and is passed to the request as is.
     */
    public void cancelSubscribe(int cityId, SnowPushDetail.SubPush subPush) {
        SnowCancelSubscribeRequest request =
                new SnowCancelSubscribeRequest(cityId, subPush);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc baseResp) {
                // Non-zero codes on cancel show a toast instead of calling closeFailed.
                if (baseResp.getCode() == 0) {
                    callback.closeSuccess(baseResp);
                } else {
                    ToastTool.showToast("取消订阅失败");
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.closeFailed(e);
            }
        });
    }

    /**
     * The detail response carries its own code, which is checked the same way as in the other
     * requests before the view receives it.
     */
    public void loadSubscribeDetail(int cityId, int pushId) {
        SnowSubscribeDetailRequest request =
                new SnowSubscribeDetailRequest(cityId, pushId);
        request.execute(new MJBaseHttpCallback<SnowPushDetail>() {
            @Override
            protected void onSuccess(SnowPushDetail baseResp) {
                if (baseResp.getCode() == 0) {
                    callback.getSubscribeSuccess(baseResp);
                } else {
                    ToastTool.showToast("获取订阅详情失败");
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // Only request or transport errors arrive here; server error codes end at the
                // toast above.
                callback.getSubscribeFailed(e);
            }
        });
    }

    public interface EditSubscribeCallback extends MJPresenter.ICallback {
        void openSuccess(MJBaseRespRc baseResp);

        void openFailed(MJException e);

        void getSubscribeSuccess(SnowPushDetail snowPushDetail);

        void getSubscribeFailed(MJException e);

        void closeSuccess(MJBaseRespRc baseResp);

        void closeFailed(MJException e);
    }
}
