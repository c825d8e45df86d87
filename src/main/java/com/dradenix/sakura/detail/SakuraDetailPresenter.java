/*
 * Loads a sakura spot's detail for the screen and can later re-query it just to refresh the
 * subscription counts. Both calls pick a date source type from the stored VIP flag, send a
 * SakuraDetailRequest and report back through the SakuraDetailView callback.
 */
package com.dradenix.sakura.detail;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.sakura.SakuraDetailRequest;
import com.dradenix.http.sakura.entity.SakuraDetailInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;

class SakuraDetailPresenter extends MJPresenter<SakuraDetailPresenter.SakuraDetailView> {
    interface SakuraDetailView extends MJPresenter.ICallback {
        void showLoading();
        void showFail(MJException e);
        void showView(SakuraDetailInfo info);
        void reloadSubcribe(int isSub, int subNumber);
    }

    SakuraDetailPresenter(SakuraDetailView mJView) {
        super(mJView);
    }

    /**
     * Shows loading first. A reply whose OK() is false is turned into an MJException with code
     * 600, so the view handles it through showFail like a network failure.
     */
    void loadDetail(Long spotId, int spotType) {
        callback.showLoading();
        ProcessPrefer processPrefer = new ProcessPrefer();
        int dateSourceType = processPrefer.isVip() ? 0 : 2;
        new SakuraDetailRequest(spotId, dateSourceType, spotType).execute(new MJBaseHttpCallback<SakuraDetailInfo>() {
            @Override
            protected void onSuccess(SakuraDetailInfo sakuraDetailInfo) {
                if (sakuraDetailInfo.OK()) {
                    callback.showView(sakuraDetailInfo);
                } else {
                    callback.showFail(new MJException(600));
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.showFail(e);
            }
        });
    }

    /**
     * Unlike loadDetail, this shows no loading, does not check OK() and ignores failures, so the
     * view's counts change only on a successful reply. Non-VIP users get source type 1 here rather
     * than 2.
     */
    public void refreshSubscribe(Long spotId, int spotType) {
        ProcessPrefer processPrefer = new ProcessPrefer();
        int dateSourceType = processPrefer.isVip() ? 0 : 1;
        new SakuraDetailRequest(spotId, dateSourceType, spotType).execute(new
                MJBaseHttpCallback<SakuraDetailInfo>() {
            @Override
            protected void onSuccess(SakuraDetailInfo sakuraDetailInfo) {
                callback.reloadSubcribe(sakuraDetailInfo.is_sub, sakuraDetailInfo.sub_number);
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }
}
