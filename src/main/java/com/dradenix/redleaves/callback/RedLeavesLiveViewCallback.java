/*
 * Contract for the live-view page: show a list of waterfall pictures, or switch to the empty page
 * when there are none.
 */
package com.dradenix.redleaves.callback;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.snsforum.entity.WaterFallPicture;

import java.util.List;

/**
 * @description 实况页 接口
 */
public abstract interface RedLeavesLiveViewCallback extends MJPresenter.ICallback {

    public void showPictures(List<WaterFallPicture> body);

    /**
     * 空页
     */
    public void showEmptyView();
}
