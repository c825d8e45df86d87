/*
 * Presenter for the live-picture section. It opens the picture detail activity by class name from
 * a LiveViewData, and it defines the callback that its view implements. Its nested HTTP callback
 * turns a picture result into either showPictures or showDefaultPictures on that callback, and it
 * keeps a non-empty result in the presenter.
 */
package com.dradenix.sakura.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.http.snsforum.entity.WaterFallPictureResult;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.sakura.main.data.LiveViewData;

import java.util.List;

public class SakuraLiveViewPresenter extends MJPresenter<SakuraLiveViewPresenter.SakuraLiveViewCallBack> implements View.OnClickListener {
    /**
     * Set only by PictureResultCallback when a response has a non-empty picture list.
     */
    WaterFallPictureResult result;

    SakuraLiveViewPresenter(SakuraLiveViewCallBack iCallback) {
        super(iCallback);
    }



    @Override
    public void onClick(View v) {

    }

    public void openPictureDetail(Object data, Context context) {
        // The instanceof check also rejects null, so a cover with no tag does nothing.
        if (data == null || !(data instanceof LiveViewData)) return;
        LiveViewData item = (LiveViewData) data;
        Intent intent = new Intent();
        Bundle bundle = new Bundle(5);
        // The target is named by a string, so a renamed or missing activity class fails only when
        // it is started.
        intent.setComponent(new ComponentName(context, "com.dradenix.newliveview.detail.PictureDetailActivity"));
        bundle.putLong("extra_data_picture_id", item.pictureId);
        bundle.putString("extra_data_picture_url", item.url);
        bundle.putInt("extra_data_picture_width", item.width);
        bundle.putInt("extra_data_picture_height", item.height);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Implemented by SakuraLiveViewLayout, which receives the presenter's picture results.
     */
    public interface SakuraLiveViewCallBack extends ICallback {
        void showPictures(List<WaterFallPicture> datas);

        void showDefaultPictures();
    }

    /**
     * Reaches the view through its presenter field, which must be assigned before a response
     * arrives.
     */
    static class PictureResultCallback extends MJHttpCallback<WaterFallPictureResult> {
        SakuraLiveViewPresenter presenter;

        @Override
        protected void onSuccess(WaterFallPictureResult picture) {
            // An empty or missing picture list is handled the same way as a failed request, by
            // showing the defaults.
            if (picture != null && picture.picture_list != null && !picture.picture_list.isEmpty()) {
                this.presenter.callback.showPictures(picture.picture_list);
                this.presenter.result = picture;
            } else {
                this.presenter.callback.showDefaultPictures();
            }
        }

        @Override
        protected void onFailed(MJException e) {
            this.presenter.callback.showDefaultPictures();
        }
    }
}
