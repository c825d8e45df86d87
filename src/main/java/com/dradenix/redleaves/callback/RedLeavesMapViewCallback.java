package com.dradenix.redleaves.callback;

import com.dradenix.base.MJPresenter;

/**
 * @description 地图页接口
 */
public interface RedLeavesMapViewCallback extends MJPresenter.ICallback {

}
