package com.dradenix.redleaves.callback;

import com.dradenix.base.MJPresenter;

/**
 * @description Top Banner Callback
 */
public interface RedLeavesBannerCallback extends MJPresenter.ICallback {

}
