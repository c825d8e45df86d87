package com.dradenix.sakura.main;

import com.dradenix.http.snsforum.entity.WaterFallPictureResult;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * Response handler for the picture request. Any empty or failed result falls back to the default
 * covers.
 */
class SakuraLiveViewPresenter$1 extends MJHttpCallback<WaterFallPictureResult> {
    SakuraLiveViewPresenter presenter;

    @Override
    protected void onSuccess(WaterFallPictureResult picture) {
        // Null, a missing list and an empty list all count as no data.
        if (picture != null && picture.picture_list != null && !picture.picture_list.isEmpty()) {
            ((SakuraLiveViewPresenter.SakuraLiveViewCallBack) this.presenter.callback).showPictures(picture.picture_list);
            // The result is cached only on success, so a later failure keeps the previous result.
            this.presenter.result = picture;
        } else {
            ((SakuraLiveViewPresenter.SakuraLiveViewCallBack) this.presenter.callback).showDefaultPictures();
        }
    }

    @Override
    protected void onFailed(MJException e) {
        ((SakuraLiveViewPresenter.SakuraLiveViewCallBack) this.presenter.callback).showDefaultPictures();
    }
}
