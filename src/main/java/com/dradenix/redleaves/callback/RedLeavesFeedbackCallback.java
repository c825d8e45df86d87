package com.dradenix.redleaves.callback;

import com.dradenix.base.MJPresenter;

/**
 * @description 红叶公共Feedback组件callback
 */
public interface RedLeavesFeedbackCallback extends MJPresenter.ICallback {

}
