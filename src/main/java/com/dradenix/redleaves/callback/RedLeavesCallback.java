/*
 * Hooks through which a view reflects each outcome of loading red-leaves data: loading, empty
 * data, server error, no network, or loaded LeafData.
 */
package com.dradenix.redleaves.callback;

import com.dradenix.base.MJPresenter;
import com.dradenix.redleaves.data.LeafData;

/**
 * @description 红叶接口
 */
public interface RedLeavesCallback extends MJPresenter.ICallback {

    public void onLoading();

    public void hideLoading();

    public void onDataEmpty();

    public void onServerError();

    public void onNoNet();

    public void onDataLoaded(LeafData data);

}
